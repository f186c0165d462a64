/*
 * Refreshes the chat setting and the locally stored chat update marker through two POSTs on one
 * client. First the ChatHas preference is reset to 0. Then the app config filtered to chat is
 * fetched and its chat_has is saved, after which the single local update row is loaded or created,
 * the update info is fetched, and its chat field is written back. IO and JSON failures propagate
 * to the caller; other outcomes are returned as "OK", "empty", "DER" or the server's error code.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ChatTransaction {

	private static final String TAG = "ChatTransaction";
	private User user;
	private Activity activity;
	private SharedUtils shared;

	public ChatTransaction(Activity act, User user) {

		this.activity = act;
		this.user = user;
		this.shared = new SharedUtils(activity);
	}

	public String getChat() throws IOException, JSONException{

		// The reset comes first, so any failure below leaves chat disabled rather than keeping the
		// previous value.
		shared.saveIntToShared("ChatHas", 0);

		HttpClient client = new DefaultHttpClient();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);

		HttpPost post = new HttpPost("https://api.fitapp.example/api/appconfig");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("filter", "chat"));
		// No charset is given, so the form is encoded with the library default rather than UTF-8.
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse resp = client.execute(post);

		if (resp != null) {
			String result = EntityUtils.toString(resp.getEntity());

			JSONObject json = new JSONObject(result);
			// optInt yields 0 for a missing response_error, so only a literal 1 stops here.
			boolean error = (1 == json.optInt("response_error"));

			if (error) {
				String errorCode = json.optString("response_error_code");
				Log.i(TAG,"errorCode: " + errorCode);
				return errorCode;
			}

			JSONObject jsonChat = json.optJSONObject("appconfig_chat");
			
			// chat_has must be an integer string. A missing key gives "" from optString, and
			// Integer.valueOf then throws NumberFormatException.
			shared.saveIntToShared("ChatHas", Integer.valueOf(jsonChat.optString("chat_has")));
			
			UtilLog.LOGD(TAG, "APP HAS CHAT? = " + jsonChat.optString("chat_has"));
			
			// verificando dados no local
			TableUpdate dbUpdate = new TableUpdate(activity);
			Update last_update = null;
			// Only the first row from getAllUpdate is used. When the table is empty, a fresh
			// Update is created for insertion.
			if (dbUpdate.getUpdateCount() > 0) {
				List<Update> uList = dbUpdate.getAllUpdate();
				last_update = uList.get(0);
			} else {
				last_update = new Update(true);
			}

			// verificando dados do servidor
			HttpPost post2 = new HttpPost("https://api.fitapp.example/api/update");
			// nameValuePairs is reused, so this request sends the apikey, the earlier filter pair
			// and this new one.
			nameValuePairs.add(new BasicNameValuePair("filter", "chat"));
			post2.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse resp2 = client.execute(post2);
			if (resp2 != null) {

				String result2 = EntityUtils.toString(resp2.getEntity());

				JSONObject json2 = new JSONObject(result2);

				// Unlike the first reply, this one is read with throwing getters, and the
				// response_update error flag is not consulted.
				JSONObject jsonUpdate = json2.getJSONObject("response_update");
				last_update.setChat(jsonUpdate.getString("chat"));

				// Counting again decides between updating the existing row and inserting the new
				// one built above.
				if (dbUpdate.getUpdateCount() > 0) {
					dbUpdate.updateUpdate(last_update);
				} else {
					dbUpdate.addUpdate(last_update);
				}
			} else {
				// "DER" is returned when the second response is null; ChatHas was already saved by
				// then.
				return "DER";
			}

		}
		else{
			return "empty";
		}

		return "OK";

	}

}
