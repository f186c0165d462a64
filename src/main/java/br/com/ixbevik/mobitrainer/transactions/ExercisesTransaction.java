/*
 * Downloads the exercise library for the user's API key and replaces the local exercise table with
 * it. One POST sends the key together with fixed height and width values. Each entry of the
 * "library" array in the answer becomes a ManagerExercises row. getExercises returns the server's
 * error code, "empty" or "OK". The client field is set up again on each call.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableManagerExercises;
import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExercisesTransaction {

	private Activity eActivity;
	private static final String TAG = "ExercisesTransaction";
	private User user;
	private HttpClient client;

	public ExercisesTransaction(Activity context, User user) {
		eActivity = context;
		this.user = user;
	}

	/**
	 * Blocks on the network call. Success means the table now holds exactly the exercises from
	 * this answer.
	 */
	public String getExercises() throws IOException, JSONException {

		TableManagerExercises database = new TableManagerExercises(eActivity);
		
		client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitapp.example/api/exercise/account");
		
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		// Height and width are sent as the text "340" on every call, whatever the device.
		listNameValuePairs.add(new BasicNameValuePair("height", "340"));
		listNameValuePairs.add(new BasicNameValuePair("width", "340"));
		
		UtilLog.LOGD(TAG, "URL: https://fitapp.example/api/exercise/account");
		
		post.setEntity(new UrlEncodedFormEntity(listNameValuePairs));
		final HttpResponse response = client.execute(post);

		if(response != null){
			String result = EntityUtils.toString(response.getEntity());
			JSONObject mserver = new JSONObject(result);
			// optInt gives 0 for a missing or non-numeric response_error, so only an explicit 1
			// returns the error code.
			if(1 == mserver.optInt("response_error")) {
				
				String errorcode = mserver.optString("response_error_code");
				
				Log.i(TAG, "errorCode: " + errorcode);
				return errorcode;
				
			}else{
					// The log line reads the library array before anything is deleted. A success
					// answer without that array therefore throws here, and the stored exercises
					// stay untouched.
					UtilLog.LOGD(TAG, "library: " + mserver.optJSONArray("library").toString());
	              JSONArray listExercises = mserver.optJSONArray("library");
	              // Every row is deleted before the inserts, so an empty library array leaves the
	              // table empty. If an entry is not an object, getJSONObject throws partway
	              // through, which keeps the entries inserted so far while the old rows are
	              // already gone.
	              database.DeleteAllExercises();
	              for(int i = 0; i < listExercises.length(); i++){
	              	JSONObject jsonobject = listExercises.getJSONObject(i);
					ManagerExercises exercise = new ManagerExercises();
					// A missing id becomes 0 and each missing text field becomes an empty string,
					// so incomplete entries are still stored.
					exercise.setServerId(jsonobject.optInt("id"));
					exercise.setPublickey(jsonobject.optString("publickey"));
					exercise.setName(jsonobject.optString("name"));
					exercise.setImage1(jsonobject.optString("image1"));
					exercise.setImage2(jsonobject.optString("image2"));
					exercise.setType(jsonobject.optString("type"));
					exercise.setVideo(jsonobject.optString("video"));
					exercise.setDescription(jsonobject.optString("description"));
					exercise.setMuscle(jsonobject.optString("muscle"));
					exercise.setInstruction(jsonobject.optString("instruction"));
					exercise.setEquipment(jsonobject.optString("equipment"));
					exercise.setIcon(jsonobject.optString("icon"));
					exercise.setOwner(jsonobject.optString("owner"));
					database.addExercise(exercise);
	              }
			}
			
		}else{
			return "empty";
		}

		// Reached only after every library entry has been inserted.
		return "OK";
	}
}
