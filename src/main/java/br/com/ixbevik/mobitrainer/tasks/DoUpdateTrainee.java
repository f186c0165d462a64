/*
 * Runs one trainee sync off the main thread. onPreExecute shows a spinner dialog. doInBackground
 * checks the server, fetches trainees through TraineesTransactionNew and then marks old trainee
 * messages read. onPostExecute closes the dialog and clears the shared "isUpdating" flag; it then
 * either calls the callback or, when showToast is set, shows an alert for the failure code. The
 * background step reports its outcome only as a string code, so every UI decision is made from
 * that one value.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.TraineesTransactionNew;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.json.JSONException;

public class DoUpdateTrainee extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DoUpdateTrainee";
    private MaterialDialog dialog;
    /**
     * Guards the dialog pair, so a second abrirProgress call builds no new dialog and
     * fecharProgress dismisses only once.
     */
    private boolean isShowing = false;
    private SharedUtils shared;
    private Activity activity;
    private User user;
    private DoUpdateCallBack call;
    /**
     * When false, success shows no toast and failures show no alert; the callback still runs on
     * success.
     */
    private boolean showToast;


    public DoUpdateTrainee(Activity activity, boolean showToast, User user, DoUpdateCallBack call) {
        this.activity = activity;
        this.user = user;
        this.shared = new SharedUtils(activity);
        this.call = call;
        this.showToast = showToast;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        abrirProgress("Atualizando...");
    }

    @Override
    protected String doInBackground(Void... params) {
        // Returns before any transaction when the server check fails; onPostExecute maps "NET" to
        // the connection alert.
        if (!AndroidUtils.isServerOK()) return "NET";
        try {
            String result;

            result = new TraineesTransactionNew(activity, user).getTrainees();
            // Any non-"OK" result from the fetch is passed up unchanged and the message step is
            // skipped, so that text ends up in the generic error alert.
            if (!result.equals("OK"))
                return result;

            // Runs only after a successful fetch; the user id comes from shared preferences, with
            // "0" used when none is stored.
            new TableMessage(activity).setAllOldTraineeMessagesRead(shared.getStringFromShared("UserServerId", "0"));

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
        // Cleared on every outcome, success or failure, before the result is checked.
        shared.saveBooleanToShared("isUpdating", false);
        if (s.equals("OK")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showToast)
                        Toast.makeText(activity, "Sincronizado com sucesso!", Toast.LENGTH_SHORT).show();
                }
            });
            // Reached only on "OK"; failures never call back, so the caller learns of them only
            // through the alert, if shown.
            call.back();
            return;
        }
        if (showToast) {
            if (s.equals("empty"))
                AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nTente novamente mais tarde.");
            else if (s.equals("NET"))
                AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
            else
                AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nErro - " + s);
        }
    }

    /**
     * Dialog errors are logged and swallowed so a failed show does not abort the task; isShowing
     * stays true, so fecharProgress still tries to dismiss.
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
