/*
 * Downloads a profile image in the background from a single URL while the given progress bar is
 * visible. When the task finishes, it hides the bar and passes the String returned by
 * DownloadProfileImageTransaction to the callback. An IOException yields "ERR", which is reported
 * with a toast.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.transactions.DownloadProfileImageTransaction;

import java.io.IOException;

public class DownloadProfileImageTask extends AsyncTask<Void, Void, String>{

	private static final String TAG = "Download ProfImage";
	private Activity eActivity;
	private String url;
	/**
	 * Stays null if the download throws; the callback receives it either way.
	 */
	private String folder;
	private ProgressBar progress;
	private ProfileCallback call;

    public DownloadProfileImageTask(Activity eActivity, String url, ProgressBar progress, ProfileCallback call) {
        this.eActivity = eActivity;
	    this.url = url;
	    this.progress = progress;
	    this.call = call;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i(TAG, "baixando...");
		progress.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected String doInBackground(Void... params) {

        DownloadProfileImageTransaction download = new DownloadProfileImageTransaction(eActivity, url);
		try {
			folder = download.getProfileImage();
			return "OK";
		} catch (IOException e) {
			e.printStackTrace();
			return "ERR";
		}
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		progress.setVisibility(View.INVISIBLE);
		// Runs before the result check, so a failed download still calls back, with null.
		call.callback(folder);
		if(s.equals("OK")){
			Log.i(TAG, "download concluido");
		} else{
			Toast.makeText(eActivity, "Erro ao baixar imagem do perfil", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public interface ProfileCallback{
		void callback(String f);
	}

}
