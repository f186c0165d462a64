/*
 * Fetches the trainer's profile from the app configuration endpoint and replaces the locally
 * stored trainer info with it, then records the server's last trainer-info update date.
 * getTrainerInfo posts the API key with a trainerinfo filter, and on success deletes any stored
 * trainer info and inserts one new row. It then posts to the update endpoint and writes the
 * returned date into the first update row, or a new one if none exists. It returns "empty" for a
 * null first response, the server's error code, "DER" for a null update response, or "OK".
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableTrainerInfo;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Trainer;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;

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

public class TrainerInfoTransaction {
	private Activity activity;
	private User user;
	private static final String TAG = "TrainerInfoTransaction";
	
	public TrainerInfoTransaction(Activity activity, User user){
		this.activity = activity;
		this.user = user;
	}
	
	public String getTrainerInfo() throws IOException, JSONException {
		String result = "empty";
		String resultString;
		TableTrainerInfo tableTrInfo = new TableTrainerInfo(activity);
		HttpClient client = new DefaultHttpClient();
		// Waits 10 s to connect and 60 s for data; timeouts propagate as IOException.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitness-service.example/api/appconfig");
		// add nameValuePair data
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		pairs.add(new BasicNameValuePair("filter", "trainerinfo"));
		post.setEntity(new UrlEncodedFormEntity(pairs));
		// prepared the WEBSERVICE
		HttpResponse response = client.execute(post);
		// A null response skips all parsing and returns "empty".
		if (response == null) {
			return result;
		} else {
			// parse the result into JSON
			resultString = EntityUtils.toString(response.getEntity());
			// parse JSON
			JSONObject JObject = new JSONObject(resultString);
			// optInt yields 0 for a missing flag, so such a response is handled as success.
			boolean error = (1 == JObject.optInt("response_error"));
			if (error) {
				// get error message
				String errorCode = JObject.optString("response_error_code");
				Log.i(TAG, "errorCode: " + errorCode);
				result = errorCode;
			} else {
				// save trainer info in local database
				JSONObject trainerInfoObject = JObject.optJSONObject("appconfig_trainerinfo");
				Trainer trainer = new Trainer();
				// Each missing field reads as "" through optString, so the stored trainer gets
				// empty strings, not nulls.
				trainer.setLastUpdate(trainerInfoObject.optString("trainerinfo_lastupdate"));
				trainer.setFirstName(trainerInfoObject.optString("trainerinfo_name"));
				trainer.setLastName(trainerInfoObject.optString("trainerinfo_lastname"));
				trainer.setEmail(trainerInfoObject.optString("trainerinfo_email"));
				trainer.setGender(trainerInfoObject.optString("trainerinfo_gender"));
				trainer.setBirthday(trainerInfoObject.optString("trainerinfo_birthday"));
				trainer.setImage(trainerInfoObject.optString("trainerinfo_image"));
				trainer.setWebsite(trainerInfoObject.optString("trainerinfo_website"));
				trainer.setFacebook(trainerInfoObject.optString("trainerinfo_facebook"));
				trainer.setTwitter(trainerInfoObject.optString("trainerinfo_twitter"));
				trainer.setPhone(trainerInfoObject.optString("trainerinfo_phone"));
				trainer.setBiography(trainerInfoObject.optString("trainerinfo_biography"));
				// delete local trainerInfo
				if (tableTrInfo.getTrainerInfoCount() > 0) {
					tableTrInfo.deleteAllTrainerInfo();
				}
				tableTrInfo.addTrainerInfo(trainer);

				// sync update time
				TableUpdate tableUpd = new TableUpdate(activity);
				// check if has outdated updates
				Update upd = null;
				// No cleanup of extra update rows here; only the first row is read and later
				// updated.
				if (tableUpd.getUpdateCount() > 0) {
					upd = tableUpd.getAllUpdate().get(0);
				} else {
					upd = new Update(true);
				}
				// make request
				HttpPost postUpd = new HttpPost("https://fitness-service.example/api/update");
				// add filter
				pairs.add(new BasicNameValuePair("filter", "trainerinfo"));
				postUpd.setEntity(new UrlEncodedFormEntity(pairs));
				// prepared the WEBSERVICE
				HttpResponse responseUpd = client.execute(postUpd);
				if (responseUpd != null) {
					// get last update trainerinfo
					resultString = EntityUtils.toString(responseUpd.getEntity());
					JObject = new JSONObject(resultString);
					JSONObject updObject = JObject.getJSONObject("response_update");
					// getJSONObject and getString throw JSONException when the keys are absent.
					String upd_lastupdate = updObject.getString("trainerinfo");
					upd.setTrainerInfo(upd_lastupdate);
					// save date in local database
					if (tableUpd.getUpdateCount() > 0) {
						tableUpd.updateUpdate(upd);
					} else {
						tableUpd.addUpdate(upd);
					}
				} else {
					// Trainer info saved above is kept even when this path is taken.
					return "DER";
				}
				result = "OK";
			}
		}
		return result;
	}
}
