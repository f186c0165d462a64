/*
 * Runs one add, update, delete, disable or enable operation for a Serie on a background thread,
 * chosen by the action constant given to the constructor, and shows a progress dialog while it
 * runs. onPreExecute opens the dialog and loads the User whose ID is stored under "AdminId".
 * doInBackground passes that user, the Serie and the extra trainee ID to SerieTransaction.
 * onPostExecute closes the dialog, then either invokes the callback or shows an alert for the
 * returned code.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Serie;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.SerieTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

public class SyncSerie extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SyncSerie";
	private Serie serie;
	private int extraTraineeID;
	private User user;
	private Activity eActivity;
	/**
	 * Records whether abrirProgress opened a dialog, so a second open is ignored and
	 * fecharProgress dismisses only once.
	 */
	private boolean isShowing = false;
	private SyncCallback call;
	/**
	 * Expected to be one of the five ACTION_ constants; any other value opens no dialog and leaves
	 * the status as "", which onPostExecute reports through the generic error alert with nothing
	 * after "Erro - ".
	 */
	private int mAction;
	public static final int ACTION_ADD = 11;
	public static final int ACTION_UPD = 22;
	public static final int ACTION_DEL = 33;
	public static final int ACTION_DES = 44;
	public static final int ACTION_ENA = 55;
	MaterialDialog dialog;

	public SyncSerie(Activity activity, Serie s, int ext, int action,
			SyncCallback c) {
		this.eActivity = activity;
		this.serie = s;
		this.extraTraineeID = ext;
		this.call = c;
		this.mAction = action;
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

		if (mAction == ACTION_DES)
			abrirProgress("Desabilitando...");

		if (mAction == ACTION_ENA)
			abrirProgress("Habilitando...");

		SharedUtils shared = new SharedUtils(this.eActivity);
		// The stored ID is a string that is parsed here, with "0" as the default when nothing is
		// stored; a non-numeric stored value throws NumberFormatException on the UI thread.
		int userId = Integer.valueOf(shared.getStringFromShared("AdminId", "0"));
		// Loaded on the UI thread and read later in doInBackground; AsyncTask always runs
		// onPreExecute first, so the user is set before the transaction is built.
		user = new TableUser(this.eActivity).getUser(userId);
	}

	@Override
	protected String doInBackground(Void... params) {
		String status = "";
		SerieTransaction pt = new SerieTransaction(user, serie, extraTraineeID,
				eActivity);

		if (mAction == ACTION_ADD)
			status = pt.addSerie();

		if (mAction == ACTION_UPD)
			status = pt.updSerie();

		if (mAction == ACTION_DEL)
			status = pt.delSerie();

		// Disable and enable use the same transaction call and differ only in the flag string: "0"
		// for ACTION_DES and "1" for ACTION_ENA.
		if (mAction == ACTION_DES)
			status = pt.enableDisableSerie("0");

		if (mAction == ACTION_ENA)
			status = pt.enableDisableSerie("1");

		return status;
	}

	@Override
	protected void onPostExecute(String code) {
		super.onPostExecute(code);
		fecharProgress();

		// Only the exact string "OK" counts as success and runs the callback; "empty", "NET" and
		// the two numeric codes get fixed messages, and any other code is appended to the generic
		// alert, e.g. "900" gives "...Erro - 900".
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
		} else if (code.equals("613")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Você não tem permissão para executar essa ação");
		} else if (code.equals("616")) {
			AndroidUtils.alertDialog(eActivity,
					"Endereço de e-mail não cadastrado no sistema");
		} else {
			AndroidUtils.alertDialog(eActivity,
					"Desculpe, ocorreu um erro inesperado\nErro - " + code);
		}
	}

	private void abrirProgress(final String text) {
		if (!isShowing) {
			// The flag is set before the dialog is built, so if show() throws after build()
			// succeeds, fecharProgress still dismisses that dialog; exceptions are logged and not
			// rethrown, so the task carries on.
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
