/*
 * Refreshes one trainee's history from the server on a background thread while a spinner the user
 * cannot dismiss by tapping outside is shown. onPreExecute opens the spinner, and doInBackground
 * checks the server and runs HistoryTraineeTransaction. onPostExecute closes the spinner, clears
 * the "isUpdating" preference and reacts to the status string. On "OK" it stamps the trainee's
 * last training update with the current date, writes it through TableTrainee, shows a toast and
 * calls the DoUpdateCallBack; any other status ends in an alert dialog instead.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.HistoryTraineeTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.json.JSONException;

/**
 * Para atualizar o histórico do aluno
 *
 */
public class DoUpdateHistoryTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "DoUpdateHistoryTask";
    private Activity activity;
    private User user;
    private Trainee mTrainee;
    private SharedUtils shared;

    private DoUpdateCallBack call;
    private MaterialDialog dialog;
    /**
     * Guards the spinner so it is built at most once per task and dismissed only if abrirProgress
     * marked it as opened.
     */
    private boolean isShowing = false;

    public DoUpdateHistoryTask(Activity activity, User user, Trainee trainee, DoUpdateCallBack call) {
        this.activity = activity;
        this.user = user;
        this.shared = new SharedUtils(activity);
        this.call = call;
        this.mTrainee = trainee;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        abrirProgress("Atualizando o histórico...");
    }

    @Override
    protected String doInBackground(Void... params) {
        // A failed server check returns "NET" before any transaction object is built, so no
        // request is attempted.
        if (!AndroidUtils.isServerOK()) {
            return "NET";
        }
        try {
            HistoryTraineeTransaction historyTraineeTransaction = new HistoryTraineeTransaction(activity, user, mTrainee);
            String status = historyTraineeTransaction.getHistory();
            // Any non-OK status from the transaction is passed through unchanged for onPostExecute
            // to display; checked exceptions are mapped to the short codes "IOE" and "JNE" below.
            if (!status.equals("OK")) {
                return status;
            }
            return "OK";
        } catch (IOException e) {
            e.printStackTrace();
            return "IOE";
        } catch (JSONException e) {
            e.printStackTrace();
            return "JNE";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        fecharProgress();
        // Reset before the result is inspected, so the flag is cleared on success and on every
        // failure alike.
        shared.saveBooleanToShared("isUpdating", false);
        if (result.equals("OK")) {

            TableTrainee tableTrainee = new TableTrainee(activity);
            // The date is set on the in-memory trainee first so that updateTrainee persists it;
            // the returned flag is only logged, and a false result still leads to the toast and
            // the callback.
            mTrainee.setLastupdateTraining(AndroidUtils.getCurrentDate());

            /*Atualiza no banco a data da última atualização do treino*/
            boolean dateUpdate = tableTrainee.updateTrainee(mTrainee);
            UtilLog.LOGD(TAG, "status data trainee update = " + dateUpdate);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "HISTÓRICO ATUALIZADO!", Toast.LENGTH_SHORT).show();
                }
            });
            // The callback runs only on "OK"; every failure path shows a dialog and never calls
            // back.
            call.back();

        } else if (result.equals("empty")) {
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nTente novamente mais tarde.");
        } else if (result.equals("NET")) {
            AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
        } else {
            // Fallback for transaction statuses and exception codes, e.g. an IOException in
            // doInBackground shows "Falha ao sincronizar.\nErro - IOE".
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nErro - " + result);
        }
    }


    private void abrirProgress(String texto){
        if(!isShowing){
            // Set before building, so if building or showing throws, the flag stays true with
            // dialog possibly null, which is why fecharProgress checks for null.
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
