/*
 * Pushes one finished History entry to the server and, once it is accepted, marks the entry as
 * synced and saves it locally. The isClass flag chooses between two request shapes: a
 * class-schedule call with only the class id and end time, or a training call that also carries
 * the user's feedback and notes. The reply is parsed the same way as in the other transactions.
 * The method returns the server's error code, "OK", "empty", "NET", or "UEE", "CPE", "IOE" or
 * "JNE" for the caught exception types.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.objects.History;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTransaction {
	private static final String TAG = "SyncTransactinon";
	private HttpClient client;
	private User user;
	private History toSync;
	private Activity eActivity;

	public SyncTransaction(final User eUser, final History eToSync,
			final Activity eActivity) {
		this.user = eUser;
		this.toSync = eToSync;
		this.eActivity = eActivity;
	}

	/**
	 * isSync is set and the row is saved only when the server reports success, so a failed entry
	 * keeps its previous sync state and can be sent again.
	 */
	public String sendHistory() {
		UtilLog.LOGD(TAG, "sendHistory");
		String result = "none";
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			final HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			// The connection must open within 10 s, and each read may wait up to 60 s.
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			try {
				final HttpPost post;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Only a value of exactly 1 selects the class-schedule request; every other value
				// sends a training record.
				if( toSync.getIsClass() == 1 ) {
					post = new HttpPost("https://service.example/api/sync/classschedule");
					nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
					// The history's training id is sent as the class id in this branch.
					nameValuePairs.add(new BasicNameValuePair("classid", String.valueOf(toSync.getTrainingID())));
					nameValuePairs.add(new BasicNameValuePair("datetime", toSync.getEndDate()));
					UtilLog.LOGI(TAG, "classid = " + String.valueOf(toSync.getTrainingID()));
					UtilLog.LOGI(TAG, "datetime = " + toSync.getEndDate());
				} else {
					post = new HttpPost("https://service.example/api/sync/training");
					nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
					// In the training branch, the same training id is sent as the "serie" field,
					// and feedback and notes go in "description" and "annotations".
					nameValuePairs.add(new BasicNameValuePair("serie", String.valueOf(toSync.getTrainingID())));
					nameValuePairs.add(new BasicNameValuePair("datetime", toSync.getEndDate()));
					nameValuePairs.add(new BasicNameValuePair("description", toSync.getUserFeedback()));
					nameValuePairs.add(new BasicNameValuePair("annotations", toSync.getUserNotes()));
					UtilLog.LOGI(TAG, "serie = " + String.valueOf(toSync.getTrainingID()));
					UtilLog.LOGI(TAG, "datetime = " + toSync.getEndDate());
					UtilLog.LOGI(TAG, "description = " + toSync.getUserFeedback());
					UtilLog.LOGI(TAG, "annotations = " + toSync.getUserNotes());
				}
				// No charset is passed, so feedback and notes are encoded with the library's
				// default charset.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				if (response != null) {
					// A response without an entity returns "empty" straight away, the same result
					// as a null response, before any parsing is attempted.
					if(response.getEntity() == null) return "empty";
					String responseValue = EntityUtils.toString(response.getEntity());
					UtilLog.LOGI(TAG, "result = " + responseValue);
					JSONObject result_json = new JSONObject(responseValue);
					// Only an explicit value of 1 counts as an error; a missing response_error is
					// read as 0 and treated as success.
					boolean response_error = (1 == result_json
							.optInt("response_error"));

					if (response_error) {
						String errorCode = result_json
								.optString("response_error_code");
						Log.i(TAG, "errorCode: " + errorCode);
						result = errorCode;
					} else {
						// The flag is set on the object before updateHistory, so the saved row
						// records the entry as synced.
						toSync.setIsSync(1);
						
						Log.i(TAG, "Dentro da task");
						toSync.logHistory(TAG);
						long updateResult = 0;
						final TableHistory tableHistory = new TableHistory(
								eActivity);

						// The number of updated rows is only logged; "OK" is returned even when it
						// is 0.
						updateResult = tableHistory.updateHistory(toSync);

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
