/*
 * Shows the signed-in trainer's list of trainees in one of three modes read from the launching
 * intent: training, history or chat. The mode sets the title, whether the add button shows, the
 * order the list is loaded in and which screen a tapped trainee opens. onStart asks the server
 * whether trainees or messages changed, and onResume reloads the list from local tables. A manual
 * or automatic sync runs DoUpdateTrainee and then updateTraineeList. Typing in the search box
 * filters the adapter.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.AlunosAdapter;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.interfaces.InterfaceUpdateTraineeList;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.CheckMessageTask;
import br.com.ixbevik.mobitrainer.tasks.CheckUpdateTraineesTask;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateTrainee;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

/**
 * Implements InterfaceUpdateTraineeList so other code can make it reload the list through
 * updateTraineeList.
 */
public class ActivityAlunos extends AppCompatActivity implements InterfaceUpdateTraineeList {

    /**
     * Intent extra key holding the mode; a missing extra reads as 0.
     */
    public static final String GO_TO_ACTIVITY = "goToActivity";
    private static final String TAG = "ActivityAlunos";

    private ListView lstTreinees;
    private LinearLayout mSemConteudo;
    /**
     * Mode from GO_TO_ACTIVITY, compared against the Config FROM_OR_TO_ACTIVITY constants in
     * onCreate, onResume, the click handler and the reload paths.
     */
    private int fromActivity;
    /**
     * Created on the first resume and reused afterwards through setData.
     */
    private AlunosAdapter mAdapter;
    private EditText inputSearch;
    private SharedUtils shared;
    private User user;
    /**
     * Current list loaded from TableTrainee; replaced on every reload.
     */
    private List<Trainee> trainees;
    /**
     * Color for the add button when no design row exists; replaced by the design's navigation
     * color otherwise.
     */
    private String themeColor = "#FF5000";
    /**
     * Stays null when the design table is empty, which onCreateOptionsMenu checks before styling.
     */
    private Design design;
    /**
     * Read from the launching intent and passed on unchanged to the training manager screen.
     */
    private boolean isHistory = false;
    FloatingActionButton fab;
    /**
     * Local unread count taken at the end of onResume. The chat callback compares it with a fresh
     * count to decide whether to reload the list.
     */
    private int currentTotalUnreadMessages;

