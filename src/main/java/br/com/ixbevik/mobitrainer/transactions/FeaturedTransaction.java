/*
 * Refreshes the promotion (featured) data from the server and then records the server's promotion
 * timestamp locally. getFeatured posts the user's API key with filter=promotion to the appconfig
 * endpoint. It stores the returned image URLs in shared preferences and replaces the Featured row.
 * It then posts to the update endpoint on the same client and saves the returned "promotion" value
 * into the Update row. The result is "OK", the server's error code, "empty" when the first request
 * gives no response object, or "DER" when the second gives none.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableFeatured;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Featured;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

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

public class FeaturedTransaction {
	private static final String TAG = "FeaturedTransaction";
	private Activity activity;
	private User user;
	
	public FeaturedTransaction(Activity activity, User user){
		this.activity = activity;
		this.user = user;
	}
	
	/**
	 * Both requests run in sequence on one HttpClient. An error code from the first request
	 * returns early, so the stored Update timestamp is left unchanged. IOException and
	 * JSONException propagate to the caller.
	 */
	public String getFeatured() throws IOException, JSONException {
		TableFeatured tableFeatured = new TableFeatured(activity);
		
		// Cria um novo HttpClient e um HttpPost Header
		HttpClient httpclient = new DefaultHttpClient();
		
		//Seta o timeout
		HttpParams httpParameters = httpclient.getParams();
		// The connection attempt may take up to 10 s, and each socket read may wait up to 60 s
		// before an IOException is thrown.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		
		HttpPost httppost = new HttpPost("https://api.fitapp.example/api/appconfig");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("filter", "promotion"));		
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));				

		// Executa o HTTP POST para a URL
		HttpResponse response = httpclient.execute(httppost);
		// Pega a resposta do servidor 
		if (response == null ) {
			return "empty";
		}
		
		String result = EntityUtils.toString(response.getEntity());
		JSONObject jObj = new JSONObject(result);
		// optInt yields 0 when "response_error" is missing, so a body without that key is treated
		// as success.
		Boolean responseError = 1 == jObj.optInt("response_error");		
		
		if (responseError) {
			String errorCode = jObj.optString("response_error_code");
			Log.i(TAG, "errorCode: " + errorCode);
			return errorCode;
		} else {
			JSONObject jsonPromotion = jObj
					.optJSONObject("appconfig_promotion");
	
			// salva os dados
			Featured featured = new Featured();
	
			String featuredLastupdate = jsonPromotion
					.optString("promotion_lastupdate");
	
			featured.setLastUpdate(featuredLastupdate);
			// A new row starts with isVerified 0 and imagesCount equal to the number of URLs; for
			// example, three URLs give imagesCount 3.
			featured.setIsVerified(0);
			
			JSONArray images = jsonPromotion
					.optJSONArray("promotion_images");
			featured.setImagesCount(images.length());
			// Armazena as urls das imagens em Destaque 
			String[] featuredImages = new String[images.length()];
			for (int i = 0; i < images.length(); i++) {
				featuredImages[i] = images.optString(i);
			}
	
			SharedUtils sharedUtils = new SharedUtils(activity);
			// The URLs themselves go to shared preferences under "featuredImages". The Featured
			// row keeps only the count and the last-update text.
			sharedUtils.saveStringArrayToShared("featuredImages", featuredImages);
	
			// Existing rows are removed before the insert, so the table holds only the latest
			// promotion.
			if (tableFeatured.getFeaturedCount()>0){
				tableFeatured.deleteAllFeatured();			
			}
			tableFeatured.addFeatured(featured);
		}
		
		// featured
		TableUpdate tableUpdate = new TableUpdate(activity);
		Update update;
		// The first stored Update row is reused when one exists, so its other timestamps are kept.
		// Otherwise a new row is started and inserted below.
		if (tableUpdate.getUpdateCount() > 0){
			update = tableUpdate.getAllUpdate().get(0);
		} else {
			update = new Update(true);
		}
		// cria parametro do http		
		HttpPost eHttpPost = new HttpPost("https://api.fitapp.example/api/update");
		// add parametros
		nameValuePairs.add(new BasicNameValuePair("filter", "promotion"));
		eHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse eResponse = httpclient.execute(eHttpPost);
		String eResposta;
		if (eResponse != null) {
			HttpEntity eEntity = eResponse.getEntity();
			eResposta = EntityUtils.toString(eEntity);
		} else {
			return "DER";
		}	
		
		jObj = new JSONObject(eResposta);
		// getJSONObject and getString throw JSONException when "response_update" or its
		// "promotion" key is absent, so the call fails rather than saving an empty timestamp.
		JSONObject jsonUpdate = jObj.getJSONObject("response_update");
		
		update.setFeatured(jsonUpdate.getString("promotion"));		
		
		// The table is counted again to choose between updating the reused row and inserting the
		// new one.
		if (tableUpdate.getUpdateCount()>0){
			tableUpdate.updateUpdate(update);
		} else {
			tableUpdate.addUpdate(update);
		}		
		
		return "OK";
	}	
}
