/*
 * Sends trainee create, update and delete requests to the server and mirrors each success in the
 * local database. Every method follows the same path. It returns "NET" when
 * AndroidUtils.isServerOK fails, then posts the change and returns the server's error code when
 * response_error is 1. Otherwise it applies the local change, posts to the update endpoint and
 * stores the returned trainee date through TableUpdate. Caught exceptions are turned into short
 * codes instead of being thrown, and the constructor only keeps the user, trainee and activity
 * that each call reads.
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
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TraineeTransaction {
	private static final String TAG = "TraineeTransaction";
	/**
	 * Reassigned by each call, always with a 10 s connect timeout and a 60 s read timeout.
	 */
	private HttpClient client;
	private User user;
	/**
	 * Source of the values sent and stored. addTrainee and updTrainee read the names and email,
	 * and updTrainee also reads the local _id. delTrainee reads the email and traineeId and passes
	 * the whole object to the local delete.
	 */
	private Trainee trainee;
	private Activity eActivity;

	public TraineeTransaction(User user, Trainee trainee, Activity eActivity) {
		this.user = user;
		this.trainee = trainee;
		this.eActivity = eActivity;
	}

	/**
	 * Returns "NET", "empty", "DER", "OK" or the server's error code. For the caught exception
	 * kinds it returns UEE, CPE, IOE or JNE.
	 */
	public String addTrainee() {

		UtilLog.LOGD(TAG, "addTrainee");

		// This check sits before the try, so a "NET" return does not run the finally block below.
		if(!AndroidUtils.isServerOK())
			return "NET";

		client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post;
		HttpResponse response;

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Adiciona trainee
			post = new HttpPost("https://fitness-service.example/api/trainee/add");
			nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
			nameValuePairs.add(new BasicNameValuePair("name", trainee.getFirstName()));
			nameValuePairs.add(new BasicNameValuePair("lastname", trainee.getLastName()));
			nameValuePairs.add(new BasicNameValuePair("email", trainee.getEmail()));
			// The password goes into the form and is also copied into the local row further down.
			nameValuePairs.add(new BasicNameValuePair("password", trainee.getPassword()));

			// The form is UTF-8 encoded, so accented names reach the server as typed.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			response = client.execute(post);
			if (response != null) {
				final String result = EntityUtils.toString(response.getEntity());
				UtilLog.LOGI(TAG, "result = " + result);

				JSONObject json = new JSONObject(result);
				// A response_error of exactly 1 is the only failure signal; any other value,
				// including a missing key, continues as success.
				boolean bError = (1 == json.optInt("response_error"));
				if(bError) {
					final String errorCode = json.optString("response_error_code");
					Log.i(TAG, "errorCode: " + errorCode);
					return errorCode;
				} else {
					SharedUtils shared = new SharedUtils(eActivity);
					// Adiciona trainee no Banco de dados
					Trainee trainee = new Trainee();
					trainee.setFirstName(this.trainee.getFirstName());
					trainee.setLastName(this.trainee.getLastName());
					trainee.setEmail(this.trainee.getEmail());
					trainee.setPassword(this.trainee.getPassword());
					// The trainer id is parsed from the stored UserServerId string, so "12" gives
					// 12, and the default "0" gives 0 when nothing is stored.
					trainee.setTrainerId(Integer.valueOf(shared.getStringFromShared("UserServerId", "0")));

					// optInt yields 0 when the reply has no id, and that 0 is then stored as the
					// trainee id.
					trainee.setTraineeId(json.optInt("id"));

					// Every new trainee gets the same fixed avatar image address.
					trainee.setTreineeImage("https://fitness-service.example/image/download/80/80/assets/images/pixel-admin/avatar.png");
					TableTrainee tableTrainee = new TableTrainee(eActivity);
					tableTrainee.addTrainee(trainee);
				}
			}
			else {
				// Returned only when execute gives null; the update endpoint is then not called.
				return "empty";
			}


			// Atualiza a data do servidor
			HttpPost postUpdate = new HttpPost("https://fitness-service.example/api/update");
			// The same list gets filter=trainee appended, so the update call also carries the
			// apikey, names, email and password of the add request.
			nameValuePairs.add(new BasicNameValuePair("filter", "trainee"));
			postUpdate.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse responseUpdate = client.execute(postUpdate);
			if (responseUpdate != null) {
				final String result = EntityUtils.toString(responseUpdate.getEntity());
				JSONObject json = new JSONObject(result);
				// getJSONObject and getString throw when response_update or its trainee entry is
				// missing. The method then returns "JNE" although the trainee row was already
				// added locally.
				JSONObject jsonResponse = json.getJSONObject("response_update");
				String serverDate = jsonResponse.getString("trainee");
				UtilLog.LOGD(TAG, "========================================");
				UtilLog.LOGD(TAG, "serverDate: " + serverDate);
				UtilLog.LOGD(TAG, "========================================");

				// Persisti date na base
				TableUpdate tUpdate = new TableUpdate(eActivity);
				// The server's date, not the device clock, is what gets stored here.
				int retorno = tUpdate.updateTraineeDate(serverDate);

				UtilLog.LOGD(TAG, "[trainee] atualiza data treino = [" + retorno + "] : " + serverDate);

			} else {
				return "DER";
			}
			return "OK";

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "UEE";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "CPE";
		} catch (IOException e) {
			e.printStackTrace();
			return "IOE";
		} catch (JSONException e) {
			e.printStackTrace();
			return "JNE";
		} finally {
			// Runs on every path out of the try, including the error-code and "empty" returns, and
			// releases the client's connections.
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Same flow as addTrainee, but without the password and without a finally block. The local row
	 * is located by its local _id rather than by the server trainee id.
	 */
	public String updTrainee() {

		UtilLog.LOGD(TAG, "updTrainee");

		if(!AndroidUtils.isServerOK())
			return "NET";

		client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post;
		HttpResponse response;

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Atualiza uma trainee
			post = new HttpPost("https://fitness-service.example/api/trainee/upd");
			nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
			nameValuePairs.add(new BasicNameValuePair("name", trainee.getFirstName()));
			nameValuePairs.add(new BasicNameValuePair("lastname", trainee.getLastName()));
			nameValuePairs.add(new BasicNameValuePair("email", trainee.getEmail()));

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			response = client.execute(post);
			if (response != null) {
				final String result = EntityUtils.toString(response.getEntity());
				UtilLog.LOGI(TAG, "result = " + result);

				JSONObject json = new JSONObject(result);
				boolean bError = (1 == json.optInt("response_error"));
				if(bError) {
					final String errorCode = json.optString("response_error_code");
					Log.i(TAG, "errorCode: " + errorCode);
					return errorCode;
				} else {
					// Atualiza trainee no Banco de dados
					Trainee trainee = new Trainee();
					trainee.set_id(this.trainee.get_id());
					trainee.setFirstName(this.trainee.getFirstName());
					trainee.setLastName(this.trainee.getLastName());

					TableTrainee tableTrainee = new TableTrainee(eActivity);
					// Only first and last name are written to the local row, one column per call;
					// the email sent to the server stays as stored locally.
					tableTrainee.updateTraineeField(this.trainee.get_id(), "firstName", this.trainee.getFirstName());
					tableTrainee.updateTraineeField(this.trainee.get_id(), "lastName", this.trainee.getLastName());
				}
			}
			else {
				return "empty";
			}


			// Atualiza a data do servidor
			HttpPost postUpdate = new HttpPost("https://fitness-service.example/api/update");
			// Appending filter here sends the apikey, names and email along with it to the update
			// endpoint.
			nameValuePairs.add(new BasicNameValuePair("filter", "trainee"));
			postUpdate.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse responseUpdate = client.execute(postUpdate);
			if (responseUpdate != null) {
				final String result = EntityUtils.toString(responseUpdate.getEntity());
				JSONObject json = new JSONObject(result);
				// A missing response_update or trainee entry ends in "JNE", but the name change
				// above stays in the local table.
				JSONObject jsonResponse = json.getJSONObject("response_update");
				String serverDate = jsonResponse.getString("trainee");
				UtilLog.LOGD(TAG, "========================================");
				UtilLog.LOGD(TAG, "serverDate: " + serverDate);
				UtilLog.LOGD(TAG, "========================================");

				// Persisti date na base
				TableUpdate tUpdate = new TableUpdate(eActivity);
				int retorno = tUpdate.updateTraineeDate(serverDate);

				UtilLog.LOGD(TAG, "[trainee] atualiza data treino = [" + retorno + "] : " + serverDate);

			} else {
				return "DER";
			}
			return "OK";

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "UEE";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "CPE";
		} catch (IOException e) {
			e.printStackTrace();
			return "IOE";
		} catch (JSONException e) {
			e.printStackTrace();
			return "JNE";
		}

	}

	/**
	 * Deletes the trainee on the server, identified by email, then removes the local trainee row,
	 * history, chat messages, exercises and trainings tied to that trainee id.
	 */
	public String delTrainee() {

		UtilLog.LOGD(TAG, "delTrainee");
		if(!AndroidUtils.isServerOK())
			return "NET";

		client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post;
		HttpResponse response;

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Delete uma trainee
			post = new HttpPost("https://fitness-service.example/api/trainee/del");
			nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
			nameValuePairs.add(new BasicNameValuePair("email", trainee.getEmail()));

			// No charset is given here, so the library default applies to the encoded email.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = client.execute(post);
			if (response != null) {
				final String result = EntityUtils.toString(response.getEntity());
				UtilLog.LOGI(TAG, "result = " + result);

				JSONObject json = new JSONObject(result);
				boolean bError = (1 == json.optInt("response_error"));
				if(bError) {
					final String errorCode = json.optString("response_error_code");
					Log.i(TAG, "errorCode: " + errorCode);
					return errorCode;
				} else {

					UtilLog.LOGD(TAG, "TraineeID = " + trainee.getTraineeId());
					TableTrainee tTrainee = new TableTrainee(eActivity);
					// The trainee row goes first. History, messages and trainings below are
					// removed by traineeId, which the passed object must already hold.
					tTrainee.deleteTrainee(trainee);

					TableHistory tHistory = new TableHistory(eActivity);
					tHistory.deleteAllHistoryForUser(trainee.getTraineeId());

					// Exclui as mensagens do chat com o usuário excluído
					TableMessage tMessage = new TableMessage(eActivity);
					tMessage.deleteMessagesFromDeletedUser(trainee.getTraineeId());

					TableTraining tTraining = new TableTraining(eActivity);
					TableExercise tExercise = new TableExercise(eActivity);

					UtilLog.LOGD(TAG, "-------------------------------------------------");
					// Obtem todas as séries do usuário
					List<Training> listTraining = tTraining.getAllTrainingByTraineeId(trainee.getTraineeId());

					// Percorre todas as séries e excluí seus exercícios
					UtilLog.LOGD(TAG, "Deleta exercícios de " + listTraining.size() + " séries");
					// Exercises are removed while the trainings still exist, since they are found
					// only through each stored training's id.
					for(Training training : listTraining) {
						UtilLog.LOGD(TAG, "Série id("+ training.getTrainingId() + ") - name("+ training.getName() + ")");
						tExercise.deleteAllExerciseByTrainingId(training.getTrainingId());
						UtilLog.LOGD(TAG, "========");
					}

					// Exclui todas as séries do usuário
					UtilLog.LOGD(TAG, "Deletou todos os exercícios, agora deleta todas as séries");
					tTraining.deleteAllTrainingByTraineeId(trainee.getTraineeId());
					UtilLog.LOGD(TAG, "-------------------------------------------------");

				}
			}
			else {
				return "empty";
			}

			// Atualiza a data do servidor
			HttpPost postUpdate = new HttpPost("https://fitness-service.example/api/update");
			// filter=trainee is appended after apikey and email, so the update request carries all
			// three.
			nameValuePairs.add(new BasicNameValuePair("filter", "trainee"));
			postUpdate.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse responseUpdate = client.execute(postUpdate);
			if (responseUpdate != null) {
				final String result = EntityUtils.toString(responseUpdate.getEntity());
				JSONObject json = new JSONObject(result);
				// If this reply lacks response_update.trainee the call returns "JNE", and the
				// local rows removed above stay removed.
				JSONObject jsonResponse = json.getJSONObject("response_update");
				String serverDate = jsonResponse.getString("trainee");
				UtilLog.LOGD(TAG, "========================================");
				UtilLog.LOGD(TAG, "serverDate: " + serverDate);
				UtilLog.LOGD(TAG, "========================================");

				// Persisti date na base
				TableUpdate tUpdate = new TableUpdate(eActivity);
				int retorno = tUpdate.updateTraineeDate(serverDate);

				UtilLog.LOGD(TAG, "[trainee] atualiza data treino = [" + retorno + "] : " + serverDate);

			} else {
				return "DER";
			}
			// Reached only after the local delete and the stored server date both went through.
			return "OK";

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "UEE";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "CPE";
		} catch (IOException e) {
			e.printStackTrace();
			return "IOE";
		} catch (JSONException e) {
			e.printStackTrace();
			return "JNE";
		}

	}
}