    /**
     * Binds views, reads the mode and history flag, loads the user and design, and wires the
     * search box and add button. The list itself is filled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meus_alunos_cordinator);

        shared = new SharedUtils(this);
        // inicializar componentes
        lstTreinees = (ListView) findViewById(R.id.lst_meus_alunos);
        mSemConteudo = (LinearLayout) findViewById(R.id.alunos_sem_aluno);
        inputSearch = (EditText) findViewById(R.id.edt_search_user);

        Intent i = getIntent();
        fromActivity = i.getIntExtra(ActivityAlunos.GO_TO_ACTIVITY, 0);
        isHistory = i.getBooleanExtra("isHistory", false);

        // Obtem o usuário
        TableUser tUser = new TableUser(this);
        // The admin id is stored as a string with default "0" and parsed before the lookup;
        // non-numeric text would throw NumberFormatException.
        user = tUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

        // Get design configs
        TableDesign tDesign = new TableDesign(this);
        if (tDesign.getDesignCount() > 0) {
            design = tDesign.getAllDesign().get(0);
            // Stored colors use the 0x prefix. Swapping it gives a form Color.parseColor accepts,
            // for example 0x336699 becomes #336699.
            themeColor = design.getNavColor().replace("0x", "#");
            String title = "";
            if (fromActivity == Config.FROM_OR_TO_ACTIVITY_HISTORY) {
                title = "Histórico dos alunos";
            } else if (fromActivity == Config.FROM_OR_TO_ACTIVITY_MESSAGE) {
                title = "Trainer Chat";
            } else {
                title = "Treino dos alunos";
            }
            // The design, including the title chosen above, is applied only when a design row
            // exists; otherwise no title is set here.
            DesignUtils.applyDesign(this, design, true, title);
        }
        // Each text change runs the adapter's filter; the null check skips any change made before
        // the adapter exists.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        fab = findViewById(R.id.fab);
        // parseColor throws IllegalArgumentException for a string it cannot parse, which would end
        // onCreate.
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAlunos.this, ActivityManagerAddAluno.class);
                startActivity(intent);

            }
        });

        // exibe o botão de adicionar alunos conforme o nivel do usuario
        UtilLog.LOGD(TAG, "=============== LEVEL = " + shared.getIntFromShared("Level"));
        // Only the master-trainer level keeps the add button; every other level hides it. onResume
        // also hides it in history and chat modes.
        if (shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER) {
            // usuario nivel trainning
        } else {
            fab.hide();
            UtilLog.LOGD(TAG, "Esconde o botão");
        }
    }

    /**
     * Reloads trainees from the local table each time the screen comes to the front, so changes
     * made on other screens show on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Recupera os alunos existentes
        TableTrainee tTrainee = new TableTrainee(this);
        // Chat mode lists trainees by last message date, and the other modes use getAllTrainee.
        // Both queries take the server id from shared preferences with default "0".
        if (fromActivity == Config.FROM_OR_TO_ACTIVITY_MESSAGE) {
            fab.hide();
            // The elapsed nanoseconds are only logged.
            long time1 = System.nanoTime();
            trainees = tTrainee.getAllTraineeOrderByLastMessageDate(Integer.valueOf(shared.getStringFromShared("UserServerId", "0")));
            long time = System.nanoTime() - time1;
            UtilLog.LOGD(TAG, "time1: " + time);

        } else {
            if (fromActivity == Config.FROM_OR_TO_ACTIVITY_HISTORY) {
                fab.hide();
            }
            long time1 = System.nanoTime();
            trainees = tTrainee.getAllTrainee(Integer.valueOf(shared.getStringFromShared("UserServerId", "0")));
            long time = System.nanoTime() - time1;
            UtilLog.LOGD(TAG, "time2: " + time);
        }

        // The adapter is built only on the first resume; later resumes push the new list into it.
        if (lstTreinees.getAdapter() == null) {
            // Mode 11 and any unknown mode count as training management.
            boolean isManagerTraining = fromActivity != Config.FROM_OR_TO_ACTIVITY_HISTORY && fromActivity != Config.FROM_OR_TO_ACTIVITY_MESSAGE;
            UtilLog.LOGD(TAG, "Cria o adapter");
            mAdapter = new AlunosAdapter(this, trainees, true, isManagerTraining);
            lstTreinees.setAdapter(mAdapter);

        } else {
            UtilLog.LOGD(TAG, "Atualiza e notifica o adapter");
            mAdapter.setData(trainees);
            mAdapter.notifyDataSetChanged();
        }

        // Verifica se deve exibir a view sem conteúdo
        if (trainees.size() > 0) mSemConteudo.setVisibility(View.GONE);
        else
            mSemConteudo.setVisibility(View.VISIBLE);

        // The listener is set again on every resume, replacing the previous one. The tapped
        // trainee is read from the list's adapter at the clicked position.
        lstTreinees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Trainee focusTrainee = (Trainee) parent.getAdapter().getItem(position);

                UtilLog.LOGD(TAG, "Abre treino ou historico do aluno");
                // A tela aberta depende da tela de origem
                if (fromActivity == Config.FROM_OR_TO_ACTIVITY_TRAINEE) {
                    // Training mode opens the training manager with the trainee id, a full name
                    // joined from first and last name, and the history flag. A mode matching none
                    // of the three branches opens nothing.
                    Intent intent = new Intent(ActivityAlunos.this, ActivityManagerTreinos.class);
                    intent.putExtra("TraineeID", focusTrainee.getTraineeId());
                    intent.putExtra("TraineeName", focusTrainee.getFirstName() + " " + focusTrainee.getLastName());
                    intent.putExtra("isHistory", isHistory);
                    startActivity(intent);
                } else if (fromActivity == Config.FROM_OR_TO_ACTIVITY_HISTORY) { // ir para tela de exibir histórico do aluno
                    Intent intent = new Intent(ActivityAlunos.this, ActivityHistorico.class);
                    intent.putExtra("TraineeID", focusTrainee.getTraineeId());
                    intent.putExtra("TraineeName", focusTrainee.getFirstName() + " " + focusTrainee.getLastName());

                    startActivity(intent);
                } else if (fromActivity == Config.FROM_OR_TO_ACTIVITY_MESSAGE) {
                    // Chat mode passes the id as a string inside a Bundle under the yrecipient
                    // keys, while the other two branches put the id directly as an extra.
                    Intent intent = new Intent(ActivityAlunos.this, ActivityMensagens.class);
                    Bundle localBundle = new Bundle();
                    localBundle.putString("yrecipient", String.valueOf(focusTrainee.getTraineeId()));
                    localBundle.putString("yrecipientname", focusTrainee.getFirstName() + " " + focusTrainee.getLastName());
                    intent.putExtras(localBundle);
                    startActivity(intent);
                }
            }
        });

        // Total de mensagens não lidas
        TableMessage tMsg = new TableMessage(this);
        // Sets the baseline that the chat callback in checkMessageAndTrainee compares against.
        currentTotalUnreadMessages = tMsg.getTotalUnread(Integer.valueOf(shared.getStringFromShared("UserServerId", "0")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        // Sync and back icon styling applies only when onCreate loaded a design row.
        if (design != null) {
            DesignUtils.applyMenuDesign(this, menu, design, R.id.action_sync, R.drawable.ic_sync);
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // A manual sync passes true to show feedback, while the automatic sync started in
        // checkMessageAndTrainee passes false.
        if(id == R.id.action_sync) {
            doUpdate(true);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected

    @Override
    public void onStart() {
        // onStart runs before onResume, so the server checks start before the list is reloaded
        // from local tables.
        super.onStart();
        UtilLog.LOGD(TAG, "onStart");
        checkMessageAndTrainee();
    }

    @Override
    public void onStop() {
        super.onStop();
        UtilLog.LOGD(TAG, "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        UtilLog.LOGD(TAG, "onPause");
    }


    /**
     * Starts background checks only when the user is logged in, the network is available and no
     * update is flagged as running.
     */
    private void checkMessageAndTrainee() {
        UtilLog.LOGI(TAG, "checkMessageAndTrainee");
        final boolean isLoggedIn = shared.getBooleanFromShared("Login", false);
        // The flags chain with &&, so network status is read only when logged in, and the
        // isUpdating flag only when online.
        final boolean isNetworkAvailable = isLoggedIn && AndroidUtils.isNetworkAvailable(this);
        // isUpdating bloqueia uma nova atualizacao
        final boolean isUpdating = isNetworkAvailable && shared.getBooleanFromShared("isUpdating", false);
        // For example, being logged in but offline makes both later flags false, so the else
        // branch only logs and no task starts.
        if (isLoggedIn && isNetworkAvailable && !isUpdating) {
            // Checks run only for a user whose _id is greater than 0.
            if(user.get_id() > 0) {
                if(user == null) {
                    Log.e(TAG, "User is null");
                    return;
                }
                // If the server reports changes, doUpdate(false) runs a silent update whose
                // callback reloads the list.
                new CheckUpdateTraineesTask(ActivityAlunos.this, user, new CheckUpdateTraineesTask.UpdateCallback() {
                    @Override
                    public void callback(Boolean shouldUpdate) {
                        if(shouldUpdate) {
                            doUpdate(false);
                        }
                    }
                }).execute();

                // Unread messages are checked only in chat mode and only when the ChatHas
                // preference equals 1.
                if (fromActivity == Config.FROM_OR_TO_ACTIVITY_MESSAGE) {
                    final int chatUpActivated = shared.getIntFromShared("ChatHas");
                    if (chatUpActivated == 1) {
                        new CheckMessageTask(this, user, new CheckMessageTask.CheckMessageCallback() {
                            @Override
                            public void callback(int serverTotalUnread, boolean isUpToDate) {
                                TableMessage tMsg = new TableMessage(ActivityAlunos.this);
                                int afterServerTotalUnreadMessages = tMsg
                                        .getTotalUnread(Integer.valueOf(shared.getStringFromShared(
                                                "UserServerId", "0")));
                                UtilLog.LOGI(TAG,"     currentTotalUnreadMessages = " + currentTotalUnreadMessages);
                                UtilLog.LOGI(TAG,"      serverTotalUnreadMessages = " + serverTotalUnread);
                                UtilLog.LOGI(TAG," afterServerTotalUnreadMessages = " + afterServerTotalUnreadMessages);
                                if (currentTotalUnreadMessages != afterServerTotalUnreadMessages) {
                                    UtilLog.LOGI(TAG,"Preciso atualizar o adapter, novas mensagens");
                                    currentTotalUnreadMessages = afterServerTotalUnreadMessages;
                                    TableTrainee tTrainee = new TableTrainee(ActivityAlunos.this);
                                    trainees = tTrainee.getAllTraineeOrderByLastMessageDate(
                                            Integer.valueOf(shared.getStringFromShared("UserServerId", "0")));
                                    // Both branches clear the search box, which through the
                                    // TextWatcher refilters with an empty string so the new list
                                    // shows unfiltered.
                                    if (lstTreinees.getAdapter() == null) {
                                        UtilLog.LOGD(TAG, "Recria o adapter");
                                        lstTreinees.setAdapter(mAdapter);
                                        inputSearch.setText("");
                                    } else {
                                        UtilLog.LOGD(TAG, "Atualiza e notifica o adapter");
                                        mAdapter.setData(trainees);
                                        mAdapter.notifyDataSetChanged();
                                        inputSearch.setText("");
                                    }
                                }
                            }
                        }).execute();
                    }
                }
            }
        } else {
            UtilLog.LOGI(TAG, "Rede indisponível ou usuário não está logado.");
        }
    }

