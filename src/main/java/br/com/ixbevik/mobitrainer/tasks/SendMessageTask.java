/*
 * Sends one chat message through CheckMessageTransaction off the UI thread and passes a result
 * string to SendMessageCallback on the UI thread, with no dialog of its own. The result is OK or
 * ERROR from sendMessage's boolean, JNE or IOE from its exceptions, or NET when
 * AndroidUtils.isServerOK() is false.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.objects.Message;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.CheckMessageTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.IOException;

import org.json.JSONException;

public class SendMessageTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SendMessageTask";

	private Activity activity;

	private User user;
	private Message msg;
	private SendMessageCallback call;

	public SendMessageTask(Activity activity, User user, Message msg, SendMessageCallback call) {
		this.activity = activity;
		this.user = user;
		this.msg = msg;
		this.call = call;
	}

	@Override
	protected String doInBackground(Void... params) {

		CheckMessageTransaction checkMessage = new CheckMessageTransaction(activity, user);

		if (AndroidUtils.isServerOK()) {
			try {
				UtilLog.LOGD(TAG, "Message Status : " + msg.getStatus());
				if(checkMessage.sendMessage(msg)){
					return "OK";
				} else {
					return "ERROR";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "JNE";
			} catch (IOException e) {
				e.printStackTrace();
				return "IOE";
			}

		} else {
			return "NET";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Every result, including failures, reaches the callback, so the caller decides what to
		// show.
		call.callback(result);
	}

	public interface SendMessageCallback{
		public void callback(String result);
	}
}
