/*
 * Uploads the user's profile to the sync service and, once the server accepts it, saves the same
 * Profile through TableProfile. sendProfile checks server availability, posts the API key with
 * name, birthday, height and weight, and reads response_error from the JSON reply. It returns the
 * server's error code, "OK", "empty" for a null response, "NET" when the server check fails, or
 * "UEE", "CPE", "IOE" or "JNE" for the caught exception types.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableProfile;
import br.com.ixbevik.mobitrainer.objects.Profile;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncProfileTransaction {
	private static final String TAG = "SyncProfileTrans";
	private HttpClient client;
	private User user;
	private Profile toSync;
	private Activity eActivity;

	public SyncProfileTransaction(final User eUser,
			final Profile eToSync, final Activity eActivity) {
		this.user = eUser;
		this.toSync = eToSync;
		this.eActivity = eActivity;
	}

	/**
	 * The local profile is written only on the success branch, so any failure leaves the local
	 * table unchanged.
	 */
	public String sendProfile() {
		String result = "none";
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			final HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			// The connection must open within 10 s, and each read may wait up to 60 s.
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				final HttpPost post = new HttpPost("https://service.example/api/sync/profile");
				nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
				// Only the first name is sent in the "name" field.
				nameValuePairs.add(new BasicNameValuePair("name", (toSync.getFirstName())));
				nameValuePairs.add(new BasicNameValuePair("birthday", (toSync.getBirthday())));
				// Gender is always sent as an empty string, whatever the profile holds.
				nameValuePairs.add(new BasicNameValuePair("gender", ""));
				nameValuePairs.add(new BasicNameValuePair("height", (toSync.getHeight())));
				nameValuePairs.add(new BasicNameValuePair("weight", (toSync.getWeight())));
				// UTF-8 keeps accented characters in names intact instead of relying on the
				// library's default charset.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = client.execute(post);
				if (response != null) {
					String responseValue = EntityUtils.toString(response
							.getEntity());
					UtilLog.LOGD(TAG, "result: " + responseValue);
					JSONObject result_json = new JSONObject(responseValue);
					// Only an explicit value of 1 counts as an error; a missing or non-numeric
					// response_error is treated as success.
					boolean response_error = (1 == result_json
							.optInt("response_error"));

					if (response_error) {
						String errorCode = result_json
								.optString("response_error_code");
						Log.i(TAG, "errorCode: " + errorCode);
						result = errorCode;
					} else {
						Log.i(TAG, "Dentro da task");
						// The long returned by updateProfile is only logged, so a local write that
						// changes nothing still yields "OK".
						long updateResult = new TableProfile(eActivity).updateProfile(toSync);

						Log.i(TAG, "updateResult: " + updateResult);
						result = "OK";
					}
				} else {
					result = "empty";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "UEE";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "CPE";
			} catch (IOException e) {
				e.printStackTrace();
				result = "IOE";
			} catch (JSONException e) {
				e.printStackTrace();
				result = "JNE";
			}
		} else
			result = "NET";
		return result;
	}

}
