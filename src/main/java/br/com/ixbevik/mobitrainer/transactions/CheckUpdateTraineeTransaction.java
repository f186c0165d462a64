/*
 * Asks the update endpoint for the server's per-section version strings and lists the sections
 * whose stored versions differ or lag behind. checkUpdates posts the user's API key and parses
 * response_update into an Update. It then loads the single stored Update row from TableUpdate, or
 * builds one when the table is empty, and compares the two field by field. Each changed section
 * appends one integer code to the toUpdate field. It returns null when the reply has its error
 * flag set or there is no response or entity, and it writes nothing back to the table.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Blog;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Featured;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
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

public class CheckUpdateTraineeTransaction {

	private static final String TAG = "CheckUpdateTransaction";
	
	private Activity activity;
	private User user;
	/**
	 * Filled by checkUpdates and returned as is, so codes added by an earlier call on the same
	 * instance remain in it.
	 */
	private List<Integer> toUpdate;
	
	
	public CheckUpdateTraineeTransaction(Activity activity, User user){
		this.activity = activity;
		this.user = user;
		this.toUpdate = new ArrayList<Integer>();
	}
	
	public List<Integer> checkUpdates() throws IOException, JSONException{
		HttpClient client = new DefaultHttpClient();
		// Ten seconds to connect and sixty seconds of socket silence before the request fails with
		// an IOException.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitness-api.example/api/update");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey",user.getApiKey()));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		HttpResponse response = client.execute(post);
		if(response != null&& response.getEntity() != null){
			
			String body = EntityUtils.toString(response.getEntity());
			
			JSONObject jo = new JSONObject(body);
			
			// optInt gives 0 when response_error is absent, so a reply without it is handled as
			// success and only an explicit 1 is an error.
			boolean error = (1==jo.optInt("response_error"));
			
			if(error){
				String errorCode = jo.optString("response_error_code");
				
				Log.e(TAG, "errorCode: "+errorCode);
				return null;
			}
			
			JSONObject joUpdate = jo.optJSONObject("response_update");
			
			Update server = new Update();
			server.setDesign(joUpdate.optString("design"));
			server.setBlog(joUpdate.optString("blog"));
			server.setFeatured(joUpdate.optString("promotion"));
			server.setTrainerInfo(joUpdate.optString("trainerinfo"));
			server.setTraining(joUpdate.optString("training"));
			server.setTrainee(joUpdate.optString("trainee"));
			server.setProfile(joUpdate.optString("profile"));
			server.setChat(joUpdate.optString("chat"));
			server.setClassschedule(joUpdate.optString("classschedule"));
			
			TableUpdate tUpdate = new TableUpdate(activity);
			
			// When more than one row is stored, all rows are dropped. The count is then read
			// again, so the branch below sees the table as it is after the deletion.
			if(tUpdate.getUpdateCount()>1){
				tUpdate.deleteAllUpdate();
			}
			Update local;
			
			if(tUpdate.getUpdateCount()>0){
				local = tUpdate.getAllUpdate().get(0);
			}else{
				local = new Update(true);
			}

			// each code marks a section whose local data differs from the server
			if(!local.getDesign().equals(server.getDesign())){
				toUpdate.add(Design.UPDATE);
			}
			if(!local.getBlog().equals(server.getBlog())){
				toUpdate.add(Blog.UPDATE);
			}
			if(!local.getFeatured().equals(server.getFeatured())){
				toUpdate.add(Featured.UPDATE);
			}
			if(!local.getTrainerInfo().equals(server.getTrainerInfo())){
				toUpdate.add(60);
			}
			// Trainee and class schedule use AndroidUtils.firstIsBiggerThanSecond(server, local)
			// instead of inequality. A code is added only when that call returns true, so a local
			// value ahead of the server's adds nothing.
			if(AndroidUtils.firstIsBiggerThanSecond(server.getTrainee(), local.getTrainee())){
				toUpdate.add(70);
			}
			if(!local.getProfile().equals(server.getProfile())){
				toUpdate.add(80);
			}
			UtilLog.LOGD(TAG, "local.getChat() = "+local.getChat());
			UtilLog.LOGD(TAG, "server.getChat() = "+server.getChat());
			if(!local.getChat().equals(server.getChat())){
				toUpdate.add(90);
			}
			if(AndroidUtils.firstIsBiggerThanSecond(server.getClassschedule(), local.getClassschedule())){
				toUpdate.add(100);
			}
			UtilLog.LOGD(TAG, "local.getClassschedule() = "+local.getClassschedule());
			UtilLog.LOGD(TAG, "server.getClassschedule() = "+server.getClassschedule());
			
			// Codes appear in the order of the checks above; for example, if only blog and chat
			// differ, the list is [Blog.UPDATE, 90].
			return toUpdate;
			
		}
		return null;
	}
	
	
	
}
