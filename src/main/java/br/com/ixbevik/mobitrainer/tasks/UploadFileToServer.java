/*
 * Uploads an image file together with the signed-in user's API key as a multipart POST to a fixed
 * endpoint on a background thread, and shows a progress dialog that ignores touches outside it.
 * onPreExecute loads the User whose ID is stored under "AdminId", and uploadFile reads that user's
 * API key. uploadFile sets the uploaded flag only on HTTP 200, and onPostExecute reads the flag to
 * choose between the callback and a failure alert. The response text is only logged.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidMultiPartEntity;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadFileToServer extends AsyncTask<Void, Integer, String> {

	private static final String TAG = "UploadFileToServer";
	private Activity mActivity;
	private MaterialDialog dialog;
	private boolean isShowing = false;
	private User user;
	private Uri fileUri;
	private UpCallback call;
	/**
	 * Set to true only on the background thread after a 200 response; onPostExecute decides on
	 * this flag rather than on the returned string.
	 */
	private boolean uploaded = false;

	public UploadFileToServer(Activity activity, Uri file, UpCallback callback) {
		this.mActivity = activity;
		this.fileUri = file;
		this.call = callback;
	}

	@Override
	protected void onPreExecute() {
		UtilLog.LOGD(TAG, "onPreExecute");
        abrirProgress("Enviando foto...");

        SharedUtils shared = new SharedUtils(this.mActivity);
        // "0" is the default when no ID is stored, and a non-numeric value throws
        // NumberFormatException before any upload starts.
        int userId = Integer.valueOf(shared.getStringFromShared("AdminId", "0"));
        // uploadFile reads this user's API key, and AsyncTask guarantees onPreExecute finishes
        // before doInBackground, so the user is loaded by then.
        user = new TableUser(this.mActivity).getUser(userId);

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		return uploadFile();
	}

	@SuppressWarnings("deprecation")
	private String uploadFile() {
		String responseString = null;

		HttpClient httpclient = new DefaultHttpClient();
        String url = "https://fitness-api.example/api/sync/upload_image_profile";
		HttpPost httppost = new HttpPost(url);
		try {
			AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
					new AndroidMultiPartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
						}

					});

			// The path component of the Uri is used directly as the file-system path.
			File sourceFile = new File(fileUri.getPath());

			// Adding file data to http body
			entity.addPart("image", new FileBody(sourceFile));

            // Sent as a plain text part named "apikey" next to the "image" file part.
            entity.addPart("apikey", new StringBody(user.getApiKey()));

			httppost.setEntity(entity);

			// Making server call
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity r_entity = response.getEntity();

			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, counts as failure and leaves
			// uploaded false.
			if (statusCode == 200) {
				// Server response
				responseString = EntityUtils.toString(r_entity);
                UtilLog.LOGD(TAG, "responseString: " + responseString);
				uploaded = true;
			} else {
				responseString = "Error occurred! Http Status Code: "
						+ statusCode;
			}

		} catch (ClientProtocolException e) {
			responseString = e.toString();
		} catch (IOException e) {
			responseString = e.toString();
		}

		return responseString;

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		
	}

	@Override
	protected void onPostExecute(String result) {
		UtilLog.LOGD(TAG, "Response from server: " + result);
		fecharProgress();
		// The callback runs only after status 200; any other status or an I/O failure shows an
		// error instead.
		if (uploaded) {
			call.upcallback();
		} else {
			AndroidUtils.alertDialog(mActivity, "Falha ao enviar a foto.\nTente novamente mais tarde.");
		}
		super.onPostExecute(result);
	}
	
	private void abrirProgress(final String text) {
		// The same guard applies here: the flag allows one open and one dismiss per task, and
		// failures are logged instead of thrown.
		if (!isShowing) {
			isShowing = true;
			try {
				dialog = new MaterialDialog.Builder(mActivity)
						.content(text)
                        .progress(true, 0).widgetColorRes(R.color.colorAccent)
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
				if (dialog != null)
					dialog.dismiss();
			} catch (Throwable e) {
				UtilLog.LOGE(TAG, e.getMessage(), e);
			}
		}
	}

	public interface UpCallback {
		public void upcallback();
	}
}
