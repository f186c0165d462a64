/*
 * Decides whether the trainee list must be reloaded by comparing the server's trainee version with
 * the one in the stored Update row. checkUpdate posts the API key to the update endpoint and reads
 * response_update.trainee. It returns true only when a stored row exists and
 * AndroidUtils.firstIsBiggerThanSecond ranks the server value above the stored one. An error flag,
 * a null response or an empty table all give false.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;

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

public class CheckUpdateTraineesList {

	private static final String TAG = "CheckUpdateTraineesList";
	
	private Activity activity;
	private User user;
	/**
	 * Reset to false at the start of each checkUpdate call, so it holds only the outcome of the
	 * latest check.
	 */
	private Boolean update;
	
	
	public CheckUpdateTraineesList(Activity activity, User user){
		this.activity = activity;
		this.user = user;
		update = false;
	}
	
	public boolean checkUpdate() throws IOException, JSONException{
		update = false;
		
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitness-api.example/api/update");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey",user.getApiKey()));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		HttpResponse response = client.execute(post);
		if(response != null){
			
			String body = EntityUtils.toString(response.getEntity());
			
			JSONObject jo = new JSONObject(body);
			
			// optInt yields 0 for a missing response_error, so only an explicit 1 takes the error
			// path and returns false.
			boolean error = (1==jo.optInt("response_error"));
			
			if(error){
				String errorCode = jo.optString("response_error_code");
				
				Log.e(TAG, "errorCode: "+errorCode);
				return false;
			}
			
			JSONObject joUpdate = jo.optJSONObject("response_update");
			
			String serverUpdateTrainees = joUpdate.optString("trainee");
			
			TableUpdate tUpdate = new TableUpdate(activity);
			
			// With an empty table the result is false whatever the server sends, so this check
			// never reports pending trainee changes before a row has been stored. Only the first
			// stored row is compared.
			if(	tUpdate.getUpdateCount() > 0 
				&& 
				AndroidUtils.firstIsBiggerThanSecond(serverUpdateTrainees, tUpdate.getAllUpdate().get(0).getTrainee())){
				update = true;
			}

			return update;
			
		}
		return false;
	}
	
}
