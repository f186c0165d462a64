/*
 * Lists the super series stored in the local TableManagerSuperserie table, with a search box that
 * filters the list and a menu item that syncs with the server. onCreate loads the user from the
 * "AdminId" preference, applies the first stored Design and wires the search watcher. onResume
 * reloads the list through updateExercisesList and starts a sync right away when nothing is
 * stored. doUpdate runs DoUpdateSuperserie only when the network is available, and its callback
 * calls the same reload. Each reload refreshes one shared adapter, clears the search text and
 * shows or hides the empty notice.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.SuperserieAddAdapterManager;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableManagerSuperserie;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.ManagerSuperserie;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateSuperserie;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.List;

public class ActivityManagerListaSuperSeries extends AppCompatActivity {
    private static final String TAG = "ActivityManagerListaSuperSeries";

    public static final int RESULT_CODE = 200;


    /**
     * Rows from the last reload; onResume reads its size right after updateExercisesList, so that
     * call must come first.
     */
    private List<ManagerSuperserie> superserie;
    private User user;

    private ListView mListvew;
    private LinearLayout mSemConteudo;
    /**
     * Made on the first reload and reused afterwards; it is null before onResume, which the search
     * watcher checks for.
     */
    private SuperserieAddAdapterManager mAdapter;

    private TableManagerSuperserie tbMangerSuperserie;

    private EditText inputSearch;
    private SharedUtils shared;

    private Design design;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_superseries);

        shared = new SharedUtils(this);


        TableUser tbUser = new TableUser(this);

        // The stored string id is parsed; when the preference is missing, the default "0" gives id
        // 0, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
        user = tbUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

        tbMangerSuperserie = new TableManagerSuperserie(this);

        TableDesign tbDesign = new TableDesign(this);
        // Only the first design row is applied, along with the screen title; with none, the
        // default style stays and design remains null.
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this, design, true, "Super série");
        }

        mListvew = (ListView) findViewById(R.id.lst_exercicios);
        mSemConteudo = (LinearLayout) findViewById(R.id.sem_conteudo);

        inputSearch = (EditText) findViewById(R.id.edt_search);

        // Adiciona evento de busca nas super séries
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text; a restored text arrives before onResume makes the adapter
                if (mAdapter != null) {
                    // The full current text is passed each time, so the filter always works on the
                    // whole query.
                    mAdapter.getFilter().filter(cs);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        updateExercisesList();

        // Checking after the reload sees the current rows; an empty table triggers a sync at every
        // resume until rows arrive, and with no network that only shows the toast.
        if(superserie.size() <= 0){
            doUpdate();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        // Tints the sync item and sets the Up arrow icon from the design; with no design, both
        // keep their defaults.
        if (design != null) {
            DesignUtils.applyMenuDesign(this, menu, design, R.id.action_sync, R.drawable.ic_sync);
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    /**
     * Clicou em sincronizar no menu
     * <p>
     * Sistema sincroniza os configurações com o servidor
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sync starts the remote update, the Up/home button closes the screen, and any other item
        // goes to the superclass.
        if (id == R.id.action_sync) {
            doUpdate();
            return true;

        } else if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Carrega do banco local a lista de super séries cadastradas
     * - Não possui super séries cadastradas:
     * - Mostra o aviso de sem conteúdo
     * - Possui super séries cadastradas:
     * - Apresenta a lista de super séries na tela
     **/
    public void updateExercisesList() {
        UtilLog.LOGD(TAG, "updateExercisesList");

        superserie = tbMangerSuperserie.getAllSuperseries();

        // The adapter is created only when the list has none; later reloads pass it the new rows
        // and notify it, so the same adapter and its filter stay in use.
        if (mListvew.getAdapter() == null) {
            mAdapter = new SuperserieAddAdapterManager(this, superserie);
            mListvew.setAdapter(mAdapter);
            // Clearing the search box fires the watcher with an empty query, so no earlier filter
            // hides the newly loaded rows.
            inputSearch.setText("");
        } else {
            mAdapter.setData(superserie);
            mAdapter.notifyDataSetChanged();
            inputSearch.setText("");
        }

        // The empty notice depends on the full row count, not on what the filter leaves visible.
        if (superserie.size() == 0) {
            mSemConteudo.setVisibility(View.VISIBLE);
        } else {
            mSemConteudo.setVisibility(View.GONE);
        }
    }

    /**
     * @dependence Chama service DoUpdateSuperserie
     * <p>
     * Sistema verifica se é possível conectar a internet
     * - Não conectado:
     * - Apresenta na tela mensagem "Verifique sua conexão com a internet."
     * - Conectado:
     * - Faz a chamada a tarefa assíncrona que atualiza as super séries
     **/
    public void doUpdate() {

        // Without a network, no task is started and only a short toast appears.
        if (AndroidUtils.isNetworkAvailable(this)) {
            new DoUpdateSuperserie(ActivityManagerListaSuperSeries.this, user, new DoUpdateSuperserie.DoUpdateCallBack() {
                @Override
                public void back() {
                    /*Atualiza tela*/
                    UtilLog.LOGD(TAG, "Atualizou, atualiza tela");
                    // Reloads from the local table, so the list shows whatever the task saved
                    // there.
                    updateExercisesList();
                }
            }).execute();

        } else {
            Toast.makeText(ActivityManagerListaSuperSeries.this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
        }
    }

}
