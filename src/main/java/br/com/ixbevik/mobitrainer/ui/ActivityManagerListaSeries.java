/*
 * Lists the ready-made series stored in the local TableManagerSerie table, with a search box that
 * filters the list and a menu item that syncs with the server. onCreate loads the user from the
 * "AdminId" preference, applies the first stored Design and wires the search watcher. onResume
 * then reloads the list through updateExercisesList and, when the table is empty, starts a sync at
 * once. doUpdate runs DoUpdateSerie only when the network is available, and its callback reloads
 * the list the same way. Each reload hands the new rows to a single adapter and clears the search
 * text.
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
import br.com.ixbevik.mobitrainer.adapter.SerieAddAdapterManager;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableManagerSerie;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.ManagerSerie;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateSerie;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.List;

public class ActivityManagerListaSeries extends AppCompatActivity {
    private static final String TAG = "ActivityManagerListaSeries";

    public static final int RESULT_CODE = 201;


    /**
     * Rows from the last reload; onResume reads its size right after calling updateExercisesList,
     * so that call has to come first.
     */
    private List<ManagerSerie> serie;
    private User user;

    private ListView mListvew;
    private LinearLayout mSemConteudo;
    /**
     * Created on the first reload and reused afterwards; it is null until onResume runs, which is
     * why the search watcher checks it.
     */
    private SerieAddAdapterManager mAdapter;

    private TableManagerSerie tbMangerSerie;

    private EditText inputSearch;
    private SharedUtils shared;

    private Design design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_series);


        shared = new SharedUtils(this);


        TableUser tbUser = new TableUser(this);

        // The stored string id is parsed; an absent preference falls back to "0", which gives id
        // 0.
        user = tbUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));


        tbMangerSerie = new TableManagerSerie(this);
        TableDesign tbDesign = new TableDesign(this);
        // Only the first design row is applied, together with the screen title; with no rows, the
        // default style stays.
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this, design, true, "Séries prontas");
        }

        mListvew = (ListView) findViewById(R.id.lst_exercicios);
        mSemConteudo = (LinearLayout) findViewById(R.id.sem_conteudo);

        inputSearch = (EditText) findViewById(R.id.edt_search);

        // Adiciona evento de busca nas séries
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text; a restored text arrives before onResume makes the adapter
                if (mAdapter != null) {
                    // Each call passes the whole current text, so the filter always sees the full
                    // query rather than only the changed characters.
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

        // Reloading first lets this check see the current rows; while the table stays empty, every
        // resume starts a sync, and without a network that only shows the toast.
        if(serie.size() <= 0){
            doUpdate();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the menu is inflated here; no design is applied to its items.
        getMenuInflater().inflate(R.menu.menu_sync, menu);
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

        // Sync starts the remote update, the Up/home button closes the screen, and other items go
        // to the superclass.
        if (id == R.id.action_sync) {
            doUpdate();
            return true;


        } else if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * @dependence Chama service DoUpdateSerie
     * <p>
     * Sistema verifica se é possível conectar a internet
     * - Não conectado:
     * - Apresenta na tela mensagem "Verifique sua conexão com a internet."
     * - Conectado:
     * - Faz a chamada a tarefa assíncrona que atualiza as séries
     **/
    public void doUpdate() {

        // Without a network, no task runs and only a short toast is shown.
        if (AndroidUtils.isNetworkAvailable(this)) {
            new DoUpdateSerie(ActivityManagerListaSeries.this, user, new DoUpdateSerie.DoUpdateCallBack() {
                @Override
                public void back() {
                    /*Atualiza tela*/
                    UtilLog.LOGD(TAG, "Atualizou, atualiza tela");
                    // Reloads from the local table, so the list shows whatever the task stored
                    // there.
                    updateExercisesList();
                }
            }).execute();

        } else {
            Toast.makeText(ActivityManagerListaSeries.this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Carrega do banco local a lista de séries cadastradas
     * - Não possui séries cadastradas:
     * - Mostra o aviso de sem conteúdo
     * - Possui séries cadastradas:
     * - Apresenta a lista de séries na tela
     **/
    public void updateExercisesList() {
        UtilLog.LOGD(TAG, "updateExercisesList");

        serie = tbMangerSerie.getAllSeries();

        // The adapter is built only when the list has none; later calls give it the new rows and
        // notify it, so the same adapter and its filter are kept.
        if (mListvew.getAdapter() == null) {
            mAdapter = new SerieAddAdapterManager(this, serie);
            mListvew.setAdapter(mAdapter);
            // Clearing the search text fires the watcher with an empty query, so an old filter
            // cannot hide the freshly loaded rows.
            inputSearch.setText("");
        } else {
            mAdapter.setData(serie);
            mAdapter.notifyDataSetChanged();
            inputSearch.setText("");
        }

        // The empty notice follows the full row count, not the count left after filtering.
        if (serie.size() == 0) {
            mSemConteudo.setVisibility(View.VISIBLE);
        } else {
            mSemConteudo.setVisibility(View.GONE);
        }
    }
}
