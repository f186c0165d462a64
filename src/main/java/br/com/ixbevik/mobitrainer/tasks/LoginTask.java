/*
 * Signs a user in off the UI thread, stores the account locally, and then pulls that user's data
 * from the server before handing control back. doInBackground posts the credentials with the push
 * registration id, builds a User from the JSON reply, and saves it to TableUser and SharedUtils.
 * It then runs a fixed chain of transactions chosen by user level, stopping at the first one that
 * does not return OK. onPostExecute closes the progress dialog, clears the isUpdating flag raised
 * at the start, and either runs LoginCallback or shows an alert for the result string. The shared
 * field is created in doInBackground and read in onPostExecute, so the two must run in that order.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.BlogTransaction;
import br.com.ixbevik.mobitrainer.transactions.ChatTransaction;
import br.com.ixbevik.mobitrainer.transactions.ClassScheduleTransaction;
import br.com.ixbevik.mobitrainer.transactions.DesignTransaction;
import br.com.ixbevik.mobitrainer.transactions.FeaturedTransaction;
import br.com.ixbevik.mobitrainer.transactions.HistoryTransaction;
import br.com.ixbevik.mobitrainer.transactions.ProfileTransaction;
import br.com.ixbevik.mobitrainer.transactions.SyncTransaction;
import br.com.ixbevik.mobitrainer.transactions.TraineesTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainerInfoTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainingsTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Integer, String> {

	private Activity eActivity;
	private boolean isShowing = false;

	private static final String TAG = "LoginTask";

	private String email, pass;
	private MaterialDialog dialog;
	private HttpClient client;
	private User user;
	/**
	 * Invoked only when the whole chain ends in OK. Every other result ends in an alert instead.
	 */
	private LoginCallback callBack;
	private SharedUtils shared;

	public LoginTask(Activity activity, String email, String pass,
			LoginCallback callBack) {
		this.eActivity = activity;
		this.email = email;
		this.pass = pass;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		abrirProgress("Aguarde...");
	}

	@Override
	protected String doInBackground(Void... args) {
		// isUpdating stays true for the whole login, including the NET path, and is cleared only
		// in onPostExecute.
		shared = new SharedUtils(eActivity);
		shared.saveBooleanToShared("isUpdating", true);
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
			try {
				// read the stored push registration id
				SharedUtils sharedUtils = new SharedUtils(eActivity, "gcm");
				// With the empty default, a device without a stored id sends an empty tokenid
				// rather than failing here.
				String regId = sharedUtils.getStringFromShared("registration_id", "");
				Log.i(TAG, "regId: " + regId);

				HttpPost httppost = new HttpPost("https://fitapp.example/api/authorize");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("email", email));
				nvps.add(new BasicNameValuePair("password", pass));
				nvps.add(new BasicNameValuePair("tokenos",
						"3"));
				nvps.add(new BasicNameValuePair("tokenid", regId));
				nvps.add(new BasicNameValuePair("app", "APP_CODE"));
				httppost.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse response = client.execute(httppost);

				if (response != null) {
					String sResponse = EntityUtils.toString(
							response.getEntity());
					JSONObject returnObject = new JSONObject(sResponse);

					// optInt yields 0 when the field is missing, so only an explicit 1 marks an
					// error, and a reply without response_error is read as a successful login.
					boolean error = (1 == returnObject
							.optInt("response_error")) ? true : false;
					Log.i(TAG, "error: " + error);

					if (error) {
						String errorCode = returnObject
								.optString("response_error_code");
						Log.i(TAG, "errorCode: " + errorCode);
						return errorCode;
					} else {
						// Success!
						user = new User();
						user.setFirstName(returnObject
								.optString("response_name"));
						user.setLastName(returnObject
								.optString("response_lastname"));
						user.setEmail(returnObject.optString("response_email"));
						user.setApiKey(returnObject.optString("response_apikey"));
						// Each of these optInt calls falls back to 0 when its field is missing, so
						// level, server id and trainer id become 0 rather than throwing.
						user.setLevel(returnObject.optInt("response_level"));
						user.setServerid(returnObject.optInt("response_id"));
						user.setTrainerid(returnObject
								.optInt("response_trainer_id"));
						// The server sends no creation time, so the time of this login is stored.
						user.setCreatedAt(AndroidUtils.getCurrentDate());

						// level 5 is an operator, who has no access to the app
						if (user.getLevel() == Config.USER_LEVEL_OPERATOR) {
							// Returned before the user is written to TableUser or the Login flag
							// is set, so an operator login leaves no stored session.
							return "operator";
						} else {
							// add user to database
							TableUser dbUser = new TableUser(eActivity);
							// The local row id returned here, not the server id, is what gets
							// saved as AdminId.
							long userId = dbUser.addUser(user);

							// save login info to shared
							shared.saveBooleanToShared("Login", true);
							// These values are written before any sync step runs. If a later step
							// fails, its code is returned with Login, AdminId and the ids already
							// stored.
							shared.saveStringToShared(
									"AdminId",
									String.valueOf(userId));
							shared.saveStringToShared(
									"UserServerId",
									String.valueOf(user.getServerid()));
							shared.saveStringToShared(
									"UserTRainerId",
									String.valueOf(user.getTrainerid()));

							// Set all trainer messages as old
							TableMessage tableMessage = new TableMessage(
									eActivity);
							// Existing trainer messages are marked read before any chat messages
							// are fetched below.
							tableMessage.setAllOldTrainerMessagesRead();

							// indicate if trainer or trainee
							shared.saveIntToShared("Level",
									user.getLevel());
							// This is the only progress value published in this class. It switches
							// the dialog text to the generic sync message.
							publishProgress(10);
							// if user level is trainee, sync trainings and
							// history
							if (user.getLevel() == Config.USER_LEVEL_TRAINEE) {
								UtilLog.LOGD(TAG, "Level USER_LEVEL_TRAINEE");

								// get trainings
								TrainingsTransaction trainings = new TrainingsTransaction(
										eActivity, user, false);
								// Every step below follows the same pattern: a result other than
								// OK is returned unchanged as the task result. onPostExecute then
								// shows it as Erro - <code> unless it is NET, 500 or 501.
								String result = trainings.getTrainings();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// Sync old offline database if any
								TableHistory historyOld = new TableHistory(
										eActivity);
								String oldUserKey = shared.getStringFromShared(
										"oldUser_apiKey", "");
								// Unsynced history left by a previous user is sent with that
								// user's saved api key, one record at a time. The first failure
								// returns before the deletion below, so the records and the key
								// remain for the next login.
								if (oldUserKey.length() > 0) {
									if (historyOld.getNotSyncHistoryCount() > 0) {
										User oldUser = new User();
										oldUser.setApiKey(oldUserKey);

										List<History> historyList = historyOld
												.getAllNotSyncHistory();
										for (int i = 0; i < historyList.size(); i++) {
											// sync
											SyncTransaction sync = new SyncTransaction(
													oldUser, historyList.get(i), eActivity);
											String syncResult = sync.sendHistory();
											if (!syncResult.equals("OK")) {
												return syncResult;
											}
										}
									}
								}
								// delete history and not sync items from old
								// database
								historyOld.deleteAllHistory();
								shared.saveStringToShared("oldUser_apiKey", "");

								// get history list from user web database
								HistoryTransaction history = new HistoryTransaction(
										eActivity, user);
								String result2 = history.getHistory();
								if (result2.equals("OK")) {
								} else {
									return result2;
								}

								// get interface images from server
								DesignTransaction design = new DesignTransaction(
										eActivity, user);
								result = design.getDesign();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get blog items from server
								BlogTransaction blog = new BlogTransaction(
										eActivity, user);
								result = blog.getBlog();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get featured items from server
								FeaturedTransaction featured = new FeaturedTransaction(
										eActivity, user);
								result = featured.getFeatured();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get trainer information
								TrainerInfoTransaction trainerInfo = new TrainerInfoTransaction(
										eActivity, user);
								result = trainerInfo.getTrainerInfo();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// Get trainee profile data
								ProfileTransaction profile = new ProfileTransaction(
										eActivity, user);
								result = profile.getProfile();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// Get trainee chat messages
								ChatTransaction chat = new ChatTransaction(
										eActivity, user);
								result = chat.getChat();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get class schedule
								ClassScheduleTransaction classSchedule = new ClassScheduleTransaction(
										eActivity, user);
								// Class schedule is the last trainee step, so reaching OK here
								// means every fetch in the chain succeeded.
								result = classSchedule.getHasClassSchedule();
								if (result.equals("OK")) {
								} else {
									return result;
								}
							} else {
								// Runs the same fetches as the trainee path from design through
								// class schedule, then adds the trainee list, and never touches
								// trainings or history.
								UtilLog.LOGD(TAG, "Level USER_LEVEL_MASTERTRAINER OR USER_LEVEL_TRAINER");

								// get interface images from server
								DesignTransaction design = new DesignTransaction(
										eActivity, user);
								String result = design.getDesign();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get blog items from server
								BlogTransaction blog = new BlogTransaction(
										eActivity, user);
								result = blog.getBlog();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get featured items from server
								FeaturedTransaction featured = new FeaturedTransaction(
										eActivity, user);
								result = featured.getFeatured();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get trainer information
								TrainerInfoTransaction trainerInfo = new TrainerInfoTransaction(
										eActivity, user);
								result = trainerInfo.getTrainerInfo();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get profile data
								ProfileTransaction profile = new ProfileTransaction(
										eActivity, user);
								result = profile.getProfile();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get chat messages
								ChatTransaction chat = new ChatTransaction(
										eActivity, user);
								result = chat.getChat();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get class schedule
								ClassScheduleTransaction classSchedule = new ClassScheduleTransaction(
										eActivity, user);
								result = classSchedule.getHasClassSchedule();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								// get trainees
								TraineesTransaction trainees = new TraineesTransaction(
										eActivity, user);
								result = trainees.getTrainees();
								if (result.equals("OK")) {
								} else {
									return result;
								}

								TableMessage messageOld = new TableMessage(
										eActivity);
								// Uses the server id saved just after login. UserServerId is
								// always written before this point on this path, so the default of
								// 0 does not apply here.
								messageOld
										.setAllOldTraineeMessagesRead(shared
												.getStringFromShared(
														"UserServerId",
														"0"));

							}
							// Reached only when every step of the chosen chain returned OK.
							return "OK";
						}
					}
				} else {
					return "empty";
				}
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
		} else {
			return "NET";
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Maps a published step number to dialog text. doInBackground publishes only 10.
		if (values[0] == 1) {
			dialog.setContent("Sincronizando treinos...");
		}
		if (values[0] == 2) {
			dialog.setContent("Sincronizando histórico...");
		}
		if (values[0] == 3) {
			dialog.setContent("Sincronizando interface...");
		}
		if (values[0] == 4) {
			dialog.setContent("Sincronizando blog...");
		}
		if (values[0] == 5) {
			dialog.setContent("Sincronizando imagens de destaque...");
		}
		if (values[0] == 6) {
			dialog.setContent("Sincronizando dados do treinador...");
		}
		if (values[0] == 7) {
			dialog.setContent("Sincronizando alunos...");
		}
		if (values[0] == 8) {
			dialog.setContent("Sincronizando o perfil...");
		}
		if (values[0] == 9) {
			dialog.setContent("Sincronizando o chat...");
		}
		if (values[0] == 10) {
			dialog.setContent("Sincronizando...");
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		fecharProgress();

		// Cleared on every outcome, after the dialog is closed. shared is non-null here because
		// doInBackground assigns it in its first statement.
		shared.saveBooleanToShared("isUpdating", false);

		// The server code 500 shows a wrong-credentials alert and 501 a not-part-of-this-app
		// alert. Any other code is appended to the text, so for example IOE appears as Erro - IOE.
		if (result.equals("OK")) {
			callBack.callback();
		} else if (result.equals("empty")) {
			AndroidUtils.alertDialog(eActivity,
					"Falha ao realizar login.\nTente novamente mais tarde.");
		} else if (result.equals("operator")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Falha ao realizar login.\nOperador não possui acesso ao aplicativo.");
		} else {
			if (result.equals("NET")) {
				AndroidUtils.alertDialog(eActivity,
						"Verifique a sua conexão com a internet.");
			} else if (result.equals("500")) {
				AndroidUtils
						.alertDialog(eActivity,
								"Usuário ou senha incorretos.\nTente novamente.");
			} else if (result.equals("501")) {
				AndroidUtils.alertDialog(eActivity,
						"Usuário não pertence a essa aplicação.");
			} else {
				AndroidUtils.alertDialog(eActivity,
						"Falha ao realizar login.\nErro - " + result);
			}
		}

	}

	/**
	 * Failures while building or showing the dialog are only logged. dialog may then stay null,
	 * which fecharProgress and onProgressUpdate rely on being shown.
	 */
	private void abrirProgress(String msg) {
		if (isShowing == false) {
			isShowing = true;

			try {
				dialog = new MaterialDialog.Builder(eActivity)
						.content(msg)
						.progress(true, 0)
						.widgetColorRes(R.color.colorAccent)
						.canceledOnTouchOutside(false)
						.build();

				dialog.show();
			} catch (Throwable e) {
				UtilLog.LOGE(TAG, e.getMessage(), e);
			}
		}
	}

	private void fecharProgress() {
		if (isShowing) {
			isShowing = false;

			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Throwable e) {
				UtilLog.LOGE(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Implemented by the caller to continue after a successful login and sync. It is run on the UI
	 * thread from onPostExecute.
	 */
	public interface LoginCallback {
		public void callback();
	}
}
