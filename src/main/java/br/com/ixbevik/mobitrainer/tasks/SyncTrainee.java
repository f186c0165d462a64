/*
 * Adds, updates or deletes a Trainee on the server on a background thread, chosen by the action
 * constant passed to the constructor, with a progress dialog whose text matches the action.
 * onPreExecute loads the User whose ID is stored under "AdminId". doInBackground gives that user
 * and the Trainee to TraineeTransaction. onPostExecute dismisses the dialog, then either calls
 * back on "OK" or shows an alert keyed on the returned code.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.TraineeTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

public class SyncTrainee extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SyncTrainee";
	private Trainee trainee;
	private User user;
	private Activity eActivity;
	private boolean isShowing = false;
	private SyncCallback call;
	/**
	 * Must be ACTION_ADD, ACTION_UPD or ACTION_DEL; with any other value no dialog opens and
	 * doInBackground returns "", which reaches the generic alert as "Erro - " with nothing after
	 * it.
	 */
	private int mAction;
	public static final int ACTION_ADD = 11;
	public static final int ACTION_UPD = 22;
	public static final int ACTION_DEL = 33;
	private MaterialDialog dialog;

	public SyncTrainee(Activity activity, Trainee t, int a,
			SyncCallback callback) {
		this.eActivity = activity;
		this.trainee = t;
		this.call = callback;
		this.mAction = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mAction == ACTION_ADD)
			abrirProgress("Adicionando...");

		if (mAction == ACTION_UPD)
			abrirProgress("Atualizando...");

		if (mAction == ACTION_DEL)
			abrirProgress("Removendo...");

		SharedUtils shared = new SharedUtils(this.eActivity);
		// Parsed from a stored string with "0" as the default; non-numeric text throws
		// NumberFormatException on the UI thread.
		int userId = Integer.valueOf(shared.getStringFromShared("AdminId", "0"));
		// Set here because AsyncTask calls onPreExecute before doInBackground, and the transaction
		// built there needs this user.
		user = new TableUser(this.eActivity).getUser(userId);
	}

	@Override
	protected String doInBackground(Void... params) {
		String text = "";
		TraineeTransaction pt = new TraineeTransaction(user, trainee, eActivity);

		if (mAction == ACTION_ADD)
			text = pt.addTrainee();

		if (mAction == ACTION_UPD)
			text = pt.updTrainee();

		if (mAction == ACTION_DEL)
			text = pt.delTrainee();

		return text;
	}

	@Override
	protected void onPostExecute(String code) {
		super.onPostExecute(code);
		fecharProgress();

		// Codes are compared as exact strings: "OK" runs the callback; "empty", "NET", "805",
		// "613" and "617" map to fixed messages; every other value, e.g. "900", falls through to
		// the generic alert ending in "Erro - 900".
		if (code.equals("OK")) {
			call.callback();
		} else if (code.equals("empty")) {
			AndroidUtils
					.alertDialog(
							eActivity,
							"Desculpe, ocorreu um erro inesperado.\nTente novamente mais tarde.");
		} else if (code.equals("NET")) {
			AndroidUtils.alertDialog(eActivity,
					"Verifique a sua conexão com a internet.");
		} else if (code.equals("805")) {
			AndroidUtils.alertDialog(eActivity, "Este -mail já está em uso.");
		} else if (code.equals("613")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Você não tem permissão para executar essa ação");
		} else if (code.equals("613")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Você não tem permissão para executar essa ação");
		} else if (code.equals("617")) {
			AndroidUtils
					.alertDialog(
							eActivity,
							"Você excedeu a quantidade de alunos do seu plano.\nAcesse www.treino-app.example para mais informações.");
		} else {
			AndroidUtils.alertDialog(eActivity,
					"Desculpe, ocorreu um erro inesperado\nErro - " + code);
		}
	}

	private void abrirProgress(final String text) {
		if (!isShowing) {
			// At most one dialog is opened per task, and the flag is set before building, so
			// fecharProgress still dismisses the dialog when show() throws after build();
			// exceptions are only logged.
			isShowing = true;
			try {

				dialog = new MaterialDialog.Builder(eActivity).content(text)
						.progress(true, 0).widgetColorRes(R.color.colorAccent)
						.canceledOnTouchOutside(false).build();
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
