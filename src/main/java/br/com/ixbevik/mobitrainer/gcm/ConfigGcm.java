/*
 * Constants for push messaging: the notification title, the sender id, and the preference file and
 * keys under which Gcm caches its registration id, app version and expiry time.
 */
package br.com.ixbevik.mobitrainer.gcm;

public class ConfigGcm {
	static final String CONTENT_TITLE = "MobiTrainer";
	static final String CHAVE = "YOUR_KEY";
	public static String SENDER_ID = "YOUR_SENDER_ID";
	public static final String SO = "3";

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
			"onServerExpirationTimeMs";
	
	// (7 days) 1000 * 60 * 60 * 24 * 7
	public static final long REGISTRATION_EXPIRY_TIME_MS = 604800000L; 
	
	public static final String PREF_LIB = "gcm";
}
