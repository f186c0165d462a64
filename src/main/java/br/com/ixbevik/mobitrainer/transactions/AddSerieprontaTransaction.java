/*
 * Posts a series public key and a trainee email to the server, together with the user's api key,
 * and condenses the result into a status string. The constructor only stores its inputs, and add
 * performs the call synchronously with a fresh client. add returns one of the following: "OK"; the
 * server's response_error_code; "empty" for a null response; "NET" when the server check fails; or
 * UEE, CPE, IOE or JNE for a caught exception.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSerieprontaTransaction {

	private static final String TAG = "AddExercisesTransaction";
	private User user;
	private String seriePublickey;
	private String traineeEmail;
	private HttpClient client;
	private Activity eActivity;

	public AddSerieprontaTransaction(Activity activity, User obj, String series_publickey, String traineeEmail) {

		this.user = obj;
		this.seriePublickey = series_publickey;
		this.traineeEmail = traineeEmail;
		this.eActivity = activity;

	}


	public String add() {

		UtilLog.LOGD(TAG, "add");

		String status = "";

		// No request is attempted unless this check passes; otherwise the status is "NET".
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			// The connection timeout is 10000 ms and the socket read timeout is 60000 ms.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
			HttpConnectionParams.setSoTimeout(client.getParams(), 60000);

			try {
				String URLPOST = "https://api.fitapp.example/api/trainingmanager/addseriepronta";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				HttpPost httppost = new HttpPost(URLPOST);
				nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
				nameValuePairs.add(new BasicNameValuePair("serie_publickey", seriePublickey));
				nameValuePairs.add(new BasicNameValuePair("email", traineeEmail));

				// UTF-8 is given explicitly, so an email or key with non-ASCII characters is
				// encoded in that charset.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse resp = client.execute(httppost);

				if (resp != null) {
					String result = EntityUtils.toString(resp.getEntity());
					UtilLog.LOGI(TAG, "result = " + result);

					JSONObject json = new JSONObject(result);

					// Only response_error equal to 1 marks failure. optInt returns 0 for a missing
					// or non-numeric value, which counts as success.
					boolean error = (1 == json.optInt("response_error"));

					if (error) {
						// A missing error code comes back as an empty string and becomes the
						// status as is.
						String errorCode = json.optString("response_error_code");
						Log.i(TAG,"errorCode: " + errorCode);
						status = errorCode;
					} else {
						status = "OK";
					}
				} else {
					// A null response yields "empty", which callers can tell apart from a server
					// error code.
					status = "empty";
				}




			} catch (UnsupportedEncodingException e) {
				// Exceptions are logged and converted into fixed codes. ClientProtocolException
				// precedes its parent IOException, so it keeps the CPE code.
				e.printStackTrace();
				status = "UEE";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				status = "CPE";
			} catch (IOException e) {
				e.printStackTrace();
				status = "IOE";
			} catch (JSONException e) {
				e.printStackTrace();
				status = "JNE";
			}

		} else {
			status = "NET";
		}

		return status;

	}


}
