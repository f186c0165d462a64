/*
 * Syncs several server data sets in the background: all of them in a fixed order when update is
 * null, or only those whose numeric codes are listed. Each transaction returns a string, and the
 * first one that isn't "OK" stops the run and becomes the task result. An IOException becomes
 * "IOE" and a JSONException becomes "JNE". onPostExecute closes the progress dialog opened in
 * onPreExecute and clears the shared "isUpdating" flag. On "OK" it calls the callback; otherwise
 * it shows an alert unless the code is "empty".
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.BlogTransaction;
import br.com.ixbevik.mobitrainer.transactions.ChatTransaction;
import br.com.ixbevik.mobitrainer.transactions.ClassScheduleTransaction;
import br.com.ixbevik.mobitrainer.transactions.DesignTransaction;
import br.com.ixbevik.mobitrainer.transactions.FeaturedTransaction;
import br.com.ixbevik.mobitrainer.transactions.ProfileTransaction;
import br.com.ixbevik.mobitrainer.transactions.TraineesTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainerInfoTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class DoUpdateTraineeTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DoUpdateTraineeTask";
    private MaterialDialog dialog;
    private boolean isShowing = false;
    private SharedUtils shared;
    private Activity activity;
    private User user;
    private DoUpdateCallBack call;
    /**
     * Null means a full sync of every data set. Otherwise each listed code selects one
     * transaction, run in list order, and a duplicated code runs its transaction again each time
     * it appears.
     */
    private List<Integer> update;

    public DoUpdateTraineeTask(Activity activity, User user, List<Integer> update, DoUpdateCallBack call) {
        this.activity = activity;
        this.user = user;
        this.update = update;
        this.shared = new SharedUtils(activity);
        this.call = call;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog text tells a full sync (null list) apart from a selective one.
        if(update == null)
            abrirProgress("Sincronizando a nova versão");
        else
            abrirProgress("Sincronizando...");
    }

    @Override
    protected String doInBackground(Void... params) {
        // Checked before any transaction, so nothing is fetched when the server check fails.
        if (!AndroidUtils.isServerOK()) return "NET";
        try {
            String result;

            // Full sync order is design, blog, featured, trainer info, profile, chat, class
            // schedule, then trainees. If the blog step fails, for example, design is already
            // fetched and the remaining six steps do not run.
            if (update == null) {
                result = new DesignTransaction(activity, user).getDesign();
                if (!result.equals("OK"))
                    return result;

                result = new BlogTransaction(activity, user).getBlog();
                if (!result.equals("OK"))
                    return result;

                result = new FeaturedTransaction(activity, user).getFeatured();
                if (!result.equals("OK"))
                    return result;

                result = new TrainerInfoTransaction(activity, user).getTrainerInfo();
                if (!result.equals("OK"))
                    return result;

                result = new ProfileTransaction(activity, user).getProfile();
                if (!result.equals("OK"))
                    return result;

                result = new ChatTransaction(activity, user).getChat();
                if (!result.equals("OK"))
                    return result;

                result = new ClassScheduleTransaction(activity, user).getHasClassSchedule();
                if (!result.equals("OK"))
                    return result;

                result = new TraineesTransaction(activity, user).getTrainees();
                if (!result.equals("OK"))
                    return result;
                // Marks old trainee messages read only after trainees were fetched without error,
                // using the stored user id or "0".
                new TableMessage(activity).setAllOldTraineeMessagesRead(shared.getStringFromShared("UserServerId", "0"));

            } else {
                // An empty list runs nothing and the task returns "OK". Example: [30, 70] fetches
                // design, then trainees, then marks old messages read.
                for (int g : update) {
                    UtilLog.LOGD(TAG, "UPDATE: " + g);
                    switch (g) {
                        case 30:
                            result = new DesignTransaction(activity, user).getDesign();
                            if (!result.equals("OK"))
                                return result;
                            break;
                        case 40:
                            result = new BlogTransaction(activity, user).getBlog();
                            if (!result.equals("OK"))
                                return result;
                            break;
                        case 50:
                            result = new FeaturedTransaction(activity, user).getFeatured();
                            if (!result.equals("OK"))
                                return result;
                            break;
                        case 60:
                            result = new TrainerInfoTransaction(activity, user).getTrainerInfo();
                            if (!result.equals("OK"))
                                return result;
                            break;
                        case 70:
                            result = new TraineesTransaction(activity, user).getTrainees();
                            if (!result.equals("OK"))
                                return result;
                            new TableMessage(activity).setAllOldTraineeMessagesRead(shared.getStringFromShared("UserServerId", "0"));
                            break;
                        case 80:
                            result = new ProfileTransaction(activity, user).getProfile();
                            if (!result.equals("OK"))
                                return result;
                            break;
                        case 90:
                            result = new ChatTransaction(activity, user).getChat();
                            if (!result.equals("OK"))
                                return result;
                            break;
                        case 100:
                            result = new ClassScheduleTransaction(activity, user).getHasClassSchedule();
                            if (!result.equals("OK"))
                                return result;
                            break;
                        // Any code other than 30, 40, …, 100 stops the loop with "EUA". Codes
                        // earlier in the list have already run, and any codes after it are
                        // skipped.
                        default:
                            return "EUA";
                    }
                }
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
        // Cleared on every outcome before the result is checked.
        shared.saveBooleanToShared("isUpdating", false);
        if (s.equals("OK")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // On success nothing is shown to the user and only the callback runs; failure paths
            // never call it.
            call.back();
            return;
        }
        // "empty" ends with no message to the user; every other error (including "IOE", "JNE",
        // "EUA") is shown.
        if (s.equals("empty"))
            return;

        // "NET" gets the connection message. Any other code, including a transaction's own
        // non-"OK" text, is appended to the generic failure message.
        if (s.equals("NET"))
            AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
        else
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nErro - " + s);
    }

    /**
     * Builds and shows a spinner that outside touches cannot cancel, once per task; isShowing
     * blocks duplicates, and build or show errors are only logged.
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

    /**
     * Dismisses only if abrirProgress set isShowing, so repeated calls do nothing; dismiss errors
     * are logged, not thrown.
     */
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

    /**
     * Implemented by the caller to react to a completed sync; back() is called only on "OK", from
     * onPostExecute.
     */
    public interface DoUpdateCallBack {
        void back();
    }
}
