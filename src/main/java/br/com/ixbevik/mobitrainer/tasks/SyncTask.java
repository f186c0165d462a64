/*
 * Sends one History record to the server on a background thread through
 * SyncTransaction.sendHistory and shows a "Sincronizando..." progress dialog meanwhile.
 * onPreExecute loads the User whose ID is stored under "AdminId" and doInBackground uses it for
 * the send. onPostExecute closes the dialog and clears the shared "isUpdating" flag, then either
 * runs the callback or shows an alert that matches the returned code.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.SyncTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

public class SyncTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SyncTask";
	private History toSync;
	private User user;
	private Activity eActivity;
	private boolean isShowing = false;
	private SyncCallback call;
	private MaterialDialog dialog;

	public SyncTask(Activity activity, History history, SyncCallback callback) {
		this.eActivity = activity;
		this.toSync = history;
		this.call = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		abrirProgress("Sincronizando...");

		SharedUtils shared = new SharedUtils(this.eActivity);
		// "0" is the default when no ID is stored; a non-numeric stored value throws
		// NumberFormatException here on the UI thread.
		int userId = Integer.valueOf(shared.getStringFromShared("AdminId", "0"));
		user = new TableUser(this.eActivity).getUser(userId);
	}

	@Override
	protected String doInBackground(Void... params) {
		SyncTransaction pt = new SyncTransaction(user, toSync, eActivity);
		String text = pt.sendHistory();
		
		return text;
	}

	@Override
	protected void onPostExecute(String code) {
		super.onPostExecute(code);
		fecharProgress();
		// Cleared on every outcome before the code is checked, so a failed or offline sync leaves
		// the flag false just as a successful one does.
		new SharedUtils(this.eActivity).saveBooleanToShared("isUpdating", false);
		
		// Only "OK" triggers the callback; "empty" and "NET" get fixed messages, and any other
		// code, including an empty string, is shown after "Erro - ".
		if (code.equals("OK")) {
			call.callback();
		} else if (code.equals("empty")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Falha ao sincronizar.\nTente novamente mais tarde.");
		} else if (code.equals("NET")) {
			AndroidUtils
					.alertDialog(
							eActivity,
							"Não foi possível enviar os dados para o servidor, verifique a sua conexão com a internet.");
		} else {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao sincronizar\nErro - " + code);
		}
	}

	private void abrirProgress(final String text) {
		if (!isShowing) {
			// Makes the open/close pair idempotent: a second abrirProgress while a dialog is open
			// does nothing, and fecharProgress dismisses only if a dialog was opened; failures in
			// either are logged, not thrown.
			isShowing = true;
			try {
				dialog = new MaterialDialog.Builder(eActivity)
                        .content(text)
                        .progress(true, 0).widgetColorRes(R.color.colorAccent)
						.canceledOnTouchOutside(false)
                        .build();
                dialog.show();
			} catch (Throwable e) {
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
			} catch (Throwable e) {
				UtilLog.LOGE(TAG, e.getMessage(), e);
			}
		}
	}

	public interface SyncCallback {
		public void callback();
	}

}
