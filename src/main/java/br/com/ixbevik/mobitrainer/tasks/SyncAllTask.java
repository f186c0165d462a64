/*
 * Performs a full refresh: it pushes unsynced history to the server, deletes the local history,
 * training, exercise and design tables, and then downloads history and the current trainings. The
 * upload loop returns on its first failure, so the tables are wiped only after every pending entry
 * has been sent. The user comes from the "AdminId" preference, read in onPreExecute on the UI
 * thread, and the final status string is mapped in onPostExecute to the shared
 * SyncTask.SyncCallback or to an alert.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.HistoryTransaction;
import br.com.ixbevik.mobitrainer.transactions.SyncTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainingsTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class SyncAllTask extends AsyncTask<Void, Void, String> {
	
	private final static String TAG = "SyncAllTask";

	private Activity eActivity;
	private MaterialDialog dialog;
	private boolean isShowing = false;
	private SyncTask.SyncCallback call;
	/**
	 * Loaded in onPreExecute and passed to the upload and download transactions.
	 */
	private User user;

	public SyncAllTask(Activity activity, SyncTask.SyncCallback call) {
		eActivity = activity;
		this.call = call;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		abrirProgress("Atualizando...");

		SharedUtils shared = new SharedUtils(eActivity);
		TableUser tableUser = new TableUser(eActivity);
		// Falls back to "0" when no id is stored; a non-numeric stored value would make
		// Integer.valueOf throw NumberFormatException.
		user = tableUser.getUser(Integer.valueOf(shared.getStringFromShared(
				"AdminId", "0")));
	}

	@Override
	protected String doInBackground(Void... params) {

		if (!AndroidUtils.isServerOK()) {
			return "NET";
		}

		TableHistory tbHistory = new TableHistory(eActivity);
		List<History> items = tbHistory.getAllNotSyncHistory();
		// With no pending entries the upload loop is skipped and the wipe follows directly.
		if (items.size() > 0) {

			for (History history : items) {

				SyncTransaction sync = new SyncTransaction(user, history,
						eActivity);

				String result = sync.sendHistory();

				// Returning here skips the deletes below, so unsent history is kept locally.
				if (!result.equals("OK")) {
					return result;
				}
			}
		}

		// Reached only after all uploads succeeded. From this point a failing download leaves
		// these tables empty until a later run refills them.
		tbHistory.deleteAllHistory();

		TableTraining tableTraining = new TableTraining(eActivity);
		tableTraining.deleteAllTraining();

		TableExercise tbExercise = new TableExercise(eActivity);
		tbExercise.deleteAllExercise();
		
		TableDesign tbDesign = new TableDesign(eActivity);
		tbDesign.deleteAllDesign();
		
		HistoryTransaction historyTransaction = new HistoryTransaction(eActivity, user);

		// Only the two download calls sit inside this try, so "IOE" and "JNE" can come only from
		// them.
		try {
			String result = historyTransaction.getHistory();
			// The history download must return "OK" before the trainings are requested.
			if (!result.equals("OK")) {
				return result;
			}

			// false (isHistory): the current trainings, not the history ones.
			TrainingsTransaction trainingsTransaction = new TrainingsTransaction(eActivity, user, false);
			result = trainingsTransaction.getTrainings();
			if (!result.equals("OK")) {
				return result;
			}

			return "OK";

		} catch (IOException e) {
			e.printStackTrace();
			return "IOE";
		} catch (JSONException e) {
			e.printStackTrace();
			return "JNE";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		fecharProgress();

		// "NET" gets its own connection message; every other non-OK string, including "IOE" and
		// "JNE", is shown after "Erro - ".
		if (result.equals("OK")) {
			call.callback();
		} else if (result.equals("empty")) {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao atualizar.\nTente novamente mais tarde.");
		} else if (result.equals("NET")) {
			AndroidUtils.alertDialog(eActivity,
					"Verifique a sua conexão com a internet.");
		} else {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao atualizar\nErro - " + result);
		}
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
