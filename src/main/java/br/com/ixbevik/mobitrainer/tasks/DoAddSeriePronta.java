/*
 * Adds the série pronta named by seriePublickey to the trainee given by traineeEmail, using
 * AddSerieprontaTransaction while a modal progress dialog is shown. onPreExecute opens the dialog,
 * and doInBackground returns "NET" or the transaction's status string. onPostExecute closes the
 * dialog and clears the PrefTrainer.ISUPDATING flag. On "OK" it then shows a toast and calls
 * DoUpdateCallBack.back; any other result shows an alert. abrirProgress and fecharProgress share
 * the isShowing flag, so the dialog is opened and closed at most once per task.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.prefs.PrefTrainer;
import br.com.ixbevik.mobitrainer.transactions.AddSerieprontaTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Classe responsável por adicionar uma série pronta ao aluno.
 */
public class DoAddSeriePronta extends AsyncTask<Void, Void, String> {

	private static final String TAG = "DoAddSeriePronta";

	private Activity activity;

	private MaterialDialog dialog;

	/**
	 * Set before the dialog is built, so it stays true even if building or showing throws;
	 * fecharProgress then relies on its null check.
	 */
	private boolean isShowing = false;

	private User user;

	private DoUpdateCallBack call;

	private SharedUtils shared;

	private String seriePublickey;

	private String traineeEmail;

	/**
	 * Construtor comum.
	 * 
	 * @param activity
	 * @param user
	 */
	public DoAddSeriePronta(Activity activity, User user, String seriePublickey, String traineeEmail,
			DoUpdateCallBack call) {
		this.activity = activity;
		this.user = user;
		this.shared = new SharedUtils(activity);
		this.seriePublickey = seriePublickey;
		this.traineeEmail = traineeEmail;
		this.call = call;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.abrirProgress("Adicionando série pronta...");
	}

	@Override
	protected String doInBackground(Void... params) {
		// Checked before the transaction is built, so no request is attempted when this fails.
		if (!AndroidUtils.isServerOK()) {
			return "NET";
		}

		AddSerieprontaTransaction addT = new AddSerieprontaTransaction(activity, user, seriePublickey, traineeEmail);
		String result = addT.add();

		if (!result.equals("OK")) {
			return result;
		}

		return "OK";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		this.fecharProgress();
		// Cleared whatever the result is, success or failure.
		shared.saveBooleanToShared(PrefTrainer.ISUPDATING, false);

		if (result.equals("OK")) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Séries atualizadas", Toast.LENGTH_SHORT).show();
				}
			});

			call.back();
		} else if (result.equals("empty")) {
			AndroidUtils.alertDialog(activity, "Falha ao sincronizar." + "\nTente novamente mais tarde.");
		} else if (result.equals("NET")) {
			AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
		} else {
			AndroidUtils.alertDialog(activity, "Falha ao sincronizar." + "\nErro - " + result);
		}

	}

	/**
	 * Mostra a caixa de dialogo.
	 * 
	 * @param mensagem
	 *            Mensagem a ser exibida.
	 */
	private void abrirProgress(String mensagem) {
		if (!isShowing) {
			isShowing = true;

			try {
				dialog = new MaterialDialog.Builder(activity).content(mensagem).progress(true, 0)
						.widgetColorRes(R.color.colorAccent).canceledOnTouchOutside(false).build();
				dialog.show();
			} catch (Throwable e) {
				UtilLog.LOGE(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Oculta a caixa de mensagem.
	 */
	private void fecharProgress() {
		if (isShowing) {
			isShowing = false;
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Throwable e) {
				UtilLog.LOGE(TAG, e.getMessage(), e);
			}
		}
	}

	public interface DoUpdateCallBack {
		void back();
	}
}
