/*
 * Sends a password-reset request for one email address off the UI thread and reports the outcome
 * in an alert. onPreExecute opens an indeterminate progress dialog. doInBackground posts the email
 * as a form field and reduces the reply to a short result string: OK, a server error code, NET
 * when AndroidUtils.isServerOK() is false, empty, or a tag naming the exception caught.
 * onPostExecute closes the dialog and maps that string to a message. The isShowing flag pairs each
 * dialog open with at most one close.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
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

public class ForgotPasswordTask extends AsyncTask<Void, Integer, String> {
	
	private Activity eActivity;
	/**
	 * Set by abrirProgress and cleared by fecharProgress, so a repeated open or close call does
	 * nothing.
	 */
	private boolean isShowing = false;
	
	private static final String TAG = "ForgotPasswordTask";
	
	MaterialDialog dialog;
	private HttpClient client;
	private String email;

	public ForgotPasswordTask(Activity activity, String email){
		this.eActivity = activity;
		this.email = email;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		abrirProgress("Enviando a solicitação");		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(Void... params) {	
		// When this check fails, no client is created and NET is returned. On the other path,
		// client is assigned before the try, so the finally block below never sees it null.
		if (AndroidUtils.isServerOK()) {
			client = new DefaultHttpClient();
			// Connecting is bounded at 10000 ms = 10 s, and waiting for each read of the response at
			// 60000 ms.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
			try {
				HttpPost httppost = new HttpPost("https://fitapp.example/api/forgot");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("email", email));
				// Building the form entity can throw UnsupportedEncodingException, which ends the
				// task with UEE.
				httppost.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse response = client.execute(httppost);
				
				if (response!=null) {
					String sResponse = EntityUtils.toString(response.getEntity());
					JSONObject returnObject = new JSONObject(sResponse);
					
					// optInt yields 0 when response_error is absent or not numeric, so only an
					// explicit 1 counts as an error, and a reply without the field is treated as
					// success.
					boolean error = (1 == returnObject.optInt("response_error")) ? true : false;
					Log.i(TAG, "error: "+error);
									
					if (error) {
						// The code is returned as text. For example,
						// {"response_error":1,"response_error_code":"803"} yields 803. A missing
						// code yields an empty string, which onPostExecute handles like any
						// unknown code.
						String errorCode = returnObject.optString("response_error_code");
						Log.i(TAG, "errorCode: "+errorCode);
						return errorCode;
					}else{
						return "OK";
					}
				}
				else {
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
			} finally {
				// Runs on every path out of the try, including the returns, so the connection
				// manager is released whether the request succeeded or threw.
				client.getConnectionManager().shutdown();
			}
		}else {
			return "NET";
		}	 
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		fecharProgress();
				
		// Only OK, NET, 803 and 800 get their own text. The results empty, 666 and 609, the
		// exception tags and any other code all show the same retry-later failure alert.
		if (result.equals("OK")) {
			AndroidUtils.alertDialog(eActivity, "As instruções de como recuperar sua senha, foram enviadas para o email cadastrado.");
		}else if (result.equals("empty")) {
			AndroidUtils.alertDialog(eActivity, "Falha ao tentar enviar o e-mail.\nTente novamente mais tarde.");
		}else if (result.equals("NET")) {
			AndroidUtils.alertDialog(eActivity, "Verifique a sua conexão com a internet.");			
		}else if (result.equals("803")) {
			AndroidUtils.alertDialog(eActivity, "E-mail não encontrado em nosso banco de dados.");
		}else if (result.equals("800")) {
			AndroidUtils.alertDialog(eActivity, "Usuário não encontrado em nosso banco de dados.");
		}else if (result.equals("666")) {
			AndroidUtils.alertDialog(eActivity, "Falha ao tentar enviar o e-mail.\nTente novamente mais tarde.");
		}else if (result.equals("609")) {
			AndroidUtils.alertDialog(eActivity, "Falha ao tentar enviar o e-mail.\nTente novamente mais tarde.");
		}else {
			AndroidUtils.alertDialog(eActivity, "Falha ao tentar enviar o e-mail.\nTente novamente mais tarde.");
		}
	}
	
	/**
	 * A failure while building or showing the dialog is only logged, so dialog may stay null,
	 * which fecharProgress checks before dismissing.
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
	
	private void fecharProgress()
	{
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

}
