/*
 * Creates a new account by posting the form fields to the signup endpoint on a background thread.
 * On success it stores the returned user locally, records session values in shared preferences,
 * then runs eight download transactions in a fixed order (design, blog, featured, trainer info,
 * profile, chat, class schedule, trainees). Every step yields a status string, and the first one
 * other than "OK" ends the chain and becomes the task result. onPostExecute maps that string
 * either to the callback or to an alert. It also closes the progress dialog opened in onPreExecute
 * and clears the "isUpdating" flag raised at the start of doInBackground.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.BlogTransaction;
import br.com.ixbevik.mobitrainer.transactions.ChatTransaction;
import br.com.ixbevik.mobitrainer.transactions.ClassScheduleTransaction;
import br.com.ixbevik.mobitrainer.transactions.DesignTransaction;
import br.com.ixbevik.mobitrainer.transactions.FeaturedTransaction;
import br.com.ixbevik.mobitrainer.transactions.ProfileTransaction;
import br.com.ixbevik.mobitrainer.transactions.TraineesTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainerInfoTransaction;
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

public class SignupTask extends AsyncTask<Void, Integer, String> {

	private static final String TAG = "SignupTask";
	private Activity eActivity;
	private MaterialDialog dialog;
	/**
	 * Ensures the dialog is opened at most once and dismissed at most once per task.
	 */
	private boolean isShowing = false;
	private SignupCallback callBack;
	private HttpClient client;
	private SharedUtils shared;
	private String nome;
	private String sobrenome;
	private String email;
	private String senha;
	private String tipo;
	/**
	 * Built from the signup response and handed to every download transaction, so they all act for
	 * the account just created.
	 */
	private User user;

	public SignupTask(Activity eActivity, String nome, String sobrenome,
			String email, String senha, String tipo, SignupCallback callBack) {
		this.eActivity = eActivity;
		this.nome = nome;
		this.sobrenome = sobrenome;
		this.email = email;
		this.senha = senha;
		this.tipo = tipo;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		abrirProgress("Criando a conta...");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(Void... params) {

		shared = new SharedUtils(eActivity);
		// Set before the server check, so even a "NET" result goes through onPostExecute, which
		// clears the flag again.
		shared.saveBooleanToShared("isUpdating", true);

		// Stops before any network work; "NET" becomes the connection alert.
		if (!AndroidUtils.isServerOK()) {
			return "NET";
		}
		client = new DefaultHttpClient();
		// Connecting is bounded at 10000 ms, and waiting for each read of the response at 60000 ms.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		try {
			// Token de registro do GCM salvo nas preferências
			SharedUtils shareAux = new SharedUtils(eActivity, "gcm");
			// Defaults to an empty string when no GCM registration id has been saved, and that
			// value is still sent as "tokenid".
			String regId = shareAux.getStringFromShared("registration_id", "");
			Log.i(TAG, "regId: " + regId);
			
			// API com método 'POST'
			HttpPost postSignup = new HttpPost(
					"https://app-server.example/api/signup");

			// Criando lista de parâmetros
			List<NameValuePair> postParameters = new ArrayList<>();
			// valores do usuário
			postParameters.add(new BasicNameValuePair("name", nome));
			postParameters.add(new BasicNameValuePair("lastname", sobrenome));
			postParameters.add(new BasicNameValuePair("email", email));
			postParameters.add(new BasicNameValuePair("password", senha));
			postParameters.add(new BasicNameValuePair("usertype", tipo));
			
			postParameters.add(new BasicNameValuePair("tokenos", "3"));
			// Token de registro do GCM
			postParameters.add(new BasicNameValuePair("tokenid", regId));
			// código que identifica o aplicativo
			postParameters.add(new BasicNameValuePair("app", "APP_ID_PLACEHOLDER"));

			// Encoding the form can throw UnsupportedEncodingException, which is reported as
			// "UEE".
			postSignup.setEntity(new UrlEncodedFormEntity(postParameters));
			HttpResponse httpResponse = client.execute(postSignup);
			// A null response falls through to "empty", which shows the generic signup-failure
			// alert.
			if (httpResponse != null) {
				String resultAux = EntityUtils.toString(httpResponse
						.getEntity());

				// A body that is not a JSON object throws JSONException, which is reported as
				// "JNE".
				JSONObject json = new JSONObject(resultAux);
				// optInt returns 0 for a missing or non-numeric key, so only an explicit 1 counts
				// as an error. For example, {"response_error":1,"response_error_code":"805"}
				// returns "805", and onPostExecute shows the "email already in use" alert.
				boolean error = 1 == json.optInt("response_error");
				Log.i(TAG, "error: " + error);

				if (error) {
					String errorCode = json.optString("response_error_code");
					Log.i(TAG, "errorCode: " + errorCode);

					// The server code is returned unchanged. If "response_error_code" is absent,
					// optString gives "", which reaches the generic alert as "Erro - ".
					return errorCode;
				} else {
					user = new User();

					user.setFirstName(json.optString("response_name"));
					user.setLastName(json.optString("response_lastname"));
					user.setEmail(json.optString("response_email"));
					user.setApiKey(json.optString("response_apikey"));
					// Missing numeric fields become 0 through optInt.
					user.setLevel(json.optInt("response_level"));
					user.setServerid(json.optInt("response_id"));
					user.setTrainerid(json.optInt("response_trainer_id"));
					// The server sends no creation time, so the time of this signup is stored.
					user.setCreatedAt(AndroidUtils.getCurrentDate());

					TableUser tableUser = new TableUser(eActivity);
					// The row id of the local insert is saved as "AdminId". The sync tasks later
					// load the user with Integer.valueOf of that value.
					long row = tableUser.addUser(user);

					// Login and the ids are saved before the download transactions run. If a later
					// transaction fails, these values and the stored user stay in place.
					shared.saveBooleanToShared("Login", true);
					shared.saveStringToShared("AdminId", String.valueOf(row));
					shared.saveStringToShared("UserServerId",
							String.valueOf(user.getServerid()));
					shared.saveStringToShared("UserTRainerId",
							String.valueOf(user.getTrainerid()));

					TableMessage tbMsg = new TableMessage(eActivity);
					tbMsg.setAllOldTrainerMessagesRead();

					shared.saveIntToShared("Level", user.getLevel());

					// Publishes 10, the only value this class publishes; onProgressUpdate turns it
					// into the "Configurando a conta..." text.
					publishProgress(10);

					// Each transaction runs only if the previous one returned "OK", and its own
					// status string is passed back unchanged on failure.
					DesignTransaction designTransaction = new DesignTransaction(
							eActivity, user);
					String result = designTransaction.getDesign();
					if (!result.equals("OK")) {
						return result;
					}

					BlogTransaction blogTransaction = new BlogTransaction(
							eActivity, user);
					result = blogTransaction.getBlog();
					if (!result.equals("OK")) {
						return result;
					}

					FeaturedTransaction featuredTransaction = new FeaturedTransaction(
							eActivity, user);
					result = featuredTransaction.getFeatured();
					if (!result.equals("OK")) {
						return result;
					}

					TrainerInfoTransaction trainerInfoTransaction = new TrainerInfoTransaction(
							eActivity, user);
					result = trainerInfoTransaction.getTrainerInfo();
					if (!result.equals("OK")) {
						return result;
					}

					ProfileTransaction profileTransaction = new ProfileTransaction(
							eActivity, user);
					result = profileTransaction.getProfile();
					if (!result.equals("OK")) {
						return result;
					}

					ChatTransaction chatTransaction = new ChatTransaction(
							eActivity, user);
					result = chatTransaction.getChat();
					if (!result.equals("OK")) {
						return result;
					}

					ClassScheduleTransaction classScheduleTransaction = new ClassScheduleTransaction(
							eActivity, user);
					result = classScheduleTransaction.getHasClassSchedule();
					if (!result.equals("OK")) {
						return result;
					}

					TraineesTransaction traineesTransaction = new TraineesTransaction(
							eActivity, user);
					result = traineesTransaction.getTrainees();
					if (!result.equals("OK")) {
						return result;
					}

					return "OK";
				}
			}
			return "empty";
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

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// values[0] chooses the dialog text; any value outside 1 to 10 leaves the text unchanged.
		if (values[0] == 1)
			dialog.setContent("Sincronizando treinos...");
		if (values[0] == 2)
			dialog.setContent("Sincronizando histórico...");
		if (values[0] == 3)
			dialog.setContent("Sincronizando interface...");
		if (values[0] == 4)
			dialog.setContent("Sincronizando blog...");
		if (values[0] == 5)
			dialog.setContent("Sincronizando imagens de destaque...");
		if (values[0] == 6)
			dialog.setContent("Sincronizando dados do treinador...");
		if (values[0] == 7)
			dialog.setContent("Sincronizando alunos...");
		if (values[0] == 8)
			dialog.setContent("Sincronizando o perfil...");
		if (values[0] == 9)
			dialog.setContent("Sincronizando o chat...");
		if (values[0] == 10)
			dialog.setContent("Configurando a conta...");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The dialog is closed before any alert is shown, so the two never overlap.
		fecharProgress();

		shared.saveBooleanToShared("isUpdating", false);

		// "OK" reaches the callback only after all eight transactions succeeded. "500", "501" and
		// "805" get specific messages, and any other string appears after "Erro - ".
		if (result.equals("OK")) {
			callBack.callback();
		} else if (result.equals("empty")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Falha ao realizar o cadastro.\nTente novamente mais tarde.");
		} else if (result.equals("operator")) {
			AndroidUtils
					.alertDialog(eActivity,
							"Falha ao realizar o cadastro.\nOperador não possui acesso ao aplicativo.");
		} else {
			if (result.equals("NET")) {
				AndroidUtils.alertDialog(eActivity,
						"Verifique a sua conexão com a internet.");
			} else if (result.equals("500"))
				AndroidUtils.alertDialog(eActivity,
						"Usuário ou senha incorretos.\nTente novamente.");
			else if (result.equals("501"))
				AndroidUtils.alertDialog(eActivity,
						"Usuário não pertence a essa aplicação.");
			else if (result.equals("805"))
				AndroidUtils.alertDialog(eActivity,
						"Esse email já está sendo utilizado.");
			else
				AndroidUtils.alertDialog(eActivity,
						"Falha ao realizar login.\nErro - " + result);
		}
	}

	/**
	 * Called on the UI thread, and only for an "OK" result.
	 */
	public interface SignupCallback {
		public void callback();
	}

	/**
	 * Shows an indeterminate progress dialog that a touch outside cannot dismiss. isShowing is set
	 * before the try, so a build or show failure is only logged and the task carries on without a
	 * dialog.
	 */
	private void abrirProgress(String message) {
		if (!isShowing) {
			isShowing = true;
			try {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(
						eActivity)
						.content(message)
						.progress(true, 0)
						.widgetColorRes(R.color.colorAccent)
						.canceledOnTouchOutside(false);
				dialog = builder.build();
				dialog.show();
			} catch (Throwable t) {
				UtilLog.LOGE(TAG, t.getMessage(), t);
			}
		}
	}

	/**
	 * The null check covers the case where abrirProgress failed before assigning dialog. Errors
	 * from dismiss are logged rather than thrown.
	 */
	private void fecharProgress() {
		if (isShowing) {
			isShowing = false;
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Throwable t) {
				UtilLog.LOGE(TAG, t.getMessage(), t);
			}
		}
	}
}
