/*
 * Refreshes the user's profile from the server, keeps the trainer link in step, and records the
 * server's profile timestamp. getProfile posts the API key to the profile endpoint and builds a
 * Profile from the response fields, taking the user id from the "AdminId" preference. It then
 * updates the user's trainer id and the "UserTRainerId" preference, marks older trainer messages
 * read, replaces the stored profile and starts a download of its photo. Next it posts to the
 * update endpoint with filter=profile on the same client and saves the returned "profile" value
 * into the Update row. The result is "OK", the server's error code, "empty" when the first request
 * gives no response object, or "DER" when the second gives none.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableProfile;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Profile;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilDownloadImage;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTransaction {
	private static final String TAG = "ProfileTransaction";
	private Activity activity;
	private User user;
	
	public ProfileTransaction(Activity activity, User user){
		this.activity = activity;
		this.user = user;
	}
	
	/**
	 * An error code from the first request returns early, so neither the profile nor the Update
	 * timestamp is touched. Only a successful first request leads to the second request.
	 */
	public String getProfile() throws IOException, JSONException{
		TableProfile tableProfile = new TableProfile(activity);
		
		// cria cliente do http
		HttpClient client = new DefaultHttpClient();
		// Seta o timeout
		HttpParams httpParameters = client.getParams();
		// The connection attempt may take up to 10 s, and each socket read may wait up to 60 s
		// before an IOException is thrown.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		// cria parametro do http	
		HttpPost httppost = new HttpPost("https://api.fitapp.example/api/profile");
		// add parametros
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));		
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse response = client.execute(httppost);
		String xResposta;
		if (response != null) {
			HttpEntity entity = response.getEntity();

			xResposta = EntityUtils.toString(entity);
		} else {
			xResposta = "empty";
			return xResposta;
		}
		UtilLog.LOGD(TAG, "result: " + xResposta);		
		
		JSONObject jObj = new JSONObject(xResposta);
		// optInt yields 0 when "response_error" is missing, so such a body is treated as success.
		Boolean responseError = 1 == jObj.optInt("response_error");

		if (responseError) {
			String errorCode = jObj.optString("response_error_code");
			Log.i(TAG, "errorCode: " + errorCode);
			return errorCode;
		} else {
			JSONObject jsonProfile = jObj.optJSONObject("profile");
	
			// salva os dados
			Profile profileParse = new Profile();
	
			SharedUtils sharedUtils = new SharedUtils(activity);
			// The profile's user id comes from the "AdminId" preference, not from the response.
			// When no value is stored, the default "0" is used.
			profileParse.setUserId(AndroidUtils.string2Int(sharedUtils.getStringFromShared("AdminId", "0")));
			profileParse.setFirstName(jsonProfile.optString("response_profile_username"));			
			profileParse.setLastName(jsonProfile.optString("response_profile_userlastname"));			
			profileParse.setEmail(jsonProfile.optString("response_profile_email"));			
			profileParse.setBirthday(jsonProfile.optString("response_profile_birthday"));			
			profileParse.setGender(jsonProfile.optString("response_profile_gender"));			
			profileParse.setHeight(jsonProfile.optString("response_profile_height"));			
			profileParse.setWeight(jsonProfile.optString("response_profile_weight"));			
			profileParse.setPhoto(jsonProfile.optString("response_profile_photo"));
			
			// optString returns "" when the key is missing, and the check below treats that value
			// as having no trainer.
			String idTrainer = jsonProfile.optString("response_profile_trainerid");	
			
			UtilLog.LOGD(TAG, "ID do treinador = " + idTrainer);
			
			String currentUser = sharedUtils.getStringFromShared("AdminId", "0");
			// When a trainer id is present, both AdminId and the trainer id must be numeric
			// strings, or Integer.valueOf throws NumberFormatException. For example, AdminId "7"
			// and trainer "15" lead to updateTrainer(7, 15).
			if (!idTrainer.equals("")) {
				TableUser userDAO = new TableUser(activity);
				userDAO.updateTrainer(Integer.valueOf(currentUser), Integer.valueOf(idTrainer));
			}
			
			// The value is saved even when empty, so the preference becomes "" when the server
			// returns no trainer.
			sharedUtils.saveStringToShared("UserTRainerId", idTrainer);
			
			TableMessage messageDAO = new TableMessage(activity);
			// This runs on every successful profile refresh, not only when the trainer id has
			// changed.
			messageDAO.setAllOldTrainerMessagesRead();
			
			UtilLog.LOGD(TAG, "getUserId: " + profileParse.getUserId());
			UtilLog.LOGD(TAG, "getFirstName: " + profileParse.getFirstName());
			UtilLog.LOGD(TAG, "getLastName: " + profileParse.getLastName());
			UtilLog.LOGD(TAG, "getEmail: " + profileParse.getEmail());
			UtilLog.LOGD(TAG, "getBirthday: " + profileParse.getBirthday());
			UtilLog.LOGD(TAG, "getGender: " + profileParse.getGender());
			UtilLog.LOGD(TAG, "getHeight: " + profileParse.getHeight());
			UtilLog.LOGD(TAG, "getWeight: " + profileParse.getWeight());
			UtilLog.LOGD(TAG, "getPhoto: " + profileParse.getPhoto());
					
			// Existing rows are removed before the insert, so the table holds a single profile
			// row.
			if (tableProfile.getProfileCount()>0){
				tableProfile.deleteAllProfile();			
			}
			tableProfile.addProfile(profileParse);
			// The photo is requested with the DOWNLOAD_PERFIL kind and the user id as text; for
			// example, user 7 is passed as "7".
			UtilDownloadImage.download(activity, UtilDownloadImage.DOWNLOAD_PERFIL,
					profileParse.getPhoto(), String.valueOf(profileParse
							.getUserId()));
		}
		TableUpdate tableUpdate = new TableUpdate(activity);
		Update update;
		// The first stored Update row is reused when one exists, so its blog, design and other
		// timestamps are kept. Otherwise a new row is started and inserted below.
		if (tableUpdate.getUpdateCount() > 0){
			update = tableUpdate.getAllUpdate().get(0);
		} else {
			update = new Update(true);
		}

		// cria parametro do http		
		HttpPost eHttpPost = new HttpPost("https://api.fitapp.example/api/update");
		// add parametros
		nameValuePairs.add(new BasicNameValuePair("filter", "profile"));
		eHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse eResponse = client.execute(eHttpPost);
		String eResposta;
		if (eResponse != null) {
			HttpEntity eEntity = eResponse.getEntity();
			eResposta = EntityUtils.toString(eEntity);
		} else {
			return "DER";
		}	
		
		jObj = new JSONObject(eResposta);
		// getJSONObject and getString throw JSONException when "response_update" or its "profile"
		// key is absent, so the call fails rather than saving an empty timestamp.
		JSONObject jsonUpdate = jObj.getJSONObject("response_update");
		String serverDate = jsonUpdate.getString("profile");
		update.setProfile(serverDate);	
		UtilLog.LOGD(TAG, "salva serverDate: " + serverDate);
		UtilLog.LOGD(TAG, "salva toSave: " + update.getProfile());
		
		// The table is counted again to choose between updating the reused row and inserting the
		// new one.
		if (tableUpdate.getUpdateCount()>0){
			tableUpdate.updateUpdate(update);
		} else {
			tableUpdate.addUpdate(update);
		}		
		
		// All Update rows are read back only to write their fields to the debug log; this does not
		// affect the returned status.
		ArrayList<Update> up = tableUpdate.getAllUpdate();
		for (Update u : up){
			UtilLog.LOGD(TAG, "getBlog:" + u.getBlog());
			UtilLog.LOGD(TAG, "getProfile:" + u.getProfile());
			UtilLog.LOGD(TAG, "getDesign:" + u.getDesign());
			UtilLog.LOGD(TAG, "getFeatured:" + u.getFeatured());
			UtilLog.LOGD(TAG, "getTrainee:" + u.getTrainee());
			UtilLog.LOGD(TAG, "getTrainee:" + u.getTrainee());
			UtilLog.LOGD(TAG, "getTrainerInfo:" + u.getTrainerInfo());
		}
		
		return "OK";
	}
}