    /**
     * Runs from the DoUpdateTrainee callback and through InterfaceUpdateTraineeList, using the
     * same query choice as onResume and clearing the search box. The empty-state view and the item
     * listener are left as onResume last set them.
     */
    @Override
    public void updateTraineeList() {
        UtilLog.LOGD(TAG, "UPDATE updateTraineeList");
        TableTrainee tTrainee = new TableTrainee(this);
        if (fromActivity == Config.FROM_OR_TO_ACTIVITY_MESSAGE) {
            long time1 = System.nanoTime();
            trainees = tTrainee.getAllTraineeOrderByLastMessageDate(Integer.valueOf(shared.getStringFromShared("UserServerId", "0")));
            long time = System.nanoTime() - time1;
            UtilLog.LOGD(TAG, "time1: " + time);
        } else {
            long time1 = System.nanoTime();
            trainees = tTrainee.getAllTrainee(Integer.valueOf(shared.getStringFromShared("UserServerId", "0")));
            long time = System.nanoTime() - time1;
            UtilLog.LOGD(TAG, "time2: " + time);
        }

        if (lstTreinees.getAdapter() == null) {
            UtilLog.LOGD(TAG, "Recria o adapter");
            lstTreinees.setAdapter(mAdapter);
            inputSearch.setText("");
        } else {
            UtilLog.LOGD(TAG, "Atualiza e notifica o adapter");
            mAdapter.setData(trainees);
            mAdapter.notifyDataSetChanged();
            inputSearch.setText("");
        }
    }

    /**
     * Called from the sync menu item and the trainee check. The task receives the user and the
     * feedback flag, and its back callback reloads the list. When offline, only a toast is shown
     * and no task starts.
     */
    public void doUpdate(boolean showFeedBackMessage){
        if (AndroidUtils.isNetworkAvailable(this)) {
                new DoUpdateTrainee(this, showFeedBackMessage, user, new DoUpdateTrainee.DoUpdateCallBack() {
                    @Override
                    public void back() {
                        updateTraineeList();
                    }
                }).execute();
        }else{
            Toast.makeText(this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
        }

    }
}
