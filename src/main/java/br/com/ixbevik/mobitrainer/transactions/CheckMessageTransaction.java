/*
 * Synchronizes chat messages between the device and the server through operations that each open
 * their own HTTP client and post the user's api key. checkMessage reads the unread total from the
 * server. getMessages downloads pending messages into TableMessage and returns their server ids;
 * confirMessages then reports those ids back and marks them confirmed locally, so the two are
 * called in that order. sendMessages uploads every locally queued message, and sendMessage uploads
 * a single one and stores a local copy. For trainer and master trainer users, received messages
 * also update the sending trainee's unread count and last message date, and sendMessage updates
 * the recipient trainee's last message date.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.objects.Message;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMessageTransaction {

	private User user;
	private Activity activity;
	private static final String TAG = "CheckMessageTransaction";
	/**
	 * Holds the last total read by checkMessage. It starts at 0 and is written only there.
	 */
	private int totalUnread = 0;

	public CheckMessageTransaction(Activity act, User user) {

		this.activity = act;
		this.user = user;
		this.totalUnread = 0;
	}

	/**
	 * Returns the server's unread total, or 0 when the reply is null, has no entity, or reports an
	 * error. A 0 result therefore does not distinguish "nothing unread" from a failure.
	 */
	public int checkMessage() throws IOException, JSONException{
		HttpClient client = new DefaultHttpClient();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);

		String URLPOST = "https://api.fitapp.example/api/message/unread";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		HttpPost httppost = new HttpPost(URLPOST);
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse resp = client.execute(httppost);
		if (resp != null) {
			if (resp.getEntity() != null) {
				String result = EntityUtils.toString(resp.getEntity());
				UtilLog.LOGD(TAG, "===============================");
				UtilLog.LOGD(TAG, "response:" + result);
				UtilLog.LOGD(TAG, "===============================");

				JSONObject json = new JSONObject(result);

				boolean error = (1 == json.optInt("response_error"));

				if (error) {
					Log.e(TAG,"errorCode: " + json.optString("response_error_code") );
					return 0;
				}

				// optInt yields 0 when total is absent.
				totalUnread = json.optInt("total");

			} else {
				return 0;
			}

		} else {
			return 0;
		}
		return this.totalUnread;

	}


	/**
	 * Returns the server ids of the stored messages for confirMessages, or null on a server error
	 * or a null response. An empty list means nothing was pending.
	 */
	public List<Integer> getMessages() throws IOException, JSONException{
		
		List<Integer> toConfirmMessages = new ArrayList<Integer>();

		HttpClient client = new DefaultHttpClient();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);

		String URLPOST = "https://api.fitapp.example/api/message";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		HttpPost httppost = new HttpPost(URLPOST);
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		// The same message endpoint serves both directions: method GET asks for pending messages,
		// while the send methods below post with SET.
		nameValuePairs.add(new BasicNameValuePair("method", "GET"));

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse resp = client.execute(httppost);
		if (resp != null) {

				String result = EntityUtils.toString(resp.getEntity());

				JSONObject json = new JSONObject(result);

				boolean error = (1 == json.optInt("response_error"));

				if (error) {
					Log.e(TAG,"errorCode: " + json.optString("response_error_code"));
					return null;
				}

				TableMessage dbm = new TableMessage(activity);
				JSONArray messages = json.optJSONArray("message");

				TableMessage dbTraineeMessages = new TableMessage(activity);
				TableTrainee dbTrainee = new TableTrainee(activity);
				
				for (int i = 0; i < messages.length(); i++) {
					JSONObject m = messages.getJSONObject(i);
					Message msg = new Message();
					// id and sender_id arrive as strings and are parsed with Integer.valueOf. A
					// non-numeric value throws NumberFormatException out of the loop after the
					// earlier messages were already stored.
					int msgServerid = Integer.valueOf(m.optString("id"));
					msg.setMessageServerid(msgServerid);
					msg.setSender_id(Integer.valueOf(m.optString("sender_id")));
					// The recipient is set to the current user's server id for every downloaded
					// message.
					msg.setRecipient_id(user.getServerid());
					msg.setCreated(m.optString("created"));
					msg.setText(m.optString("text").trim());
					// Each message is stored unread and unconfirmed; confirMessages later sets the
					// confirmed flag.
					msg.setConfirmed(0);
					msg.setRead(0);

					dbm.addMessage(msg, true);

				
					toConfirmMessages.add(msgServerid);

				
					// For trainer levels the sender of a received message is the trainee, whose
					// row holds the message counters.
					if( (user.getLevel() == Config.USER_LEVEL_TRAINER) || (user.getLevel() == Config.USER_LEVEL_MASTERTRAINER) ){
						//atualizando dados do aluno (msg lidas e msg last date)
						int totalUnread = dbTraineeMessages.getTotalUnreadBySender(user.getServerid(), Integer.valueOf(m.optString("sender_id")));
						// The totalUnread declared just above is a local that shadows the field,
						// so this loop never changes what checkMessage returned. It is read after
						// this message's row was added.
						Trainee t = new Trainee();
						t.setTraineeId(Integer.valueOf(m.optString("sender_id")));// na msg do server o sender é o aluno fazendo send e o recipient é o admin
						t.setUnreadMessages(totalUnread);
						// The last message date is the device's current date, not the created
						// value from the server.
						t.setLastMessageDate(AndroidUtils.getCurrentDate());	
						
						dbTrainee.updateTraineeMessageUnreadCount(t);
						dbTrainee.updateTraineeMessageLastDate(t);
					}

				}

									
				UtilLog.LOGD(TAG, "Precisa confirmar " + toConfirmMessages.size() + " mensagens");	
				return toConfirmMessages;	
			
		}
		else{
			return null;
		}

	}

	/**
	 * Joins the positive ids with commas (for example, [12, 0, 15] gives "12,15"), posts them, and
	 * returns the server's confirmed count, or 0 on an error or a null reply. The list must not be
	 * null. An empty or all-nonpositive list sends an empty ids value.
	 */
	public int confirMessages(List<Integer> toConfirmMessages) throws IOException, JSONException{

		int totalConfirmed = 0;
		String ids = "";
		boolean first = true;
		
		for (Integer id : toConfirmMessages) {
			UtilLog.LOGD(TAG, "Confirm ID: " + id);
			if (id > 0) {
				if (first) {
					ids = String.valueOf(id);
					first = false;
				} else {
					ids += ("," + id);
				}
			}			
		}
		UtilLog.LOGD(TAG, "Mensagens para confirmar: " + ids);
		
		// preparando para enviar confirmações
		HttpClient client = new DefaultHttpClient();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);

		String URLPOST = "https://api.fitapp.example/api/message/confirm";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		HttpPost httppost = new HttpPost(URLPOST);
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("ids", ids));

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse resp = client.execute(httppost);
		if (resp != null) {

			String result = EntityUtils.toString(resp.getEntity());

			JSONObject json = new JSONObject(result);

			boolean error = (1 == json.optInt("response_error"));

			if (error) {
				Log.e(TAG,"errorCode: " + json.optString("response_error_code") );
				return 0;
			}

			totalConfirmed = json.optInt("confirmed");
			UtilLog.LOGD(TAG, "Mensagens confirmadas = " + totalConfirmed);
			UtilLog.LOGD(TAG, "Deveria confirmar = " + toConfirmMessages.size());

			// Any positive count marks every id of the input list as confirmed locally; the count
			// is not compared with the list size.
			if (totalConfirmed > 0) {
				TableMessage dbm = new TableMessage(activity);
				for (Integer id : toConfirmMessages) {
					dbm.setMessageGetConfirmed(id,1);
				}
			}
		
			

		} else {
			return 0;
		}

		return totalConfirmed;

		
	}
	
	//TODO falta confirmar as msgs enviadas
	//por enquanto se foram ok então estão updadas
	public boolean sendMessages() throws IOException, JSONException{

		// Uploads each queued message in turn and returns true only if every post succeeds. The
		// first error or null reply returns false, leaving earlier messages already marked as sent
		// and the rest still queued. The queue is selected by the AdminId preference, which
		// defaults to "0".
		SharedUtils shared = new SharedUtils(activity);
		TableMessage dbm = new TableMessage(activity);
		List<Message> messages = dbm.getMessagesToSend(shared.getStringFromShared("AdminId", "0"));
		int totalSend = messages.size();
		UtilLog.LOGD(TAG, "Messagens to send: " + totalSend);
		
		int count = 1;
		for (Message message : messages) {

			HttpClient client = new DefaultHttpClient();
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
			HttpConnectionParams.setSoTimeout(client.getParams(), 60000);

			String URLPOST = "https://api.fitapp.example/api/message";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			HttpPost httppost = new HttpPost(URLPOST);
			nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
			nameValuePairs.add(new BasicNameValuePair("method", "SET"));
			
			nameValuePairs.add(new BasicNameValuePair("message", message.getText().trim()));
			
			// The level is read from the Level preference here, not from user. For trainer levels
			// the recipient id is sent as user_id; otherwise no recipient field is posted.
			if(shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER || shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER)
				nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(message.getRecipient_id())));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			HttpResponse resp = client.execute(httppost);
			if (resp != null) {

					String result = EntityUtils.toString(resp.getEntity());

					JSONObject json = new JSONObject(result);

					boolean error = (1 == json.optInt("response_error"));

					if (error) {
						Log.e(TAG,"errorCode: " + json.optString("response_error_code"));
						return false;
					}

					// optString gives an empty date when the server omits it, and that empty value
					// is what gets stored.
					String date = json.optString("date");
					
					// atualiza a mensagem na base de dados
					dbm.setMessageSentConfirmed(message.getId(), 1);
					dbm.updadeMessageDateFromServer(message.getId(), date);
					UtilLog.LOGD(TAG, "sent message["+count+"] / ["+totalSend+"]" );
					count++;

			} else {
				Log.e(TAG, "HttpResponse resp == NULL");
				return false;
			}
		}
		return true;
	}


	/**
	 * Posts one message and, on success, inserts a new local copy instead of updating m. Returns
	 * false on a server error, a null reply, or when the insert yields an id of 0 or less.
	 */
	public boolean sendMessage(Message m) throws IOException, JSONException {

		TableMessage dbm = new TableMessage(activity);
		SharedUtils shared = new SharedUtils(activity);

		UtilLog.LOGD(TAG, "Send msg --------------" );

		UtilLog.LOGD(TAG, "method : SET" );

		UtilLog.LOGD(TAG, "message : "+ m.getText().trim());

		HttpClient client = new DefaultHttpClient();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);

		String URLPOST = "https://api.fitapp.example/api/message";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		HttpPost httppost = new HttpPost(URLPOST);
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "SET"));
		
		nameValuePairs.add(new BasicNameValuePair("message", m.getText().trim()));
		
		if(shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER || shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER)
			nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(m.getRecipient_id())));

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

		HttpResponse resp = client.execute(httppost);
		if (resp != null) {

			String result = EntityUtils.toString(resp.getEntity());

			JSONObject json = new JSONObject(result);

			boolean error = (1 == json.optInt("response_error"));

			if (error) {
				Log.e(TAG,"errorCode: " + json.optString("response_error_code"));
				return false;
			}

			String date = json.optString("date");

			
			// The copy uses the server's date as its created time and is stored already marked
			// read and confirmed, with status 11.
			Message dbmsg = new Message();
			dbmsg.setSender_id(m.getSender_id());
			dbmsg.setRecipient_id(m.getRecipient_id());
			dbmsg.setText(m.getText().trim());
			dbmsg.setCreated(date);
			dbmsg.setRead(1);
			dbmsg.setConfirmed(1);
			dbmsg.setStatus(11);
			UtilLog.LOGD(TAG, "Message Status : " + dbmsg.getStatus());
			long msg_id = dbm.addMessage(dbmsg, false);
			if (msg_id > 0) {
								
				// atualizando ultima msg do aluno
				if (user.getLevel() == Config.USER_LEVEL_TRAINER || user.getLevel() == Config.USER_LEVEL_MASTERTRAINER) {
					// For trainer levels the recipient is a trainee, whose last message date is
					// set to the device's current date; unread counts are left unchanged.
					Trainee t = new Trainee();
					t.setTraineeId(m.getRecipient_id());
					t.setLastMessageDate(AndroidUtils.getCurrentDate());
					
					TableTrainee dbTrainee = new TableTrainee(activity);
					dbTrainee.updateTraineeMessageLastDate(t);
					
				}
				
				return true;
			} else {
				return false;
			}

		} else {
			Log.e(TAG,"HttpResponse resp == NULL");
			return false;
		}

	}
	

	
	
	
}
