/*
 * Asks CheckUpdateTraineesList in the background whether an update applies, and always passes the
 * Boolean answer to the caller's UpdateCallback on the UI thread.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.CheckUpdateTraineesList;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;

import java.io.IOException;

import org.json.JSONException;

public class CheckUpdateTraineesTask extends AsyncTask<Void, Void, Boolean> {

	private Activity activity;

	private User user;

	private UpdateCallback call;

	/**
	 * Construtor comum.
	 * 
	 * @param activity
	 * @param user
	 * @param call
	 */
	public CheckUpdateTraineesTask(Activity activity, User user, UpdateCallback call) {
		this.activity = activity;
		this.user = user;
		this.call = call;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		CheckUpdateTraineesList checkT = new CheckUpdateTraineesList(activity, user);

		if (AndroidUtils.isServerOK()) {
			try {
				// JSON and I/O errors are swallowed and fall through to false, as does an
				// unavailable server, so the callback cannot tell a failure from a negative
				// answer.
				return checkT.checkUpdate();
			} catch (JSONException e) {
			} catch (IOException e) {
			}
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		call.callback(result);
	}

	public interface UpdateCallback {
		void callback(Boolean result);
	}
}
