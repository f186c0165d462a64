/*
 * Builds the list of data sections the main sync must refresh, combining local pending history
 * with server version changes. checkUpdates posts the API key to the update endpoint and maps
 * response_update into an Update. It appends History.UPDATE if TableHistory holds unsynchronized
 * entries. It appends Training.UPDATE when the server training version ranks above the stored one.
 * It appends one code for each of design, blog, promotion, trainer info, profile and chat whose
 * strings differ. It never returns null: an error reply, a null response or a missing entity all
 * return the toUpdate list as it stands. Trainee and class schedule versions are not compared
 * here.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Blog;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Featured;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.Training;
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

public class CheckUpdateTransaction {

	private static final String TAG = "CheckUpdateTransaction";
	
	private Activity activity;
	private User user;
	/**
	 * Returned directly by checkUpdates; codes added by an earlier call on the same instance stay
	 * in it.
	 */
	private List<Integer> toUpdate;
	
	
	public CheckUpdateTransaction(Activity activity, User user){
		this.activity = activity;
		this.user = user;
		this.toUpdate = new ArrayList<Integer>();
	}
	
	public List<Integer> checkUpdates() throws IOException, JSONException{
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitness-api.example/api/update");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey",user.getApiKey()));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		HttpResponse response = client.execute(post);
		if(response != null){
			if(response.getEntity() != null){
				String body = EntityUtils.toString(response.getEntity());

				JSONObject jo = new JSONObject(body);
				
				// An absent response_error reads as 0 through optInt, so only an explicit 1 counts
				// as failure.
				boolean error = (1==jo.optInt("response_error"));
				
				if(error){
					String errorCode = jo.optString("response_error_code");
					
					Log.e(TAG, "errorCode: "+errorCode);
					// Nothing has been added during this call at this point, so callers get the
					// list without new codes rather than null.
					return toUpdate;
				}
				
				JSONObject joUpdate = jo.optJSONObject("response_update");
				
				Update server = new Update();
				server.setDesign(joUpdate.optString("design"));
				server.setBlog(joUpdate.optString("blog"));
				server.setFeatured(joUpdate.optString("promotion"));
				server.setTrainerInfo(joUpdate.optString("trainerinfo"));
				server.setTraining(joUpdate.optString("training"));
				server.setProfile(joUpdate.optString("profile"));
				server.setChat(joUpdate.optString("chat"));
				
				TableHistory tHistory = new TableHistory(activity);
				
				// unsynchronized history entries must be sent first
				if(tHistory.getNotSyncHistoryCount()>0){
					toUpdate.add(History.UPDATE);
				}
				
				TableUpdate tUpdate = new TableUpdate(activity);
				
				// A table holding more than one row is emptied. The count is then read again, so
				// local comes from the state after deletion: the first stored row, or an Update
				// built with true.
				if(tUpdate.getUpdateCount()>1){
					tUpdate.deleteAllUpdate();
				}
				Update local;
				
				if(tUpdate.getUpdateCount()>0){
					local = tUpdate.getAllUpdate().get(0);
				}else{
					local = new Update(true);
				}
				
				// Training uses the ordered comparison rather than inequality, so a stored version
				// ahead of the server's adds no code.
				if(AndroidUtils.firstIsBiggerThanSecond(server.getTraining(), local.getTraining())){
					toUpdate.add(Training.UPDATE);
				}
				UtilLog.LOGD(TAG, "training_last_update - server.getTraining() = "+server.getTraining());
				UtilLog.LOGD(TAG, "training_last_update - local.getTraining() = "+local.getTraining());
				
				// The remaining sections use plain string inequality, so a difference in either
				// direction queues a refresh.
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
				UtilLog.LOGD(TAG, "local.getProfile() = "+local.getProfile());
				UtilLog.LOGD(TAG, "server.getProfile() = "+server.getProfile());
				if(!local.getProfile().equals(server.getProfile())){
					toUpdate.add(80);
				}
				UtilLog.LOGD(TAG, "local.getChat() = "+local.getChat());
				UtilLog.LOGD(TAG, "server.getChat() = "+server.getChat());
				if(!local.getChat().equals(server.getChat())){
					toUpdate.add(90);
				}
				
				// For example, with unsynchronized history rows and only chat changed, the result
				// is [History.UPDATE, 90].
				return toUpdate;
				
			}else{
				return toUpdate;
			}
		}else{
			return toUpdate;
		}
	}
	
	
	
}
