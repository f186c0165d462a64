/*
 * Downloads the workout history of one trainee and replaces that trainee's local history rows with
 * it. getHistory posts the user's API key and the trainee id to the history-by-user endpoint, then
 * deletes the trainee's stored history. It inserts one History row per array element, each tagged
 * with the trainee id and isSync 1. It returns "OK", the server's error code, or "empty" when no
 * response object came back.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.Trainee;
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

public class HistoryTraineeTransaction {
	private static final String TAG = "HistoryTraineeTransac";
	private Activity eActivity;
	private User user;
	private Trainee trainee;
	/**
	 * A new client is created on each getHistory call; the field keeps only the most recent one.
	 */
	private HttpClient eClient;

	public HistoryTraineeTransaction(Activity activity, User user, Trainee trainee) {
		this.eActivity = activity;
		this.user = user;
		this.trainee = trainee;
	}

	public String getHistory() throws IOException, JSONException {
		UtilLog.LOGD(TAG, "getHistory");

		// cria cliente do http
		eClient = new DefaultHttpClient();
		// Seta o timeout
		HttpParams httpParameters = eClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		// cria parametro do http
		HttpPost eHttpPost = new HttpPost("https://api.fitapp.example/api/history/by_user_id");
		// add parametros
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		// The trainee id is sent as its decimal string; for example, trainee 42 is sent as "42".
		nameValuePairs.add(new BasicNameValuePair("user_id", Integer.toString(trainee.getTraineeId())));
		eHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse eResponse = eClient.execute(eHttpPost);
		String eResposta;
		if (eResponse != null) {
			HttpEntity eEntity = eResponse.getEntity();
			eResposta = EntityUtils.toString(eEntity);
		} else {
			eResposta = "empty";
			return eResposta;
		}

		JSONObject jObj = new JSONObject(eResposta);
		// A missing "response_error" reads as 0 and counts as success.
		Boolean responseError = 1 == jObj.optInt("response_error");

		if (responseError) {
			String errorCode = jObj.optString("response_error_code");
			Log.i(TAG, "errorCode: " + errorCode);
			return errorCode;
		} else {
			JSONArray jDataArray = jObj.optJSONArray("history");
			UtilLog.LOGD(TAG, "history: " + jDataArray);

			TableHistory tableHistory = new TableHistory(eActivity);
			// Deletion happens before any element is parsed. If a later element throws, the
			// trainee is left with only the rows inserted up to that point.
			tableHistory.deleteAllHistoryForUser(trainee.getTraineeId());

			for (int i = 0; i < jDataArray.length(); i++) {
				JSONObject jsonDataDays = jDataArray.getJSONObject(i);

				History historyParse = new History();
				// The id fields arrive as strings. optString gives "" for a missing key, and
				// Integer.valueOf then throws NumberFormatException, which is not declared and
				// ends the loop.
				historyParse.setHistoryId(Integer.valueOf(jsonDataDays
						.optString("response_history_id")));

				historyParse.setTrainingID(Integer.valueOf(jsonDataDays
						.optString("response_history_serie_id")));

				historyParse.setTrainingName(jsonDataDays
						.optString("response_history_serie_name"));

				historyParse.setEndDate(jsonDataDays
						.optString("response_history_datetime"));
				
				// optInt falls back to 0 when the class flag is missing.
				historyParse.setIsClass(jsonDataDays
						.optInt("response_history_is_class"));

				// Rows are keyed to the trainee passed to the constructor, not to any id in the
				// response.
				historyParse.setTraineeId(trainee.getTraineeId());
				historyParse.setIsSync(1);

				tableHistory.addHistory(historyParse);
				
				UtilLog.LOGD(TAG, "Adiciona histórico para trainee " + trainee.getTraineeId());
			}// for
		}
		return "OK";
	}
}
