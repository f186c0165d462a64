/*
 * Reloads the user's super series through SuperseriesTransaction on a background thread, keeping a
 * spinner the user cannot dismiss by tapping outside on screen until the work ends. doInBackground
 * returns "NET" without a request when the server check fails, the transaction's status otherwise,
 * and "IOE" or "JNE" for exceptions. onPostExecute dismisses the spinner, resets "isUpdating", and
 * on "OK" shows a toast and calls DoUpdateCallBack; other results show an alert.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.SuperseriesTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.json.JSONException;

public class DoUpdateSuperserie extends AsyncTask<Void, Void, String> {
    private static final String TAG = "DoUpdateSuperserie";
    private Activity activity;
    private User user;
    private SharedUtils shared;

    private DoUpdateCallBack call;

    private MaterialDialog dialog;
    /**
     * Keeps abrirProgress from building a second dialog and fecharProgress from dismissing one
     * never opened.
     */
    private boolean isShowing = false;

    public DoUpdateSuperserie(Activity activity, User user, DoUpdateCallBack call) {
        this.activity = activity;
        this.user = user;
        this.shared = new SharedUtils(activity);
        this.call = call;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        abrirProgress("Atualizando as super séries...");
    }

    @Override
    protected String doInBackground(Void... params) {
        String status = "";
        if (!AndroidUtils.isServerOK()) {
            return "NET";
        }
        try {
            // A non-OK status from the transaction is returned unchanged so its text appears in
            // the error dialog.
            status = new SuperseriesTransaction(activity, user).getSuperseries();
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
        // Reset ahead of the result check, so success and failure both clear it.
        shared.saveBooleanToShared("isUpdating", false);
        if (result.equals("OK")) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Super séries atualizadas", Toast.LENGTH_SHORT).show();
                }
            });
            // The callback fires only after an "OK" result; the toast Runnable runs immediately
            // since this method is already on the UI thread.
            call.back();

        } else if (result.equals("empty")) {
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nTente novamente mais tarde.");
        } else if (result.equals("NET")) {
            AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
        } else {
            // Any status other than "OK", "empty" or "NET" is appended raw, e.g. "Erro - IOE"
            // after an IOException.
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nErro - " + result);
        }
    }

    private void abrirProgress(String texto){
        if(!isShowing){
            // Marked as showing before the build, so a throwing build leaves dialog possibly null,
            // and fecharProgress checks for that.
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
