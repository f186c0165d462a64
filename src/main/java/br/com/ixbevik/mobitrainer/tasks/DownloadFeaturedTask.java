/*
 * Fetches featured content in the background through DownloadFeaturedTransaction and hands the
 * resulting File to the callback. onPostExecute clears the shared "isUpdating" flag and calls back
 * on every outcome, then shows a toast when the download threw an IOException. No progress is
 * shown while it runs; the task only logs.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.transactions.DownloadFeaturedTransaction;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;

public class DownloadFeaturedTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DownloadTask";
    MaterialDialog dialog;
    private boolean isShowing = false;
    private Activity eActivity;
    private String[] urls;
    /**
     * Null when getFeatured throws, so the callback can receive a null File.
     */
    private File folder;
    private DownloadCallback call;

    public DownloadFeaturedTask(Activity eActivity, String[] urls, DownloadCallback call) {
        this.eActivity = eActivity;
	    this.urls = urls;
	    this.call = call;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i(TAG, "baixando...");
    }

    @Override
    protected String doInBackground(Void... params) {

        DownloadFeaturedTransaction download = new DownloadFeaturedTransaction(eActivity, urls);
        try {
            folder = download.getFeatured();
            return "OK";
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught; the result is then "ERR", and any code other than "OK"
            // leads to the error toast.
            return "ERR";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
	    // A fresh SharedUtils is built here since the task holds none; the flag is cleared before
	    // the callback on every outcome.
	    new SharedUtils(eActivity).saveBooleanToShared("isUpdating", false);
        // Runs for success and failure alike; the error toast follows it.
        call.callback(folder);
        if (!s.equals("OK")) {
            Toast.makeText(eActivity, "Erro ao baixar", Toast.LENGTH_SHORT).show();
        }

    }
	
    /**
     * Builds a spinner that outside touches cannot cancel, at most once while isShowing is set;
     * build or show errors are logged.
     */
    private void abrirProgress(String txt) {
        if (!isShowing) {
            isShowing = true;
            try {
                dialog = new MaterialDialog.Builder(eActivity)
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
     * Dismisses only when isShowing is set, and clears it first, so a second call does nothing.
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

    public interface DownloadCallback {
        void callback(File f);
    }
}
