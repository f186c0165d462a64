/*
 * Refreshes training data in the background and records when it was refreshed. With no trainee, it
 * first uploads each unsynced history record and then fetches the user's own trainings; with a
 * trainee, it fetches that trainee's trainings instead. On "OK", onPostExecute stores the current
 * date, in the trainee table for trainer levels or in the update table for any other level, then
 * shows a toast and calls the callback. Other codes raise an alert. The progress dialog is closed
 * and the shared "isUpdating" flag cleared on every outcome.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.SyncTransaction;
import br.com.ixbevik.mobitrainer.transactions.TraineeTrainingsTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainingsTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class DoUpdateTrainingTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DoUpdateTrainingTask";
    private boolean isShowing = false;
    /**
     * Passed only to TrainingsTransaction, so it has no effect when a trainee is given.
     */
    private boolean isHistory;
    MaterialDialog dialog;
    private SharedUtils shared;
    private Activity activity;
    private User user;
    private DoUpdateCallBack call;
    /**
     * Null selects the own-trainings path with history upload; non-null selects fetching that
     * trainee's trainings.
     */
    private Trainee mTrainee;

    public DoUpdateTrainingTask(Activity activity, User user, Trainee mTrainee, boolean isHistory, DoUpdateCallBack call) {
        this.activity = activity;
        this.user = user;
        this.shared = new SharedUtils(activity);
        this.call = call;
        this.mTrainee = mTrainee;
        this.isHistory = isHistory;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        abrirProgress("Atualizando o treino...");
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!AndroidUtils.isServerOK()) return "NET";
        try {
            String result;

            if (mTrainee == null) {
                List<History> listHistory = new TableHistory(activity).getAllNotSyncHistory();
                // Records are sent one at a time. The first failure returns its code, so later
                // records stay unsent and trainings are not fetched.
                if (listHistory.size() > 0) {
                    for (History history : listHistory) {
                        result = new SyncTransaction(user, history, activity).sendHistory();
                        if (!result.equals("OK"))
                            return result;
                    }
                }
                // Reached only when every pending history record was sent, or when there were
                // none.
                result = new TrainingsTransaction(activity, user, isHistory).getTrainings();
                if (!result.equals("OK"))
                    return result;
            } else {
                result = new TraineeTrainingsTransaction(activity, user, mTrainee).getTrainings();
                if (!result.equals("OK"))
                    return result;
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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        fecharProgress();
        shared.saveBooleanToShared("isUpdating", false);
        if (s.equals("OK")) {
            //Atualiza data do ultimo treino
            if (shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER || shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER) {
                if (mTrainee != null) {
                    UtilLog.LOGD(TAG, "1 ID: " + mTrainee.getTraineeId());
                    // The column is named by the literal "lastupdaetraining", which must match the
                    // trainee table as spelled; the returned status is only logged.
                    UtilLog.LOGD(TAG, "[master] status data trainee update = " +
                            new TableTrainee(activity).updateTraineeFieldByTraineeID(
                                    mTrainee.getTraineeId(), "lastupdaetraining", AndroidUtils.getCurrentDate()));
                }
            } else {
                UtilLog.LOGD(TAG, "2 ID: " + user.getServerid());
                UtilLog.LOGD(TAG, "[trainee] status data trainee update = " +
                        new TableUpdate(
                                activity).updateTrainingDate(AndroidUtils.getCurrentDate()));
            }
            // The success toast is shown whichever branch stored the date.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "TREINO ATUALIZADO!", Toast.LENGTH_SHORT).show();
                }
            });
            call.back();
            return;
        }
        // "empty" and "NET" get their own texts; any other code, such as "IOE", "JNE" or a
        // transaction's result, is appended to the generic failure text.
        if (s.equals("empty"))
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nTente novamente mais tarde.");
        else if (s.equals("NET"))
            AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
        else
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nErro - " + s);
    }

    /**
     * Shows one spinner per task, guarded by isShowing; build or show errors are logged and the
     * task goes on.
     */
    private void abrirProgress(String txt) {
        if (!isShowing) {
            isShowing = true;
            try {
                dialog = new MaterialDialog.Builder(activity)
                        .content(txt)
                        .progress(true, 0)
                        .widgetColorRes(R.color.colorAccent)
                        .canceledOnTouchOutside(false)
                        .build();
                dialog.show();
            } catch (final Throwable e) {
                UtilLog.LOGE(TAG, e.getMessage(), e);
            }
        }
    }

    private void fecharProgress() {
        if (isShowing) {
            isShowing = false;
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (final Throwable e) {
                UtilLog.LOGE(TAG, e.getMessage(), e);
            }
        }
    }

    public interface DoUpdateCallBack {
        void back();
    }
}
