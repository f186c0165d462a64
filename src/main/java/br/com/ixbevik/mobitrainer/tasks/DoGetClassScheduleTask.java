/*
 * Refreshes the class schedule through ClassScheduleTransaction while a modal progress dialog is
 * shown. DoGetClassScheduleCallBack.back is called only when the result is "OK". doInBackground
 * returns "NET" for an unavailable server, "IOE" or "JNE" for exceptions, or the transaction's own
 * non-"OK" string. onPostExecute closes the dialog for any result but shows no message on failure.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.ClassScheduleTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.json.JSONException;

/**
 * Classe responsável por atualizar a lista de aulas.
 */
public class DoGetClassScheduleTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "DoGetClassScheduleTask";

	private Activity activity;

	MaterialDialog dialog;

	/**
	 * Guards the dialog, so a second abrirProgress call is ignored and fecharProgress dismisses
	 * only after an open. It turns true before the build, so a failed build still leaves it true.
	 */
	private boolean isShowing = false;

	private User user;

	private DoGetClassScheduleCallBack call;

	private SharedUtils shared;

	/**
	 * Construtor comum.
	 * 
	 * @param activity
	 * @param user
	 */
	public DoGetClassScheduleTask(Activity activity, User user, DoGetClassScheduleCallBack call) {
		this.activity = activity;
		this.user = user;
		this.shared = new SharedUtils(activity);
		this.call = call;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.abrirProgress("Atualizando lista de aulas...");
	}

	@Override
	protected String doInBackground(Void... params) {
		if (!AndroidUtils.isServerOK()) {
			return "NET";
		}

		try {
			ClassScheduleTransaction trans = new ClassScheduleTransaction(activity, user);
			String result = trans.getClassSchedule();

			// Any string other than "OK" is passed unchanged to onPostExecute, where it only
			// closes the dialog.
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

		if (result.equals("OK")) {
			call.back();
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
		// Dialog errors are logged rather than thrown, so a failing dismiss does not stop
		// onPostExecute from reaching the callback.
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

	public interface DoGetClassScheduleCallBack {
		void back();
	}
}
