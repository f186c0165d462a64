/*
 * Shows the workout series of one trainee, chosen by the caller's "TraineeID" and "TraineeName"
 * extras, in one list. Enabled series come first, and disabled ones follow under a header row.
 * onCreate reads the extras, applies the stored design, and wires the floating button to a
 * two-choice dialog that opens either a new-series screen or a list of ready-made series. It then
 * loads the list from the local tables and fills the last-update bar. Screen results, the sync
 * menu item and the interface callback all end in updateTraininglist, which rereads both lists
 * from the database and rebuilds the adapter. doUpdate runs the network sync and refreshes the
 * list once the task calls back.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.TreinosManagerAdapter;
import br.com.ixbevik.mobitrainer.adapter.TreinosManagerAdapterDisable;
import br.com.ixbevik.mobitrainer.adapter.TreinosManagerAdapterEnable;
import br.com.ixbevik.mobitrainer.adapter.TreinosManagerAdapterHeader;
import br.com.ixbevik.mobitrainer.adapter.TreinosManagerAdapterInterface;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.interfaces.InterfaceUpdateTrainingList;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoAddSeriePronta;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateTrainingTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerTreinos extends AppCompatActivity implements InterfaceUpdateTrainingList {
    private static final String TAG = "ActivityTreinos";
    private TextView mesage;
    private ListView lstTreinos;
    private User user;
    private TextView txt_BarraInfo;
    private LinearLayout mSemConteudo;
    private TreinosManagerAdapter mAdapter;
    private SharedUtils shared;
    /**
     * Both lists are filled from TableTraining before mountTrainingArray runs, because that method
     * iterates them directly and has no fallback for an unset list.
     */
    private List<Training> trainings_enabled;
    private List<Training> trainings_disabled;

    /**
     * Rows handed to the adapter. The list starts empty, so when no trainee ID arrives the adapter
     * is still built, over zero rows.
     */
    List<TreinosManagerAdapterInterface> items = new ArrayList<>();
    /**
     * Default tint for the floating button. It is replaced by the stored design's nav color when a
     * design row exists.
     */
    String themeColor = "#FF5000";
    private Design design;
    private int extraTraineeID;
    private String extraTraineeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setContentView(R.layout.activity_meus_treinos_cordinator);

        lstTreinos = (ListView) findViewById(R.id.lst_meus_treinos);

        Intent intent = getIntent();
        // A missing extra gives 0, which makes onCreate request finish further down.
        extraTraineeID = intent.getIntExtra("TraineeID", 0);
        extraTraineeName = intent.getStringExtra("TraineeName");

        TableDesign tbDesign = new TableDesign(this);
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
            // The stored color uses a "0x" prefix, which Color.parseColor rejects, so it is
            // rewritten to "#". For example, "0xFF5000" becomes "#FF5000".
            themeColor = design.getNavColor().replace("0x", "#");

            String traineeName = "Treino do aluno";
            // The generic title stays unless the name extra is non-empty.
            if(extraTraineeName.length() > 0) {
                traineeName = extraTraineeName;
            }

            DesignUtils.applyDesign(this, design, true, traineeName);
        }

        // Every view below is looked up after this last setContentView, so the references point
        // into the layout actually on screen.
        setContentView(R.layout.activity_meus_treinos_cordinator);

        lstTreinos = (ListView) findViewById(R.id.lst_meus_treinos);
        mSemConteudo = (LinearLayout) findViewById(R.id.treinos_sem_treino);
        mesage = (TextView) findViewById(R.id.sem_treino);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 opens the new-series screen and index 1 the ready-made list. Each passes
                // the trainee ID and uses the target's RESULT_CODE as request code, so
                // onActivityResult can tell the replies apart.
                CharSequence[] items = {"Criar uma série nova", "Adicionar série pronta"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManagerTreinos.this, R.style.DialogStyle);
                builder.setTitle("Série");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UtilLog.LOGD(TAG, "which:" + which);
                        if (which == 0) {
                            Intent intent = new Intent(ActivityManagerTreinos.this, ActivityManagerAddSerie.class);
                            intent.putExtra("TraineeID", extraTraineeID);
                            startActivityForResult(intent, ActivityManagerAddSerie.RESULT_CODE);
                        } else if (which == 1) {
                            Intent intent = new Intent(ActivityManagerTreinos.this, ActivityManagerListaSeries.class);
                            intent.putExtra("TraineeID", extraTraineeID);
                            startActivityForResult(intent, ActivityManagerListaSeries.RESULT_CODE);
                        }
                    }
                });
                builder.show();
            }
        });


        shared = new SharedUtils(this);
        // The logged-in admin is found by the "AdminId" string kept in shared preferences, parsed
        // to an int, with "0" as default. doUpdate and the ready-made-series task both send this
        // user.
        user = new TableUser(this).getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

        TableTraining tbTreino = new TableTraining(this);
        // finish only schedules the close. onCreate keeps running to its end, with items still
        // empty.
        if (extraTraineeID == 0) {
            finish();
        } else {
            trainings_enabled = tbTreino.getAllTrainingByTraineeIdEnabled(extraTraineeID);
            trainings_disabled = tbTreino.getAllTrainingByTraineeIdDisabled(extraTraineeID);
            this.items = mountTrainingArray();
        }

        mAdapter = new TreinosManagerAdapter(this, items);

        // An empty local list shows the placeholder text and starts a network sync, so series held
        // on the server can fill the screen. The sync's callback reloads through
        // updateTraininglist.
        if (items.size() <= 0) {
            mSemConteudo.setVisibility(View.VISIBLE);
            mesage.setText("Você ainda não criou série de\n treino para esse aluno!\n Clique no botão + \npara criar uma nova série!");
            doUpdate();
        } else {
            mSemConteudo.setVisibility(View.GONE);
        }

        lstTreinos.setAdapter(mAdapter);

        // For a trainee, the bar shows that trainee's last training update. Otherwise it shows the
        // first row of the global Update table.
        if (extraTraineeID > 0) {
            TableTrainee tb = new TableTrainee(this);
            Trainee aluno = tb.getTraineeByTraineeId(extraTraineeID);
            String data_update = aluno.getLastupdateTraining();

            if (data_update != null) {

                // The same stored string is parsed twice: with the date-only pattern for the day
                // part and with the full timestamp pattern for the hour and minute.
                String data = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", data_update);
                String hora = AndroidUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "HH:mm", data_update);

                // When both parses return null, the bar shows "..." instead of a date.
                String text_barra_info = (data == null && hora == null)
                        ? "Última atualização em: ..."
                        : "Última atualização em: " + data + " às " + hora;

                txt_BarraInfo = (TextView) findViewById(R.id.barraInfo);
                txt_BarraInfo.setText(text_barra_info);
            }
        } else {
            TableUpdate tbUpdate = new TableUpdate(this);

            if (tbUpdate.getUpdateCount() > 0) {
                Update update = tbUpdate.getAllUpdate().get(0);
                UtilLog.LOGD(TAG, "Data:" + update.getTraining());
                String dataUpd = "Última atualização em: " + AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", update.getTraining()) +
                        " às " + AndroidUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "HH:mm", update.getTraining());
                txt_BarraInfo = (TextView) findViewById(R.id.barraInfo);
                txt_BarraInfo.setText(dataUpd);
            }
        }
    }

    FloatingActionButton fab;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is inflated on every prepare call, not once in onCreateOptionsMenu, so the
        // previous items are cleared first; the design is reapplied to the sync icon each time.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        // Menu icons and the back arrow are restyled only when a design row was loaded in
        // onCreate.
        if (design != null) {
            DesignUtils.applyMenuDesign(this, menu, design, R.id.action_sync, R.drawable.ic_sync);
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sync runs doUpdate and home closes the screen. Both cases still fall through to the
        // superclass call.
        switch (id) {
            case R.id.action_sync:
                doUpdate();
                break;

            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Syncs only when the network is available, otherwise it shows a toast. For a trainee ID above
     * 0 the stored Trainee is passed, otherwise null. When the task calls back, the list is
     * reloaded from the database.
     */
    private void doUpdate() {
        if (AndroidUtils.isNetworkAvailable(this)) {
            Trainee mTrainee = null;
            if (extraTraineeID > 0) {
                mTrainee = new TableTrainee(this).getTraineeByTraineeId(extraTraineeID);
            }
            UtilLog.LOGD(TAG, "user name = " + user.getFirstName());
            new DoUpdateTrainingTask(this, user, mTrainee, false, new DoUpdateTrainingTask.DoUpdateCallBack() {
                @Override
                public void back() {
                    UtilLog.LOGD(TAG, "Atualizou, atualiza tela");
                    updateTraininglist();
                }
            }).execute();

        } else {
            Toast.makeText(this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A ready-made series comes back as a "publickey" extra. An empty key is ignored.
        // Otherwise DoAddSeriePronta links it to the trainee's email, and its callback runs
        // doUpdate. The chain is add, then sync, then reload.
        if (requestCode == ActivityManagerListaSeries.RESULT_CODE && resultCode == RESULT_OK) {
            String publickey = data.getStringExtra("publickey");
            UtilLog.LOGD(TAG, "ADICIONA A SÉRIE: " + publickey);
            if (extraTraineeID > 0) {
                TableTrainee tb = new TableTrainee(this);
                Trainee aluno = tb.getTraineeByTraineeId(extraTraineeID);
                if (!"".equals(publickey)) {
                    new DoAddSeriePronta(this, user, publickey, aluno.getEmail(), new DoAddSeriePronta.DoUpdateCallBack() {
                        @Override
                        public void back() {
                            doUpdate();
                        }

                    }).execute();
                }
            }

        }

        // Series created or edited on other screens are already in the local tables, so only a
        // reload from the database is needed here.
        if (requestCode == ActivityManagerAddSerie.RESULT_CODE && resultCode == RESULT_OK) {
            updateTraininglist();
        }

        if (requestCode == ActivityManagerUpdSerie.RESULT_CODE && resultCode == RESULT_OK) {
            updateTraininglist();
        }
    }

    @Override
    public void updateTrainingList() {
        updateTraininglist();
    }

    /**
     * Repeats onCreate's loading but neither sets the placeholder text nor starts a sync.
     * doUpdate's callback lands here, so syncing again on an empty result would repeat the sync
     * each time.
     */
    public void updateTraininglist() {
        TableTraining tbTreino = new TableTraining(this);
        if (extraTraineeID > 0) {
            trainings_enabled = tbTreino.getAllTrainingByTraineeIdEnabled(extraTraineeID);
            trainings_disabled = tbTreino.getAllTrainingByTraineeIdDisabled(extraTraineeID);
            this.items = mountTrainingArray();
        }
        // A fresh adapter is built and set on every reload instead of changing the old one's rows.
        mAdapter = new TreinosManagerAdapter(this, items);
        lstTreinos.setAdapter(mAdapter);

        if (items.size() <= 0) {
            mSemConteudo.setVisibility(View.VISIBLE);
        } else {
            mSemConteudo.setVisibility(View.GONE);
        }

        if (extraTraineeID > 0) {
            TableTrainee tb = new TableTrainee(this);
            Trainee aluno = tb.getTraineeByTraineeId(extraTraineeID);
            String data_update = aluno.getLastupdateTraining();
            // Unlike onCreate, this trainee branch formats the stored value without checking it
            // for null first.
            String data = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", data_update);
            String hora = AndroidUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "HH:mm", data_update);

            String text_barra_info = "Última atualização em: " + data + " às " + hora;
            txt_BarraInfo = (TextView) findViewById(R.id.barraInfo);
            txt_BarraInfo.setText(text_barra_info);
        } else {
            TableUpdate tbUpdate = new TableUpdate(this);

            if (tbUpdate.getUpdateCount() > 0) {
                Update update = tbUpdate.getAllUpdate().get(0);
                UtilLog.LOGD(TAG, "Data:" + update.getTraining());
                String data = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", update.getTraining());
                String hora = AndroidUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "HH:mm", update.getTraining());
                String dataUpd = (data == null && hora == null)
                        ? "Última atualização em: ..."
                        : "Última atualização em: " + data + " às " + hora;
                txt_BarraInfo = (TextView) findViewById(R.id.barraInfo);
                txt_BarraInfo.setText(dataUpd);
            }
        }
    }

    /**
     * Builds the rows in display order: enabled series, an optional header, then disabled series.
     * With two enabled and one disabled series the result is Enable, Enable, Header, Disable, four
     * rows. With no disabled series the header is left out. Each row carries the trainee ID.
     */
    public List<TreinosManagerAdapterInterface> mountTrainingArray() {
        List<TreinosManagerAdapterInterface> array = new ArrayList<>();

        for (Training item : trainings_enabled) {
            array.add(new TreinosManagerAdapterEnable(this, item, extraTraineeID));
        }

        if (trainings_disabled.size() > 0) {
            array.add(new TreinosManagerAdapterHeader("SÉRIES FORA DO TREINO"));
        }

        for (Training item : trainings_disabled) {
            array.add(new TreinosManagerAdapterDisable(this, item, extraTraineeID));
        }
        return array;
    }
}
