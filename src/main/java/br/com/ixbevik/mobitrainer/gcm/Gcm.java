/*
 * Obtains a push registration id and caches it in the private gcm preference file, together with
 * the app versionCode and an expiry time one week ahead. init reads the cache. If the id is
 * missing, was stored under another versionCode or has expired, a background task registers with
 * the sender id, stores the new id and reports the result through a callback on the main thread.
 */
package br.com.ixbevik.mobitrainer.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class Gcm {
	private static final String TAG = "Gcm";
	Context mContext;
	private boolean status;

	GoogleCloudMessaging gcm;

	String regid;

	public Gcm(Context context) {
		this.mContext = context;
	}

	/**
	 * A cache hit sets status to true at once. A new registration sets status only when its
	 * callback runs later, so this method returns the field as it stands when init returns.
	 */
	public boolean init() {
		regid = getRegistrationId(mContext);

		if (regid.length() == 0) {
			UtilLog.LOGD(TAG, "Registra");
			registerBackground(new GcmCallback() {
				public void callback(boolean _status) {
					gcm = GoogleCloudMessaging.getInstance(mContext);
					status = _status;
				}
			});
		} else {
			UtilLog.LOGD(TAG, "Dispositivo registrado");
			status = true;
		}

		gcm = GoogleCloudMessaging.getInstance(mContext);
		return status;
	}

	private String getRegistrationId(Context context){
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(ConfigGcm.PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			UtilLog.LOGD(TAG, "Registration not found.");
			return "";
		}
		// the stored id is discarded if the app was updated or the registration expired
		int registeredVersion = prefs.getInt(ConfigGcm.PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion || isRegistrationExpired()) {
			return "";
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private boolean isRegistrationExpired() {
		// checks if the information is not stale
		final SharedPreferences prefs = getGcmPreferences(mContext);
		long expirationTime =
				prefs.getLong(ConfigGcm.PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		// An absent expiry reads as -1, so any positive clock counts as expired. Otherwise an id
		// stored at time T goes stale once the clock passes T + 604800000 ms.
		return System.currentTimeMillis() > expirationTime;
	}

	private void registerBackground(final GcmCallback gcmCallback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					// register is a blocking network call, which is why it runs in doInBackground.
					regid = gcm.register(ConfigGcm.SENDER_ID);

					msg = "Dispositivo registrado, id=" + regid;
					
					UtilLog.LOGD(TAG, "id = " + regid);

					setRegistrationId(mContext, regid);
				} catch (IOException ex) {
					// onPostExecute turns any result other than "OK", including this error text,
					// into false.
					msg = "Erro :" + ex.getMessage();
					return msg;
				}

				UtilLog.LOGI(TAG, "msg: " + msg);
				return "OK";
			}

			@Override
			protected void onPostExecute(String result) {

				if (result.equals("OK")) {
					gcmCallback.callback(true);
				} else {
					gcmCallback.callback(false);
				}
			}
		}.execute(null, null, null);
	}

	private void setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ConfigGcm.PROPERTY_REG_ID, regId);
		editor.putInt(ConfigGcm.PROPERTY_APP_VERSION, appVersion);
		long expirationTime = System.currentTimeMillis() + ConfigGcm.REGISTRATION_EXPIRY_TIME_MS;

		editor.putLong(ConfigGcm.PROPERTY_ON_SERVER_EXPIRATION_TIME,
				expirationTime);
		// commit writes synchronously on this background thread, so the id is stored before
		// onPostExecute runs the callback.
		editor.commit();
	}

	private SharedPreferences getGcmPreferences(Context context) {
		return context.getSharedPreferences(ConfigGcm.PREF_LIB,
				Context.MODE_PRIVATE);
	}

	private interface GcmCallback {
		public void callback(boolean status);
	}
}
