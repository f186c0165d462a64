/*
 * Downloads one trainee's trainings and their exercises from the server and replaces that
 * trainee's local copy with them. getTrainings posts the API key and trainee id. On a reply
 * without an error it deletes the stored exercises and then the stored trainings, and inserts the
 * parsed ones, including the members of circuit exercises. It then calls the update endpoint with
 * the same form fields plus a trainee filter and stamps the local update record with the device's
 * current date. The constructor only stores the activity, user and trainee that each call reads.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.Trainee;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what one sync needs: the user supplies the API key, the trainee supplies the id, and the
 * activity is handed to every table helper.
 */
public class TraineeTrainingsTransaction {
	private static final String TAG = "TrainingsTransaction";

	private User user;
	/**
	 * Replaced by a fresh DefaultHttpClient on every getTrainings call; the trainings request and
	 * the update request of one call share it.
	 */
	private HttpClient client;
	private Trainee trainee;
	private Activity eActivity;

	public TraineeTrainingsTransaction(Activity eActivity, User user, Trainee trainee) {
		this.eActivity = eActivity;
		this.user = user;
		this.trainee = trainee;
	}

	/**
	 * Returns the server's response_error_code when the reply sets response_error to 1, "empty"
	 * when the first response is null, "DER" when the update response is null, and otherwise "OK".
	 * IOException and JSONException reach the caller instead of becoming codes. Because optString
	 * gives an empty string for a missing key, an error reply without a code returns "".
	 */
	public String getTrainings() throws IOException, JSONException {

		TableTraining tTraining = new TableTraining(eActivity);
		TableExercise tExercise = new TableExercise(eActivity);

		client = new DefaultHttpClient();
		// Connecting is bounded at 10000 ms = 10 s, and waiting for each read of the response at
		// 60000 ms.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpResponse response;
		HttpPost post = new HttpPost("https://fitness-service.example/api/training_v3/by_user_id");

		// This list is reused for the update request further down, which appends one more field to
		// these four.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();        

		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("user_id", Integer.toString(trainee.getTraineeId())));
		// Height and width are fixed values here, not read from the device or the trainee.
		nameValuePairs.add(new BasicNameValuePair("height", "340"));
		nameValuePairs.add(new BasicNameValuePair("width", "340"));

		UtilLog.LOGD(TAG, "URL: https://fitness-service.example/api/training_v3/by_user_id");
		UtilLog.LOGD(TAG, "user_id: " + trainee.getTraineeId());



