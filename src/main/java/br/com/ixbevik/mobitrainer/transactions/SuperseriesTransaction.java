/*
 * Downloads the account's superseries from the service and replaces the whole local
 * TableManagerSuperserie list with them. getSuperseries posts the API key and returns the server's
 * error code when response_error is 1. Otherwise it clears the table, inserts one
 * ManagerSuperserie per array entry and returns "OK", or returns "empty" if the response is null.
 * It performs no server-availability check, and network and JSON exceptions propagate to the
 * caller instead of being turned into status strings.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableManagerSuperserie;
import br.com.ixbevik.mobitrainer.objects.ManagerSuperserie;
import br.com.ixbevik.mobitrainer.objects.User;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperseriesTransaction {
	private static final String TAG = "SuperseriesTransaction";
	private HttpClient client;
	private Activity eActivity;
	private User user;

	public SuperseriesTransaction(final Activity eActivity,
			final User eUser) {
		
		this.eActivity = eActivity;
		this.user = eUser;
	}
	
	/**
	 * IOException, including ClientProtocolException, and JSONException reach the caller, which
	 * must handle them.
	 */
	public String getSuperseries()
			throws IOException, JSONException {
		final TableManagerSuperserie tSuperseries = new TableManagerSuperserie(eActivity);
		
		client = new DefaultHttpClient();
		final HttpParams httpParameters = client.getParams();
		// The connection must open within 10 s, and each read may wait up to 60 s.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		final HttpPost post = new HttpPost("https://service.example/api/superserie/account");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		final HttpResponse response = client.execute(post);
		if (response != null) {
			final String result = EntityUtils.toString(response
					.getEntity());
			JSONObject result_json = new JSONObject(result);
			boolean response_error = (1 == result_json
					.optInt("response_error"));
			
			// An error reply returns before the table is cleared, so the previously stored
			// superseries stay in place.
			if (response_error) {
				String errorCode = result_json
						.optString("response_error_code");
				Log.i(TAG, "errorCode: " + errorCode);
				return errorCode;
			}
			UtilLog.LOGD(TAG, "series: " + result_json.optJSONArray("series").toString());
			
			JSONArray series_json = result_json.optJSONArray("series");
			// The table is cleared only after a non-error reply. If getJSONObject throws partway
			// through the loop, only the entries added before the failure remain.
			tSuperseries.DeleteAll();
			
			for (int i = 0; i < series_json.length(); i++) 
            {
				JSONObject series = series_json.getJSONObject(i);
				ManagerSuperserie mSuperserie = new ManagerSuperserie();
				// Missing fields become 0 or "" through optInt and optString rather than failing
				// the import.
				mSuperserie.setServerID(series.optInt("id"));
				mSuperserie.setPublickey(series.optString("publickey"));
				mSuperserie.setName(series.optString("name"));
				mSuperserie.setNivel(series.optInt("nivel"));
				mSuperserie.setDescription(series.optString("description"));	
				tSuperseries.addSuperSerie(mSuperserie);
            }				
						
			return "OK";
		} else
			return "empty";
	}

}
