/*
 * Synchronises the local trainee tables with the trainer's trainee list from the web service, then
 * records the server's last trainee-update date. getTrainees posts the user's API key and inserts
 * or updates every trainee returned. It then removes local trainees the server no longer lists,
 * along with their history, messages, trainings and exercises. Finally it posts the same key with
 * a trainee filter to the update endpoint and stores the returned date in the update table. The
 * result is the server's error code, "OK", "DER" when the second response is null, or "empty" when
 * the first response is null.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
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

public class TraineesTransaction {
	private Activity eActivity;
	/**
	 * Assigned on each getTrainees call and used for both requests of that call, then shut down at
	 * its end.
	 */
	private HttpClient client;
	private User user;
	private static final String TAG = "TraineesTransaction";
	
	public TraineesTransaction(Activity eActivity, User user){
		this.eActivity = eActivity;
		this.user = user;
	}
	
	public String getTrainees() throws IOException, JSONException {
		String result = "empty";
		TableTrainee tableTr = new TableTrainee(eActivity);
		client = new DefaultHttpClient();
		// Waits 10 s to connect and 60 s for data; a timeout surfaces as an IOException to the
		// caller.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitness-service.example/api/trainer/trainees");
		// add nameValuePair data
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// This list is reused for the update request below, so that request carries the API key
		// too.
		pairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		post.setEntity(new UrlEncodedFormEntity(pairs));
		// prepared the WEBSERVICE
		HttpResponse response = client.execute(post);
		String resultString;
		if (response != null) {
			resultString = EntityUtils.toString(response.getEntity());
			// parse JSON
			JSONObject JObject = new JSONObject(resultString);
			// optInt gives 0 when the flag is missing or not numeric, so a response without it is
			// treated as success.
			boolean error = (1 == JObject.optInt("response_error"));
			if (error) {
				// get error message
				String errorCode = JObject.optString("response_error_code");
				Log.i(TAG, "errorCode: " + errorCode);
				result = errorCode;
			} else {
				// get trainees
				List<Integer> serverTraineesIDs = new ArrayList<Integer>();
				// The success branch requires a "trainees" array; optJSONArray returns null
				// without one, and length() would then throw.
				JSONArray traineeArray = JObject.optJSONArray("trainees");
				for (int i = 0; i < traineeArray.length(); i++) {
					JSONObject traineeObject = traineeArray.getJSONObject(i);
					Trainee trainee = new Trainee();
					// set data
					trainee.setTrainerId(user.getServerid());
					// optString yields "" for a missing id, and Integer.valueOf("") throws
					// NumberFormatException out of the method; "42" becomes 42.
					trainee.setTraineeId(Integer.valueOf(traineeObject.optString("response_treinee_id")));
					trainee.setFirstName(traineeObject.optString("response_treinee_name"));
					trainee.setLastName(traineeObject.optString("response_treinee_lastname"));
					trainee.setEmail(traineeObject.optString("response_treinee_email"));
					trainee.setTreineeImage(traineeObject.optString("response_treinee_photo"));
					// Keyed on the server trainee id, so repeating a sync with the same list
					// updates rows instead of duplicating them.
					if (tableTr.checkTraineeExists(trainee.getTraineeId())) {
						// update trainee
						tableTr.updateTrainee(trainee);
					} else {
						// insert trainee
						tableTr.addTrainee(trainee);
					}
					// These ids drive the pruning step below.
					serverTraineesIDs.add(trainee.getTraineeId());
				}
				for (int i : serverTraineesIDs) {
					UtilLog.LOGD(TAG, "i: " + i);
		        }


                // Local trainees are selected by the trainer id stored in shared preferences under
                // "UserServerId", not by user.getServerid(); a missing value falls back to "0",
                // and a non-numeric one makes valueOf throw.
                List<Trainee>listTrainee = tableTr.getAllTrainee(Integer.valueOf(new SharedUtils(eActivity).getStringFromShared("UserServerId", "0")));
                for (Trainee trainee : listTrainee){
                    int id = trainee.getTraineeId();
                    // valida
                    if (!serverTraineesIDs.contains(id)){
                        UtilLog.LOGD(TAG, "DELETA id("+id+")");
                        // deleta o trainee
                        tableTr.deleteTraineeByTraineeId(id);
                        // deleta historic
                        new TableHistory(eActivity).deleteAllHistoryForUser(id);
                        // deleta messages
                        new TableMessage(eActivity).deleteMessagesFromDeletedUser(id);
                        // deleta de trainings e exercises
                        TableTraining tableTrain = new TableTraining(eActivity);
                        TableExercise tableEx = new TableExercise(eActivity);
                        UtilLog.LOGD(TAG, "-------------------------------------------------");
                        // Trainings are read before they are deleted because exercises are found
                        // by training id; removing the trainings first would leave their exercises
                        // unreachable here.
                        List<Training> trainings = tableTrain.getAllTrainingByTraineeId(id);
                        UtilLog.LOGD(TAG, "Deleta exercícios de "+trainings.size()+" séries");
                        for (Training training : trainings){
                            UtilLog.LOGD(TAG, "Série id("+training.getTrainingId()+") - name("+training.getName()+")");
                            tableEx.deleteAllExerciseByTrainingId(training.getTrainingId());
                            UtilLog.LOGD(TAG, "========");
                        }
                        UtilLog.LOGD(TAG, "Deletou todos os exercícios, agora deleta todas as séries");
                        tableTrain.deleteAllTrainingByTraineeId(id);
                        UtilLog.LOGD(TAG, "-------------------------------------------------");
                    }
                }

				// sync update time
				TableUpdate tableUpd = new TableUpdate(eActivity);
				// Keeps at most one update row: with two or more rows all are cleared, so the next
				// check finds 0 and builds a fresh Update(true). For example, 3 rows become 0, and
				// a new row is added below.
				if (tableUpd.getUpdateCount() > 1) {
					tableUpd.deleteAllUpdate();
				}
				// check if has outdated updates
				Update upd = null;
				if (tableUpd.getUpdateCount() > 0) {
					upd = tableUpd.getAllUpdate().get(0);
				} else {
					upd = new Update(true);
				}
				// make request
				HttpPost postUpd = new HttpPost("https://fitness-service.example/api/update");
				// add filter
				pairs.add(new BasicNameValuePair("filter", "trainee"));
				postUpd.setEntity(new UrlEncodedFormEntity(pairs));
				// prepared the WEBSERVICE
				HttpResponse responseUpd = client.execute(postUpd);
				if (responseUpd != null) {
					// get last date update trainee
					resultString = EntityUtils.toString(responseUpd.getEntity());
					JObject = new JSONObject(resultString);
					// Unlike the opt* reads above, getJSONObject and getString throw JSONException
					// when the key is missing.
					JSONObject updObject = JObject.getJSONObject("response_update");
					String upd_lastupdate = updObject.getString("trainee");
					upd.setTrainee(upd_lastupdate);
					UtilLog.LOGD(TAG, "Data trainee update: "+ upd_lastupdate);
					// save date in database
					long resultAdd = 0;
					// The count is still 1 or 0 after the cleanup, choosing update of the kept row
					// or insertion of the new one.
					if (tableUpd.getUpdateCount() > 0) {
						resultAdd = tableUpd.updateUpdate(upd);
						UtilLog.LOGD(TAG, "update: "+ resultAdd);
					} else {
						resultAdd = tableUpd.addUpdate(upd);
						UtilLog.LOGD(TAG, "add: "+ resultAdd);
					}
					Update localUpd;
					if (tableUpd.getUpdateCount() > 0) {
						// Read back only to log the stored trainee date.
						localUpd = tableUpd.getAllUpdate().get(0);
					} else {
						localUpd = new Update(true);
					}
					UtilLog.LOGD(TAG, "trainee local after upd : " + localUpd.getTrainee());
				} else {
					// Trainee changes made above stay in the database even when this path is
					// taken.
					return "DER";
				}
				result = "OK";
			}
		}
		// Releases the connections used by both requests.
		client.getConnectionManager().shutdown();
		return result;
	}
}
