/*
 * Lists the user's trainings, either the history list or the current trainings for the trainee ID
 * passed in the Intent, chosen by the "isHistory" extra. When the list is empty it shows a message
 * and starts a sync at once. The sync item and the empty case both call doUpdate, whose
 * DoUpdateTrainingTask callback reloads the list through updateTraininglist. The bar at the bottom
 * shows the time of the last update from the first update row. Tapping a training opens
 * ActivityExercicio with that training's data.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.TreinosAdapter;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.interfaces.InterfaceUpdateTrainingList;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateTrainingTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.List;

public class ActivityTreinos
     extends
        AppCompatActivity
    implements InterfaceUpdateTrainingList {

    private static final String TAG = "ActivityTreinos";
    private SharedUtils shared;
    private TreinosAdapter mAdapter;
    private User user;
    private int extraTraineeID;
    private Design design;
    private ListView lstTreinos;
    private LinearLayout mSemConteudo;
    private TextView mesage;
    private boolean isHistory;
    /**
     * The list shown by the adapter; the click listener indexes into it, so it must always be
     * replaced together with the adapter.
     */
    private List<Training> trainings;
    
    private TextView txt_BarraInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get design
        TableDesign mTableDesign = new TableDesign(this);


        setContentView(R.layout.activity_meus_treinos);

        lstTreinos = (ListView) findViewById(R.id.lst_meus_treinos);
        mSemConteudo = (LinearLayout) findViewById(R.id.treinos_sem_treino);
        mesage = (TextView) findViewById(R.id.sem_treino);

        // Read before the design is applied because the screen title depends on it.
        isHistory = getIntent().getBooleanExtra("isHistory", false);

        // apply design
        if( mTableDesign.getDesignCount()>0 ) {
            design = mTableDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this , mTableDesign.getAllDesign().get(0), true, isHistory?"Treinos antigos":"Meu treino");
        }

        shared = new SharedUtils(this);

        TableUser mTableUser = new TableUser( this );
        // The admin ID is kept in shared preferences as a string and parsed here, so a non-numeric
        // value throws NumberFormatException; the loaded user is what doUpdate sends to the sync
        // task.
        user = mTableUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

        // Defaults to 0 when the caller passes no trainee ID.
        extraTraineeID = getIntent().getIntExtra("TraineeID", 0);

        // Obtem o banco de dados
        TableTraining mTableTraining = new TableTraining(this);

        // Obtem todos os treinos
        UtilLog.LOGD(TAG, "========= extraTraineeID =========>" + extraTraineeID);

        // The history query ignores the trainee ID entirely.
        if (isHistory)
            trainings = mTableTraining.getAllTrainingByHistory(isHistory);
        else {
            trainings = mTableTraining.getAllTrainingByTraineeIdEnabledBetweenDate(extraTraineeID);
            UtilLog.LOGD(TAG, "========= TOTAL TREINOS =========>" + trainings.size());
        }

        // Define o Adapter
        mAdapter = new TreinosAdapter(this, trainings);

        // The message wording depends on the mode, and only this first load starts a sync
        // automatically; updateTraininglist just shows or hides the empty panel.
        if (trainings.size() <= 0)
        {
            mSemConteudo.setVisibility(View.VISIBLE);
            if (isHistory)
                mesage.setText("Você não realizou treinos anteriores!\n" +
                               " Clique no botão atualizar \n" +
                               "para sincronizar novos treinos!");
            else
                mesage.setText("Você não possui treinos cadastrados!\n"+
                               " Clique no botão atualizar \n" +
                               "para sincronizar novos treinos!");


            // Without network this only shows a toast, so the empty message stays on screen.
            doUpdate();
        }else
            mSemConteudo.setVisibility(View.GONE);

        lstTreinos.setAdapter(mAdapter);

        lstTreinos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {

                // Works only because the adapter was built from this same list, so the positions
                // match.
                Training mTraining = trainings.get(position);

                // redireciona para tela de exercícios ao clicar no treino
                Intent mIntent = new Intent(ActivityTreinos.this, ActivityExercicio.class);
                //Envia o ID do treino para trazer seus exercícios.
                mIntent.putExtra("TrainingID",mTraining.getTrainingId());
                mIntent.putExtra("TrainingPublickey",mTraining.getPublickey());
                mIntent.putExtra("TraineeID",extraTraineeID);
                mIntent.putExtra("isHistory",isHistory);
                mIntent.putExtra("TrainingName",mTraining.getName());
                mIntent.putExtra("TrainingDescription",mTraining.getFullDescription());
                startActivity(mIntent);
                // Uses slide_up for the new screen while the list stays in place underneath.
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }

        });
        
        UtilLog.LOGD(TAG, "DATA 0");
        TableUpdate mTableUpdate = new TableUpdate(this);
        UtilLog.LOGD(TAG, "2");
        // The same stored timestamp is formatted twice, once as dd/MM/yyyy for the date and once
        // as HH:mm for the time; unlike updateTraininglist, no placeholder text is used here.
        if(mTableUpdate.getUpdateCount()>0){
            Update mUpdate = mTableUpdate.getAllUpdate().get(0);
            UtilLog.LOGD(TAG, "DATA 2:"+mUpdate.getTraining());
            String date = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", mUpdate.getTraining());
            String time = AndroidUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "HH:mm", mUpdate.getTraining());

            String info = "Última atualização em: "+date+" às "+time;
            txt_BarraInfo = (TextView) findViewById(R.id.barraInfo);
            txt_BarraInfo.setText(info);

        }
    }
        


    /**
     * The menu is cleared and inflated on every prepare, so it holds the sync item once.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sync, menu);

        // With no design row the menu and back indicator keep their default look.
        if( design != null ) {
            // apply menu design
            DesignUtils.applyMenuDesign(
                    this,
                    menu,
                    design,
                    R.id.action_sync,
                    R.drawable.ic_sync);
            DesignUtils.applyHomeAsUpIndicatorDesign(
                    this,
                    getSupportActionBar(),
                    design,
                    R.drawable.ic_back,
                    true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch ( item.getItemId() ) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;
            // Manual sync, the same path that an empty first load takes.
            case R.id.action_sync:
                doUpdate();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The task is given the loaded user, a null third argument and the current mode, and its
     * back() callback reloads the list from the database after the sync.
     */
    private void doUpdate() {
        if( AndroidUtils.isNetworkAvailable( this ) ) {
            new DoUpdateTrainingTask(this, user, null, isHistory, new DoUpdateTrainingTask.DoUpdateCallBack() {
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
        // The list is reloaded only when an add or update series screen returns RESULT_OK; other
        // results leave it unchanged.
        if( ( requestCode == ActivityManagerAddSerie.RESULT_CODE ) && ( resultCode == Activity.RESULT_OK ) ) {
            updateTraininglist();
        }
        if( ( requestCode == ActivityManagerUpdSerie.RESULT_CODE ) && ( resultCode == Activity.RESULT_OK ) ) {
            updateTraininglist();
        }
    }

    @Override
    public void updateTrainingList() { updateTraininglist(); }

    /**
     * Queries the database again with the same mode and trainee ID as onCreate, then replaces both
     * the list and the adapter so item clicks keep matching rows.
     */
    public void updateTraininglist() {

        // Obtem o banco de dados
        TableTraining mTableTraining = new TableTraining(this);

        // Obtem todos os treinos
        UtilLog.LOGD(TAG, "========= extraTraineeID =========>" + extraTraineeID);

        if (isHistory)
            trainings = mTableTraining.getAllTrainingByHistory(isHistory);
        else {
            trainings = mTableTraining.getAllTrainingByTraineeIdEnabledBetweenDate(extraTraineeID);
            UtilLog.LOGD(TAG, "========= TOTAL TREINOS =========>" + trainings.size());
        }

        UtilLog.LOGD(TAG, "Cria o adapter");


        // Define o Adapter
        mAdapter = new TreinosAdapter(this, trainings);
        lstTreinos.setAdapter(mAdapter);

        if (trainings.size() <= 0)
            mSemConteudo.setVisibility(View.VISIBLE);
        else
            mSemConteudo.setVisibility(View.GONE);

        TableUpdate mTableUpdate = new TableUpdate(this);
        if(mTableUpdate.getUpdateCount()>0){
            Update mUpdate = mTableUpdate.getAllUpdate().get(0);
            UtilLog.LOGD(TAG, "Data:"+mUpdate.getTraining());
            String date = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", mUpdate.getTraining());
            String time = AndroidUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "HH:mm", mUpdate.getTraining());

            String info;
            // When both parts fail to format, a "..." placeholder is shown; if only one fails, the
            // word null appears in its place.
            if( date == null && time == null )
                info = "Última atualização em: ...";
            else
                info = "Última atualização em: "+date+" às "+time;

            txt_BarraInfo = (TextView) findViewById(R.id.barraInfo);
            txt_BarraInfo.setText(info);

        }
    }
}
