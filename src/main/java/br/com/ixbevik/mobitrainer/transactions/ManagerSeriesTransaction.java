/*
 * Fetches the account's training series and replaces the local series table with them. getSeries
 * posts the user's API key to the series-account endpoint. On success it deletes every stored
 * series, then inserts one ManagerSerie per element of the "series" array. It returns "OK", the
 * server's error code, or "empty" when no response object came back.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.database.TableManagerSerie;
import br.com.ixbevik.mobitrainer.objects.ManagerSerie;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class ManagerSeriesTransaction {
	private static final String TAG = "ManagerSeriesTransaction";
	private Activity eActivity;
	private User user;
	/**
	 * A new client is created on each getSeries call; the field keeps only the most recent one.
	 */
	private HttpClient client;

	public ManagerSeriesTransaction(Activity activity, User user) {
		this.eActivity = activity;
		this.user = user;
	}

	public String getSeries() throws IOException, JSONException {

		TableManagerSerie tableManagerSerie = new TableManagerSerie(eActivity);
		
		// cria cliente do http
		client = new DefaultHttpClient();
		// Seta o timeout
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		// cria parametro do http		
		HttpPost eHttpPost = new HttpPost("https://api.fitapp.example/api/serie/account");
		// add parametros
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));		
		eHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse eResponse = client.execute(eHttpPost);
		String eResposta;
		if (eResponse != null) {
			HttpEntity eEntity = eResponse.getEntity();

			eResposta = EntityUtils.toString(eEntity);
		} else {
			eResposta = "empty";
			return eResposta;
		}

		JSONObject jObj = new JSONObject(eResposta);
		// optInt yields 0 when "response_error" is missing, so such a body is treated as success.
		Boolean responseError = 1 == jObj.optInt("response_error");

		if (responseError) {
			String errorCode = jObj.optString("response_error_code");
			// The error code goes to UtilLog.LOGD and is returned unchanged for the caller to
			// interpret.
			UtilLog.LOGD(TAG, "errorCode: " + errorCode);
			return errorCode;
		} else {
			UtilLog.LOGD(TAG, "series: " + jObj.optJSONArray("series").toString());
			// series
			JSONArray jsonDados = jObj.optJSONArray("series");
			// DeleteAll runs before the loop. An empty array therefore leaves the table empty, and
			// a getJSONObject failure midway leaves it partly filled.
			tableManagerSerie.DeleteAll();

			for (int j = 0; j < jsonDados.length(); j++) {
				JSONObject jsonManagerSeries = jsonDados.getJSONObject(j);

				ManagerSerie managerSerie = new ManagerSerie();
				// optInt yields 0 for a missing or non-numeric "id" or "nivel", and optString
				// yields "" for missing text fields. Incomplete entries are therefore still
				// stored.
				managerSerie.setServerID(jsonManagerSeries.optInt("id"));
				managerSerie.setPublickey(jsonManagerSeries
						.optString("publickey"));
				managerSerie.setName(jsonManagerSeries.optString("name"));
				managerSerie.setNivel(jsonManagerSeries.optInt("nivel"));
				managerSerie.setDescription(jsonManagerSeries.optString("description"));

				tableManagerSerie.addSerie(managerSerie);
			}

		}

		return "OK";
	}
}
