/*
 * Sends one edited Profile to the server through SyncProfileTransaction while an indeterminate
 * progress dialog is shown. The user is loaded on the UI thread in onPreExecute from the "AdminId"
 * preference and is passed with the profile to the transaction. doInBackground performs no server
 * check of its own, so the result string comes entirely from sendProfile. onPostExecute closes the
 * dialog, clears "isUpdating", and then calls the callback or shows an alert.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Profile;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.SyncProfileTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

public class SyncProfileTask extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = "SyncProfileTask";
	private Activity eActivity;
	private boolean isShowing = false;
	private SyncCallback call;
	private User user;
	MaterialDialog dialog;
	/**
	 * The profile supplied by the caller, sent as given.
	 */
	private Profile toSync;

	public SyncProfileTask(Activity activity, Profile profile, SyncCallback call) {
		eActivity = activity;
		this.toSync = profile;
		this.call = call;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		abrirProgress("Sincronizando...");

		SharedUtils shared = new SharedUtils(eActivity);
		TableUser tableUser = new TableUser(eActivity);
		// Falls back to "0" when no id is stored; a non-numeric stored value would make
		// Integer.valueOf throw NumberFormatException.
		user = tableUser.getUser(Integer.valueOf(shared.getStringFromShared(
				"AdminId", "0")));
	}

	@Override
	protected String doInBackground(Void... params) {

		SyncProfileTransaction sync = new SyncProfileTransaction(user, toSync,
				eActivity);
		String result = sync.sendProfile();
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		UtilLog.LOGD(TAG, "result: " + result);

		fecharProgress();
		
		SharedUtils shared = new SharedUtils(eActivity);
		// Cleared for every result, success or failure.
		shared.saveBooleanToShared("isUpdating", false);
		
		// "empty" and "NET" get specific messages; any other non-OK string is shown after "Erro -
		// ".
		if (result.equals("OK")) {
			call.callback();
		} else if (result.equals("empty")) {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao sincronizar.\nTente novamente mais tarde.");
		} else if (result.equals("NET")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Verifique a sua conexão com a internet.");
		} else {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao sincronizar\nErro - " + result);
		}
	}

	/**
	 * Called on the UI thread, and only when sendProfile returned "OK".
	 */
	public interface SyncCallback {
		public void callback();
	}

	private void abrirProgress(String message) {
		if (!isShowing) {
			isShowing = true;
			try {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(
						eActivity)
						.content(message)
						.progress(true, 0)
						.widgetColorRes(R.color.colorAccent)
						.canceledOnTouchOutside(false);
				dialog = builder.build();
				dialog.show();
			} catch (Throwable t) {
				UtilLog.LOGE(TAG, t.getMessage(), t);
			}
		}
	}

	private void fecharProgress() {
		if (isShowing) {
			isShowing = false;
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Throwable t) {
				UtilLog.LOGE(TAG, t.getMessage(), t);
			}
		}
	}
}
