/*
 * Downloads exercises through ExercisesTransaction while a modal progress dialog is shown.
 * onPreExecute opens the dialog. doInBackground returns "NET" for an unavailable server, "IOE" or
 * "JNE" for exceptions, or the transaction's own status string. onPostExecute closes the dialog
 * and clears the PrefTrainer.ISUPDATING flag. On "OK" it then shows a toast and calls
 * DoUpdateCallBack.back; every other code shows an alert. The dialog helpers share isShowing, so
 * the dialog is opened and closed at most once per task.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.prefs.PrefTrainer;
import br.com.ixbevik.mobitrainer.transactions.ExercisesTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.json.JSONException;

/**
 * Classe responsável por atualizar os exercícios.
 */
public class DoUpdateExercises extends AsyncTask<Void, Void, String> {

	private static final String TAG = "DoUpdateExercises";

	private Activity activity;

	MaterialDialog dialog;

	private boolean isShowing = false;

	private User user;

	private DoUpdateCallBack call;

	/**
	 * Created in the constructor from the activity; onPostExecute uses it to reset the update
	 * flag.
	 */
	private SharedUtils shared;

	/**
	 * Construtor comum.
	 * 
	 * @param activity
	 * @param user
	 */
	public DoUpdateExercises(Activity activity, User user, DoUpdateCallBack call) {
		this.activity = activity;
		this.user = user;
		this.shared = new SharedUtils(activity);
		this.call = call;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.abrirProgress("Atualizando os exercícios...");
	}

	@Override
	protected String doInBackground(Void... params) {
		if (!AndroidUtils.isServerOK()) {
			return "NET";
		}

		try {
			ExercisesTransaction exercisesT = new ExercisesTransaction(activity, user);
			String result = exercisesT.getExercises();

			if (!result.equals("OK")) {
				return result;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return "IOE";
		} catch (JSONException e1) {
			e1.printStackTrace();
			return "JNE";
		}

		return "OK";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		this.fecharProgress();
		// Reset for every result, so a failed download does not leave the flag set.
		shared.saveBooleanToShared(PrefTrainer.ISUPDATING, false);

		if (result.equals("OK")) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Exercícios atualizados", Toast.LENGTH_SHORT).show();
				}
			});

			call.back();
		} else if (result.equals("empty")) {
			AndroidUtils.alertDialog(activity, "Falha ao sincronizar." + "\nTente novamente mais tarde.");
		} else if (result.equals("NET")) {
			AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
		} else {
			// For example, a thrown IOException arrives here as "IOE" and shows "Falha ao
			// sincronizar." followed on a new line by "Erro - IOE".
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
		// A second open is skipped. isShowing is set before building, so a build failure still
		// leaves it true, and fecharProgress relies on its null check.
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
