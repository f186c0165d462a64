/*
 * Sends create, update, delete and enable/disable requests for a serie to a remote
 * training-manager service, and mirrors each change in the local training table only after the
 * server reports success. Every public method follows the same path: check
 * AndroidUtils.isServerOK, build a fresh DefaultHttpClient, POST form fields that include the
 * user's API key, parse the JSON reply, then either return the server's error code or write to
 * TableTraining and return "OK". Failures come back as short status strings rather than
 * exceptions. The user, serie, trainee id and activity given to the constructor are shared by all
 * methods, and the client field is replaced on every call.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.objects.Serie;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SerieTransaction {
	private static final String TAG = "SerieTransaction";
	private HttpClient client;
	private User user;
	private Serie serie;
	/**
	 * Trainee id read only by addSerie and enableDisableSerie, which use it to load the Trainee
	 * from TableTrainee; updSerie and delSerie ignore it.
	 */
	private int extraTraineeID;
	/**
	 * Context handed to each table helper the methods create.
	 */
	private Activity eActivity;

	/**
	 * Only stores its arguments; no request is sent until one of the action methods is called.
	 */
	public SerieTransaction(final User eUser, final Serie eSerie,
			final int extraTraineeID, final Activity eActivity) {
		this.user = eUser;
		this.serie = eSerie;
		this.extraTraineeID = extraTraineeID;
		this.eActivity = eActivity;
	}

	/**
	 * Creates the serie on the server for the trainee, then inserts a local Training built from
	 * the serie plus the id, order and public key the server assigned.
	 */
	public String addSerie() {
		UtilLog.LOGD(TAG, "addSerie");
		String result = "none";
		// The trainee is loaded before the server check, so this lookup runs even when the method
		// ends with "NET".
		final TableTrainee tableTrainee = new TableTrainee(eActivity);
		final Trainee trainee = tableTrainee.getTraineeByTraineeId(extraTraineeID);
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			final HttpParams httpParameters = client.getParams();
			// The connection must open within 10000 ms, and each read may wait up to 60000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				final HttpPost post = new HttpPost(
						"https://service.example/api/trainingmanager/addserie");
				nameValuePairs.add(new BasicNameValuePair("apikey", user
						.getApiKey()));
				// The trainee's email is what links the new serie to that trainee on the server.
				nameValuePairs.add(new BasicNameValuePair("email", trainee
						.getEmail()));
				nameValuePairs.add(new BasicNameValuePair("name", serie
						.getNome()));
				nameValuePairs.add(new BasicNameValuePair("difficulty",
						String.valueOf(serie.getDificuldade())));
				nameValuePairs.add(new BasicNameValuePair("description", serie
						.getDescricao()));
				nameValuePairs.add(new BasicNameValuePair("date_init", serie.getData_inicio()));
				nameValuePairs.add(new BasicNameValuePair("date_end", serie.getData_fim()));
				// UTF-8 is given explicitly so names and descriptions with accented characters are
				// not sent in the library's default charset.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = client.execute(post);
				if (response != null) {
					String responseValue = EntityUtils.toString(response
							.getEntity());
					UtilLog.LOGI(TAG, "result = " + responseValue);
					JSONObject result_json = new JSONObject(responseValue);
					// optInt yields 0 when the key is missing or not numeric, so only an explicit
					// 1 counts as an error. For example,
					// {"response_error":1,"response_error_code":"X"} makes the method return "X".
					boolean response_error = (1 == result_json
							.optInt("response_error"));

					if (response_error) {
						String errorCode = result_json
								.optString("response_error_code");
						Log.i(TAG, "errorCode: " + errorCode);
						// The server's code is returned as is, so callers compare it against "OK",
						// "NET", "empty" and the exception codes to tell the outcomes apart.
						result = errorCode;
					} else {
						
						// These values come from the server; a missing field becomes "" or 0 and
						// is stored locally as such.
						String serie_publickey = result_json.optString("serie_publickey");
						int serie_order = result_json.optInt("serie_order");
						int serie_id = result_json.optInt("serie_id");
						
						final Training mTraining = new Training();
						// The expire date is blank and the status is 1, so a newly added serie
						// starts in the enabled list that enableDisableSerie manages.
						mTraining.setExpireDate("");
						mTraining.setFullDescription(serie.getDescricao());
						mTraining.setLastUpdate(AndroidUtils.getCurrentDate());
						mTraining.setName(serie.getNome());
						mTraining.setOrder(serie_order);
						mTraining.setTrainingId(serie_id);
						mTraining.setDifficulty(serie.getDificuldade());
						mTraining.setSerieDateInit(serie.getData_inicio());
						mTraining.setSerieDateEnd(serie.getData_fim());
						// The local row is tied to the trainee's local id, while the server
						// request used the email.
						mTraining.setTraineeId(trainee.getTraineeId());
						mTraining.setStatus(1);
						mTraining.setPublickey(serie_publickey);
						final TableTraining tableTraining = new TableTraining(
								eActivity);
						// The insert happens only on this success branch, so an error reply or an
						// exception leaves the local table unchanged.
						tableTraining.addTraining(mTraining);
						result = "OK";
					}
				} else {
					result = "empty";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "UEE";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "CPE";
			} catch (IOException e) {
				e.printStackTrace();
				result = "IOE";
			} catch (JSONException e) {
				e.printStackTrace();
				result = "JNE";
			}
		} else
			result = "NET";
		return result;

	}
	
	/**
	 * Sends the edited fields for the serie identified by its public key, then writes the same
	 * fields to the local row on success. No trainee lookup is needed.
	 */
	public String updSerie() {
		UtilLog.LOGD(TAG, "updSerie");
		String result = "none";
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			final HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				final HttpPost post = new HttpPost(
						"https://service.example/api/trainingmanager/updserie");
				nameValuePairs.add(new BasicNameValuePair("apikey", user
						.getApiKey()));
				nameValuePairs.add(new BasicNameValuePair("serie_publickey", serie.getPublickey()));
				nameValuePairs.add(new BasicNameValuePair("name", serie
						.getNome()));
				nameValuePairs.add(new BasicNameValuePair("difficulty",
						String.valueOf(serie.getDificuldade())));
				nameValuePairs.add(new BasicNameValuePair("description", serie
						.getDescricao()));
				nameValuePairs.add(new BasicNameValuePair("date_init", serie.getData_inicio()));
				nameValuePairs.add(new BasicNameValuePair("date_end", serie.getData_fim()));
				// "utf-8" names the same charset as HTTP.UTF_8 in addSerie.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
				HttpResponse response = client.execute(post);
				if (response != null) {
					String responseValue = EntityUtils.toString(response
							.getEntity());
					UtilLog.LOGI(TAG, "result = " + responseValue);
					JSONObject result_json = new JSONObject(responseValue);
					boolean response_error = (1 == result_json
							.optInt("response_error"));

					if (response_error) {
						String errorCode = result_json
								.optString("response_error_code");
						Log.i(TAG, "errorCode: " + errorCode);
						result = errorCode;
					} else {
						// Only the editable fields and the public key are set; id, order, status
						// and trainee id keep the defaults of a new Training.
						final Training mTraining = new Training();
						mTraining.setName(serie.getNome());
						mTraining.setFullDescription(serie.getDescricao());
						mTraining.setLastUpdate(AndroidUtils.getCurrentDate());
						mTraining.setDifficulty(serie.getDificuldade());
						mTraining.setSerieDateInit(serie.getData_inicio());
						mTraining.setSerieDateEnd(serie.getData_fim());
						mTraining.setPublickey(serie.getPublickey());
						
						final TableTraining tableTraining = new TableTraining(
								eActivity);
						tableTraining.updateTraining(mTraining);
						result = "OK";
					}
				} else {
					result = "empty";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "UEE";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "CPE";
			} catch (IOException e) {
				e.printStackTrace();
				result = "IOE";
			} catch (JSONException e) {
				e.printStackTrace();
				result = "JNE";
			}
		} else
			result = "NET";
		return result;

	}
	
	/**
	 * Removes the serie on the server by its public key, then deletes the local row with the same
	 * key.
	 */
	public String delSerie() {
		UtilLog.LOGD(TAG, "delTrainee");
		String result = "none";
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			final HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				final HttpPost post = new HttpPost("https://service.example/api/trainingmanager/delserie");
				nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
				nameValuePairs.add(new BasicNameValuePair("serie_publickey", serie.getPublickey()));
				// Only the API key and public key are sent, so no charset is passed and the
				// library default applies.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				if (response != null) {
					String responseValue = EntityUtils.toString(response
							.getEntity());
					UtilLog.LOGI(TAG, "result = " + responseValue);
					JSONObject result_json = new JSONObject(responseValue);
					boolean response_error = (1 == result_json
							.optInt("response_error"));

					if (response_error) {
						String errorCode = result_json
								.optString("response_error_code");
						Log.i(TAG, "errorCode: " + errorCode);
						result = errorCode;
					} else {
						final TableTraining tableTraining = new TableTraining(eActivity);
						// The local row is deleted only after the server confirms the removal.
						tableTraining.deleteTrainingByPublickey(serie.getPublickey());
						result = "OK";
					}
				} else {
					result = "empty";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "UEE";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "CPE";
			} catch (IOException e) {
				e.printStackTrace();
				result = "IOE";
			} catch (JSONException e) {
				e.printStackTrace();
				result = "JNE";
			}
		} else
			result = "NET";
		return result;

	}
	
	/**
	 * Moves the serie between the enabled and disabled lists, both on the server and locally. A
	 * status of "0" takes the disable branch, and any other value takes the enable branch.
	 */
	public String enableDisableSerie(final String status) {
		UtilLog.LOGD(TAG, "disableSerie");
		String result = "none";
		final TableTrainee tableTrainee = new TableTrainee(eActivity);
		final Trainee trainee = tableTrainee.getTraineeByTraineeId(extraTraineeID);
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			final HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				final HttpPost post = new HttpPost(
						"https://service.example/api/trainingmanager/enabledisableserie");
				nameValuePairs.add(new BasicNameValuePair("apikey", user
						.getApiKey()));
				nameValuePairs.add(new BasicNameValuePair("serie_publickey", serie.getPublickey()));
				// The status string is sent to the server exactly as the caller passed it.
				nameValuePairs.add(new BasicNameValuePair("status", String.valueOf(status)));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				if (response != null) {
					String responseValue = EntityUtils.toString(response
							.getEntity());
					UtilLog.LOGI(TAG, "result = " + responseValue);
					JSONObject result_json = new JSONObject(responseValue);
					boolean response_error = (1 == result_json
							.optInt("response_error"));

					if (response_error) {
						String errorCode = result_json
								.optString("response_error_code");
						Log.i(TAG, "errorCode: " + errorCode);
						result = errorCode;
					} else {
						// The order returned by the server is only logged; the local order is
						// computed from the local table below.
						UtilLog.LOGD(TAG, "order = " + result_json.optInt("serie_order"));
						final TableTraining tableTraining = new TableTraining(eActivity);
						// Example: if this trainee's disabled series have a highest order of 4,
						// disabling gives this serie order 5 and local status "2". Enabling does
						// the same with the highest order among the enabled series.
						int serieOrder = 0;
						// the serie goes to the end of its new list: status "2" locally when disabled, "1" when enabled
						if (status.equals("0")) {
							// The table helper takes the trainee id as a String, which is why it
							// is converted here.
							serieOrder = tableTraining.getMaxOrderSerieDisabled(String.valueOf(trainee.getTraineeId()));
							tableTraining.updateTrainingOrder(serie.getPublickey(), serieOrder+1);
							tableTraining.updateTrainingStatus(serie.getPublickey(), "2");
						} else {
							serieOrder = tableTraining.getMaxOrderSerieenabled(String.valueOf(trainee.getTraineeId()));
							tableTraining.updateTrainingOrder(serie.getPublickey(), serieOrder+1);
							tableTraining.updateTrainingStatus(serie.getPublickey(), "1");
						}
							
							
						result = "OK";
					}
				} else {
					result = "empty";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "UEE";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "CPE";
			} catch (IOException e) {
				e.printStackTrace();
				result = "IOE";
			} catch (JSONException e) {
				e.printStackTrace();
				result = "JNE";
			}
		} else
			result = "NET";
		return result;

	}
	
}
