/*
 * Checks the chat server in the background for a count from CheckMessageTransaction. When the
 * count is above zero, it also fetches a list of message ids and confirms them in one call. The
 * count is kept in totalUnread between doInBackground and onPostExecute, which reports it to the
 * caller's CheckMessageCallback on the UI thread.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.CheckMessageTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Classe responsável por obter informações sobre as mensagens do chat.
 */
public class CheckMessageTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "CheckMessageTask";

	private Activity activity;

	private User user;

	/**
	 * Written on the background thread and read only after doInBackground returns; it stays 0
	 * unless checkMessage succeeds.
	 */
	private int totalUnread = 0;

	private CheckMessageCallback call;

	/**
	 * Construtor comum.
	 * 
	 * @param activity
	 * @param user
	 * @param call
	 */
	public CheckMessageTask(Activity activity, User user, CheckMessageCallback call) {
		this.activity = activity;
		this.user = user;
		this.call = call;
	}

	@Override
	protected String doInBackground(Void... params) {
		CheckMessageTransaction messageT = new CheckMessageTransaction(activity, user);
		// Stays "NET" when the server check fails; the catch blocks replace it with "JNE" or
		// "IOE".
		String result = "NET";
		if (AndroidUtils.isServerOK()) {
			try {
				this.totalUnread = messageT.checkMessage();
				UtilLog.LOGD(TAG, "totalunread: " + this.totalUnread);

				if (totalUnread > 0) {
					UtilLog.LOGD(TAG, "Baixa as mensagens se > 0");
					List<Integer> listMsgs = messageT.getMessages();

					UtilLog.LOGD(TAG, "Confirma as mensagens se > 0");
					// Confirmation is skipped for an empty list, even when the count was positive.
					if (listMsgs.size() > 0) {
						messageT.confirMessages(listMsgs);
					}
				}

				result = "OK";
			} catch (JSONException jsone) {
				result = "JNE";
				jsone.printStackTrace();
			} catch (IOException ioe) {
				result = "IOE";
				ioe.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// "JNE" and "IOE" match neither branch, so no callback is made for them.
		if (result.equals("OK")) {
			call.callback(totalUnread, true);
		} else if (result.equals("NET")) {
			call.callback(0, false);
		}
	}

	public interface CheckMessageCallback {
		void callback(int total, boolean conn);
	}
}
