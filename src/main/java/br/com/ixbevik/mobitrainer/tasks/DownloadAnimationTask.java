/*
 * Downloads animation files in the background while the caller's progress bar is visible. When the
 * task finishes, it hides the bar and passes the list returned by DownloadAnimationTransaction to
 * the callback. An IOException yields "ERR", which is reported with a toast.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.transactions.DownloadAnimationTransaction;

import java.io.IOException;
import java.util.List;

public class DownloadAnimationTask extends AsyncTask<Void, Void, String>{

	private static final String TAG = "DownloadTask";
	private Activity eActivity;
	private String[] urls;
	/**
	 * Stays null when the download throws, so the callback can receive null.
	 */
	private List<String> folder;
	private ProgressBar progress;
	private AnimationCallback call;

    public DownloadAnimationTask(Activity eActivity, String[] urls, ProgressBar progress,
            AnimationCallback call) {
        this.eActivity = eActivity;
	    this.urls = urls;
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

        DownloadAnimationTransaction download = new DownloadAnimationTransaction(eActivity, urls);
		try {
			folder = download.getAnimation();
			return "OK";
		} catch (IOException e) {
			e.printStackTrace();
			return "ERR";
		}
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// Set to invisible, not gone, so the bar keeps its space in the layout.
		progress.setVisibility(View.INVISIBLE);
		// Called before the result check, so it runs on failure too, with whatever folder holds.
		call.callback(folder);
		if(s.equals("OK")){
			Log.i(TAG, "download concluido");
		} else{
			Toast.makeText(eActivity, "Erro ao baixar animação", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public interface AnimationCallback{
		void callback(List<String> folder);
	}

}
