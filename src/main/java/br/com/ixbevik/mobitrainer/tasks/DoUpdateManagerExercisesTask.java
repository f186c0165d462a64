/*
 * Sends a serie's exercise array to the server through AddExercisesTransaction on a background
 * thread, behind a spinner the user cannot dismiss by tapping outside. Results are reported
 * through toasts, alert dialogs and a DoUpdateCallBack. The action code passed to the constructor
 * picks the path: ACTION_ADD, ACTION_CHANGE_EXECUTION and ACTION_DEL all make the same
 * addexercises request and differ only in the toast text. ACTION_ADD_AND_UPDTRAINING also reloads
 * the trainee's trainings after a successful add. onPostExecute closes the spinner, clears the
 * "isUpdating" preference and calls back only when the final status is "OK".
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.AddExercisesTransaction;
import br.com.ixbevik.mobitrainer.transactions.TraineeTrainingsTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.json.JSONException;

public class DoUpdateManagerExercisesTask extends AsyncTask<Void, Void, String> {

    /**
     * Action codes compared both in doInBackground and in the success toast; only ADD,
     * CHANGE_EXECUTION and DEL have toast texts.
     */
    public static final int ACTION_ADD_AND_UPDTRAINING = 33;
    public static final int ACTION_CHANGE_EXECUTION = 44;
    public static final int ACTION_ADD = 11;
    public static final int ACTION_DEL = 22;

    private static final String TAG = "DoUpdateManagerExercisesTask";
    private String seriePublickey;
    private String exercisesArray;
    private Activity activity;
    private User user;
    private SharedUtils shared;
    private Trainee mTrainee;
    private DoUpdateCallBack call;
    private int mAction;

    MaterialDialog dialog;
    private boolean isShowing = false;

    /**
     * seriePublickey and exercisesArray are only handed on to AddExercisesTransaction; the trainee
     * is used only by the ACTION_ADD_AND_UPDTRAINING path.
     */
    public DoUpdateManagerExercisesTask(Activity activity,  int action, User user, String seriePublickey, String exercisesArray, Trainee trainee, DoUpdateCallBack call) {
        this.activity = activity;
        this.user = user;
        this.shared = new SharedUtils(activity);
        this.call = call;
        this.seriePublickey = seriePublickey;
        this.exercisesArray = exercisesArray;
        this.mAction = action;
        this.mTrainee = trainee;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        abrirProgress("Aguarde...");
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starts empty, so an action code matching none of the branches leaves it as "", and
        // onPostExecute shows that through the generic error dialog.
        String status = "";
        if (!AndroidUtils.isServerOK()) {
            return "NET";
        }


        // Built once before the branch because every action sends the same serie key and array.
        AddExercisesTransaction exercisesTransaction = new AddExercisesTransaction(activity, user, seriePublickey, exercisesArray);
        if(mAction == ACTION_ADD){

            status = exercisesTransaction.addexercises();
        }else if(mAction == ACTION_CHANGE_EXECUTION ){
            status = exercisesTransaction.addexercises();
        }else if(mAction == ACTION_DEL ){
            status = exercisesTransaction.addexercises();
        }else if(mAction == ACTION_ADD_AND_UPDTRAINING ){
            // The trainings refresh runs only after the add succeeded; a failure of either request
            // decides the result.
            status = exercisesTransaction.addexercises();
            try {
                // A non-OK add status skips the trainings request and is returned as is; only the
                // trainings request is wrapped for IOException and JSONException.
                if (status.equals("OK")) status = new TraineeTrainingsTransaction(activity, user, mTrainee).getTrainings();
            } catch (JSONException e) {
                e.printStackTrace();
                status = "JNE";
            } catch (IOException e) {
                e.printStackTrace();
                status = "IOE";
            }
        }

        if (!status.equals("OK")) {
            return status;
        }
        return "OK";

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        fecharProgress();
        shared.saveBooleanToShared("isUpdating", false);
        // The runOnUiThread Runnable runs immediately here, since onPostExecute is already on the
        // UI thread.
        if (result.equals("OK")) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ACTION_ADD_AND_UPDTRAINING matches none of these branches, so that action
                    // succeeds without a toast but still reaches the callback.
                    if(mAction == ACTION_ADD){
                        Toast.makeText(activity, "Exercício adicionado", Toast.LENGTH_SHORT).show();
                    }else if(mAction == ACTION_CHANGE_EXECUTION ){
                        Toast.makeText(activity, "Execução alterada", Toast.LENGTH_SHORT).show();
                    }else if(mAction == ACTION_DEL ){
                        Toast.makeText(activity, "Exercício removido", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Invoked only on "OK"; failure paths end at an alert dialog.
            call.back();

        } else if (result.equals("empty")) {
            // "empty" gets wording about adding an exercise; every other non-NET status is shown
            // raw after "Erro - ".
            AndroidUtils.alertDialog(activity, "Falha ao adicionar o exercício.\nTente novamente mais tarde.");
        } else if (result.equals("NET")) {
            AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
        } else {
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nErro - " + result);
        }
    }


    private void abrirProgress(String texto){
        if(!isShowing){
            // Set before building, so a failed build still counts as showing, and fecharProgress
            // then relies on its null check.
            isShowing = true;
            try {
                dialog = new MaterialDialog.Builder(activity)
                        .content(texto)
                        .progress(true, 0)
                        .widgetColorRes(R.color.colorAccent)
                        .canceledOnTouchOutside(false)
                        .build();
                dialog.show();
            }catch(Throwable e){
                UtilLog.LOGE(TAG,e.getMessage(),e);
            }
        }


    }

    private void fecharProgress(){
        if(isShowing) {
            isShowing = false;
            try{

                if (dialog!=null){
                    dialog.dismiss();
                }
            }catch(Throwable e){
                UtilLog.LOGE(TAG,e.getMessage(),e);
            }
        }

    }

    public interface DoUpdateCallBack {
        void back();
    }
}
