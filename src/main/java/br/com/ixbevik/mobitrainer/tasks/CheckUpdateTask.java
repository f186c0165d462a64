/*
 * Fetches a list of integer updates from the server in the background and hands it to an
 * UpdateCallback. The level stored in shared preferences picks the transaction: the trainer and
 * master-trainer levels use CheckUpdateTraineeTransaction, and every other level uses
 * CheckUpdateTransaction. Both branches map success, JSON failure, I/O failure and an unavailable
 * server to "OK", "JNE", "IOE" and "NET". onPostExecute then turns those codes into a callback, a
 * log line or a dialog.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.prefs.PrefTrainer;
import br.com.ixbevik.mobitrainer.transactions.CheckUpdateTraineeTransaction;
import br.com.ixbevik.mobitrainer.transactions.CheckUpdateTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CheckUpdateTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "CheckUpdateTask";

	private Activity activity;

	private User user;

	private UpdateCallback call;

	SharedUtils shared;

	/**
	 * Starts as an empty list and is replaced only when checkUpdates succeeds, so on "OK" the
	 * callback receives whatever that call returned.
	 */
	private List<Integer> updates;

	/**
	 * Construtor comum.
	 * 
	 * @param activity
	 * @param user
	 * @param call
	 */
	public CheckUpdateTask(Activity activity, User user, UpdateCallback call) {
		this.activity = activity;
		this.user = user;
		this.call = call;
		// Built from the activity in the constructor so the level read and the flag reset can use
		// it later.
		shared = new SharedUtils(activity);
		this.updates = new ArrayList<>();
	}

	@Override
	protected String doInBackground(Void... params) {
		CheckUpdateTransaction checkT;

		// Níveis 2 e 3 usam a verificação de atualizações do aluno
		if (shared.getIntFromShared(PrefTrainer.LEVEL) != Config.USER_LEVEL_MASTERTRAINER
				&& shared.getIntFromShared(PrefTrainer.LEVEL) != Config.USER_LEVEL_TRAINER) {
			checkT = new CheckUpdateTransaction(activity, user);

			String result;
			if (AndroidUtils.isServerOK()) {
				try {
					updates = checkT.checkUpdates();
					result = "OK";
				} catch (JSONException jsone) {
					result = "JNE";
					jsone.printStackTrace();
				} catch (IOException ioe) {
					result = "IOE";
					ioe.printStackTrace();
				}
			} else {
				result = "NET";
			}
			return result;
		} else {

			// Reached when the stored level equals either Config.USER_LEVEL_MASTERTRAINER or
			// Config.USER_LEVEL_TRAINER.
			CheckUpdateTraineeTransaction updateTrainnee = new CheckUpdateTraineeTransaction(activity, user);

			String result;
			if (AndroidUtils.isServerOK()) {
				try {
					updates = updateTrainnee.checkUpdates();
					result = "OK";
				} catch (JSONException jsone) {
					result = "JNE";
					jsone.printStackTrace();
				} catch (IOException ioe) {
					result = "IOE";
					ioe.printStackTrace();
				}
			} else {
				result = "NET";
			}
			return result;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Only "OK" reaches the callback; "NET" is only logged, and "JNE" or "IOE" shows an error
		// dialog. Both clear the "isUpdating" flag set for this check.
		if (result.equals("OK")) {
			call.callback(updates);
		} else if (result.equals("NET")) {
			// The literal equals the value of PrefTrainer.ISUPDATING, the key that
			// DoAddSeriePronta and DoUpdateExercises also clear.
			shared.saveBooleanToShared("isUpdating", false);
			Log.w(TAG, "Server unavailable");
		} else {
			shared.saveBooleanToShared("isUpdating", false);
			AndroidUtils.alertDialog(activity, "Ocorreu um erro temporário.\nErro - " + result);
		}
	}

	public interface UpdateCallback {
		void callback(List<Integer> updates);
	}
}
