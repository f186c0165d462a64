/*
 * Uploads every locally stored history entry not yet synced, then downloads history from the
 * server, behind a progress dialog. The user is loaded on the UI thread in onPreExecute from the
 * "AdminId" preference and then read by doInBackground. Each upload and the download return a
 * status string, and the first one other than "OK" stops the run. On failure the alerts tell the
 * user the data was saved and will be sent automatically; on success the SyncTask.SyncCallback is
 * invoked.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.HistoryTransaction;
import br.com.ixbevik.mobitrainer.transactions.SyncTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class SyncAllHistoryTask extends AsyncTask<Void, Void, String> {
	
	private final static String TAG = "SyncAllTask";

	private Activity eActivity;
	private MaterialDialog dialog;
	private boolean isShowing = false;
	private SyncTask.SyncCallback call;
	/**
	 * Loaded in onPreExecute and passed to every transaction in doInBackground.
	 */
	private User user;
	
	public SyncAllHistoryTask(Activity activity, SyncTask.SyncCallback call) {
		eActivity = activity;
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

		if (!AndroidUtils.isServerOK()) {
			return "NET";
		}

		try {
			
			TableHistory tbHistory = new TableHistory(eActivity);
			List<History> items = tbHistory.getAllNotSyncHistory();
			// With no pending entries the loop is skipped and only the download runs.
			if (items.size() > 0) {
				for (History history : items) {
					SyncTransaction sync = new SyncTransaction(user, history, eActivity);
					String result = sync.sendHistory();
					// The first failed upload ends the task, so later entries stay unsent and the
					// download is skipped.
					if(!result.equals("OK")) {
						return result;
					}
				}
			}
			
			// Runs only after every pending upload returned "OK".
			HistoryTransaction transaction = new HistoryTransaction(eActivity, user);
			String result = transaction.getHistory();
			if(!result.equals("OK")) {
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
		
		if (result.equals("OK")) {
			call.callback();
		} else if (result.equals("empty")) {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao sincronizar.\nOs dados foram salvos e serão enviados automaticamente.");
		} else if (result.equals("NET")) {
			AndroidUtils.alertDialog(eActivity,
					"Verifique a sua conexão com a internet.\nOs dados foram salvos e serão enviados automaticamente.");
		} else {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao sincronizar\nErro - " + result + "\nOs dados foram salvos e serão enviados automaticamente");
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