		// No charset is given, so the library default, ISO-8859-1, encodes the form.
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		response = client.execute(post);
		if (response != null) {
			final String result = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(result);
			// Only a response_error of exactly 1 counts as failure; a missing key makes optInt
			// return 0, which takes the success path.
			boolean bError = (1 == json.optInt("response_error"));
			if(bError) {
				String errorCode = json.optString("response_error_code");
				Log.i(TAG, "errorCode: " + errorCode);
				return errorCode;
			} else {

				UtilLog.LOGD(TAG, "-------------------------------------------------");
				// Obtem todas as séries do usuário
				List<Training> listTraining = tTraining.getAllTrainingByTraineeId(trainee.getTraineeId());

				// Percorre todas as séries e excluí seus exercícios
				UtilLog.LOGD(TAG, "Deleta exercícios de " + listTraining.size() + " séries");
				// Exercises are removed training by training before the trainings themselves,
				// since their training ids come from the rows that the next delete removes.
				for(Training training : listTraining) {
					UtilLog.LOGD(TAG, "Série id("+ training.getTrainingId() + ") - name("+ training.getName() + ")");
					tExercise.deleteAllExerciseByTrainingId(training.getTrainingId());
					UtilLog.LOGD(TAG, "========");
				}

				// Exclui todas as séries do usuário
				UtilLog.LOGD(TAG, "Deletou todos os exercícios, agora deleta todas as séries");
				// The local copy is wiped only once the server has answered without error, so a failed
				// request keeps it; a parse error below still leaves this trainee with no trainings
				// stored until the next successful sync.
				tTraining.deleteAllTrainingByTraineeId(trainee.getTraineeId());
				UtilLog.LOGD(TAG, "-------------------------------------------------");

				JSONArray trainingsArray = json.optJSONArray("training");
				for(int i=0;i<trainingsArray.length();i++){
					JSONObject trainingObj = trainingsArray.getJSONObject(i);

					Training training = new Training();
					training.setExpireDate(trainingObj.optString("response_serie_expiry"));
					training.setFullDescription(trainingObj.optString("response_serie_description"));
					training.setLastUpdate(trainingObj.optString("response_serie_lastupdate"));
					training.setName(trainingObj.optString("response_serie_name"));
					// Numeric fields arrive as JSON strings and go through Integer.valueOf, so "2"
					// becomes 2. A missing key yields "" from optString, and the resulting
					// NumberFormatException is not declared and passes to the caller.
					training.setOrder(Integer.valueOf(trainingObj.optString("response_serie_order")));
					training.setDifficulty(Integer.valueOf(trainingObj.optString("response_serie_difficulty")));
					training.setSerieDateInit(trainingObj.optString("response_serie_date_init"));
					training.setSerieDateEnd(trainingObj.optString("response_serie_date_end"));
					training.setPublickey(trainingObj.optString("response_serie_publickey"));
					// Status is read with optInt instead, so a missing status becomes 0 rather
					// than an exception.
					training.setStatus(trainingObj.optInt("response_serie_status"));
					// The server's id becomes the local training id and is reused as the training
					// id of every exercise and circuit member below.
					int _trainingId = Integer.valueOf(trainingObj.optString("response_serie_id"));
					training.setTrainingId(_trainingId);
					training.setIsHistory(0);

					// Unlike the opt calls, getJSONArray throws JSONException when a training has
					// no exercise list.
					JSONArray exercisesArray = trainingObj.getJSONArray("response_serie_exercises");
					for(int j=0;j<exercisesArray.length();j++){
						JSONObject exerciseObj = exercisesArray.getJSONObject(j);

						Exercise exercise = new Exercise();
						exercise.setExecution(exerciseObj.optString("execution"));
						exercise.setExerciseID(Integer.valueOf(exerciseObj.optString("id")));
						exercise.setFullDescription(exerciseObj.optString("description"));
						exercise.setFullInstruction(exerciseObj.optString("instruction"));
						exercise.setIcon(exerciseObj.optString("icon"));
						exercise.setIsCircuit(Integer.valueOf(exerciseObj.optString("iscircuit")));
						exercise.setCircuitId(Integer.valueOf(exerciseObj.optString("circuit_id")));
						// Every downloaded exercise starts as not done.
						exercise.setIsDone(0);
						exercise.setMuscle(exerciseObj.optString("muscle"));
						exercise.setName(exerciseObj.optString("name"));
						exercise.setOrder(Integer.valueOf(exerciseObj.optString("order")));
						exercise.setTrainingId(training.getTrainingId());
						exercise.setType(exerciseObj.optString("type"));
						exercise.setImage1(exerciseObj.optString("image1"));
						exercise.setImage2(exerciseObj.optString("image2"));
						exercise.setVideo(exerciseObj.optString("video"));

						exercise.setLoad(exerciseObj.optString("load"));
						exercise.setRest(exerciseObj.optString("rest"));
						exercise.setSerie(exerciseObj.optString("serie"));
						exercise.setRepeat(exerciseObj.optString("repeat"));
						exercise.setTraineeId(trainee.getTraineeId());
						exercise.setTrainingId(_trainingId);
						exercise.setIsHistory(0);

						// The circuit exercise is stored as its own row, and its members follow as
						// separate rows.
						tExercise.addExercise(exercise);

						// This check reads iscircuit with optInt, while setIsCircuit above parsed
						// the same value with Integer.valueOf; for "1" both give 1.
						if(exerciseObj.optInt("iscircuit") == 1) {
							JSONArray exercisesCircuitArray = exerciseObj.getJSONArray("exercises");
							for(int n=0;n<exercisesCircuitArray.length();n++){
								JSONObject exerciseCircuitObj = exercisesCircuitArray.getJSONObject(n);
								Exercise exerciseCircuit = new Exercise();
								exerciseCircuit.setExerciseID(Integer.valueOf(exerciseCircuitObj.optString("id")));
								// Each member takes its circuit_id from its own JSON entry, not
								// from the parent exercise.
								exerciseCircuit.setCircuitId(Integer.valueOf(exerciseCircuitObj.optString("circuit_id")));
								Log.i(TAG, "circuit_id: " + exerciseCircuitObj.optString("circuit_id"));

								exerciseCircuit.setName(exerciseCircuitObj.optString("name"));
								exerciseCircuit.setType(exerciseCircuitObj.optString("type"));
								exerciseCircuit.setVideo(exerciseCircuitObj.optString("video"));
								exerciseCircuit.setFullInstruction(exerciseCircuitObj.optString("instruction"));
								exerciseCircuit.setFullDescription(exerciseCircuitObj.optString("description"));
								exerciseCircuit.setMuscle(exerciseCircuitObj.optString("muscle"));
								exerciseCircuit.setIcon(exerciseCircuitObj.optString("icon"));
								exerciseCircuit.setExecution(exerciseCircuitObj.optString("execution"));
								exerciseCircuit.setOrder(Integer.valueOf(exerciseCircuitObj.optString("order")));

								// Members are stored as non-circuit rows, and their entries are
								// not searched for a nested exercises array.
								exerciseCircuit.setIsCircuit(0);
								exerciseCircuit.setIsDone(0);
								exerciseCircuit.setTrainingId(training.getTrainingId());

								exerciseCircuit.setImage1(exerciseCircuitObj.optString("image1"));
								exerciseCircuit.setImage2(exerciseCircuitObj.optString("image2"));

								exerciseCircuit.setLoad(exerciseCircuitObj.optString("load"));
								exerciseCircuit.setRest(exerciseCircuitObj.optString("rest"));
								exerciseCircuit.setSerie(exerciseCircuitObj.optString("serie"));
								exerciseCircuit.setRepeat(exerciseCircuitObj.optString("repeat"));
								exerciseCircuit.setTraineeId(trainee.getTraineeId());
								exerciseCircuit.setTrainingId(_trainingId);
								exerciseCircuit.setIsHistory(0);

								tExercise.addExercise(exerciseCircuit);

							}
						}
					}

					training.setTraineeId(trainee.getTraineeId());
					// Each training row is inserted only after all its exercises, so a failure
					// inside one training's exercise list leaves the exercises added so far
					// without a stored training row.
					tTraining.addTraining(training);
				}


				TableUpdate updateTable = new TableUpdate(eActivity);
				// With more than one update row the table is cleared. The count is read again
				// below, so three rows lead to deleteAllUpdate and then to a new Update(true) if
				// that left the table empty. A single row is reused.
				if(updateTable.getUpdateCount() > 1)
					updateTable.deleteAllUpdate();

				Update update;
				if(updateTable.getUpdateCount() > 0)
					update = updateTable.getAllUpdate().get(0);
				else
					update = new Update(true);


				HttpPost postUpdate = new HttpPost("https://fitness-service.example/api/update");
				// Appending to the same list sends apikey, user_id, height, width and
				// filter=trainee together to the update endpoint.
				nameValuePairs.add(new BasicNameValuePair("filter", "trainee"));
				postUpdate.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse responseUpdate = client.execute(postUpdate);
				if (responseUpdate != null) {
					final String result2 = EntityUtils.toString(responseUpdate.getEntity());
					// The reply must parse as a JSON object; otherwise JSONException leaves the
					// stored update date as it was.
					JSONObject json2 = new JSONObject(result2);

					// The stored trainee date is the device's current date, not a value taken from
					// the server reply.
					update.setTrainee(AndroidUtils.getCurrentDate());
					// The count is read once more. It is 0 only when no row existed or the earlier
					// clearing emptied the table, and in that case the Update is inserted instead
					// of updated.
					if(updateTable.getUpdateCount() > 0)
						updateTable.updateUpdate(update);
					else
						updateTable.addUpdate(update);
				}
				else {
					return "DER";
				}

				return "OK";

			}
		}
		else {
			return "empty";
		}
	}
}
