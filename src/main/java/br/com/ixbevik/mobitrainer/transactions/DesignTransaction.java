/*
 * Fetches the app's design settings from the server for the user's API key and stores them as the
 * one saved design row. It then asks a second endpoint for the design's update stamp and saves
 * that in the update table. Both requests go through one HTTP client with a 10 s connect and a 60
 * s read timeout. getDesign reports the outcome as a string: the server's error code, "empty",
 * "DER" or "OK".
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Update;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DesignTransaction {
	
	private User user;
	private Activity activity;
	private static final String TAG = "DesignTransaction";

	public DesignTransaction(Activity activity, User user) {
		this.user = user;
		this.activity = activity;
	}
	
	/**
	 * Blocks for two network round trips in a row, so it has to run off the main thread. The
	 * second request starts only after the design row has been written, so some outcomes leave the
	 * design saved without its stamp.
	 */
	public String getDesign() throws IOException, JSONException{
		
		TableDesign database = new TableDesign(activity);
		
		final HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitapp.example/api/appconfig");
		
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		listNameValuePairs.add(new BasicNameValuePair("filter", "design"));
		post.setEntity(new UrlEncodedFormEntity(listNameValuePairs));
		final HttpResponse responseDesign = client.execute(post);
		
		if(responseDesign != null){
			String result = EntityUtils.toString(responseDesign.getEntity());
			Log.d(TAG, "result: " + result);
			JSONObject mserver = new JSONObject(result);
			
			// optInt gives 0 when response_error is missing or not a number, so only an explicit 1
			// takes the error branch. For example, {"response_error":0} and {} both count as
			// success.
			if(1 == mserver.optInt("response_error")) {
				
				String errorcode = mserver.optString("response_error_code");
				
				Log.i(TAG, "errorCode: " + errorcode);
				return errorcode;
			}else{
				
				// Each field read with optString becomes an empty string when the answer lacks it,
				// so a partial answer still stores a design, with blanks in the missing fields.
				JSONObject jsonobject = mserver.optJSONObject("appconfig_design");
				Design design = new Design();
				design.setLastUpdate(jsonobject.optString("design_lastupdate"));
				design.setAppName(jsonobject.optString("design_appname"));
				design.setNavColor(jsonobject.optString("design_navcolor"));
				design.setNavTint(jsonobject.optString("design_navtint"));
				design.setNavTitleColor(jsonobject.optString("design_navtittlecolor"));
				design.setBlackStatusBar(jsonobject.optString("design_blackstatusbar"));
				// Old rows are removed first so the new design is not added beside an earlier one.
				if(database.getDesignCount() > 0) {
					database.deleteAllDesign();
				}
				database.addDesign(design);
				
				// The first stored Update row is reused so its other fields keep their values and
				// only the design stamp changes. With no row stored, a fresh Update(true) is built
				// instead.
				Update designUpdate = null;
				TableUpdate databaseUpdate = new TableUpdate(activity);
				if(databaseUpdate.getUpdateCount() > 0) {
					designUpdate = databaseUpdate.getAllUpdate().get(0);
				}else{
					designUpdate = new Update(true);
				}
				
				HttpPost postU = new HttpPost("https://fitapp.example/api/update");
				
				// The form list still holds the apikey and the first filter pair from the design
				// request, and it is sent again here.
				listNameValuePairs.add(new BasicNameValuePair("filter", "design"));
				postU.setEntity(new UrlEncodedFormEntity(listNameValuePairs));
				final HttpResponse response = client.execute(postU);
				
				if(response != null){
					String resultU = EntityUtils.toString(response.getEntity());
					UtilLog.LOGD(TAG, "=============================");
					UtilLog.LOGD(TAG, "result:" + resultU);
					UtilLog.LOGD(TAG, "=============================");
					
					JSONObject mserverU = new JSONObject(resultU);
		              // getJSONObject and getString throw JSONException when a key is absent,
		              // unlike the opt calls above. A malformed update answer therefore escapes
		              // getDesign after the design row is already saved.
		              JSONObject jsonobjectU = mserverU.getJSONObject("response_update");
		              
		              designUpdate.setDesign(jsonobjectU.getString("design"));

		              // The count is checked again to choose between updating and inserting, which
		              // matches how designUpdate was picked above.
		              if(databaseUpdate.getUpdateCount() > 0) {
		              	databaseUpdate.updateUpdate(designUpdate);
		                } else {
		                	databaseUpdate.addUpdate(designUpdate);
		                }
				}else{
					// "DER" means the design row was replaced but the update stamp was not saved.
					return "DER";
				}
			}
		}else{
			return "empty";
		}
		// Reached only after both the design and its update stamp have been stored.
		return "OK";
	}
}
