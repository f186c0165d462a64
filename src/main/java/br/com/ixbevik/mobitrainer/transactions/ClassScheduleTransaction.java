/*
 * Fetches class-schedule data for the user from the server and stores it locally.
 * getHasClassSchedule asks the appconfig endpoint whether class schedules are enabled and saves
 * that flag under ClassScheduleHas through SharedUtils. It then calls the update endpoint and
 * records the server's class-schedule version in the stored Update row. getClassSchedule downloads
 * the timetable grouped by weekday and rewrites TableClassSchedule with it. Both return a status
 * string: "OK" on success, the server's error code when response_error is 1, and "empty" when no
 * response comes back. Neither method calls the other; they share only the activity, the user and
 * the shared helper.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableClassSchedule;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.ClassSchedule;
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

public class ClassScheduleTransaction {

	private static final String TAG = "ClassScheduleTran";

	private Activity activity;
	private User user;
	/**
	 * Created once from the activity in the constructor; used here only to write the
	 * ClassScheduleHas integer.
	 */
	private SharedUtils shared;

	public ClassScheduleTransaction(Activity activity, User user) {
		this.activity = activity;
		this.user = user;
		shared = new SharedUtils(this.activity);
	}

	/**
	 * Returns "OK", the server error code, "DER" when the second request yields no response, or
	 * "empty" when the first one does.
	 */
	public String getHasClassSchedule() throws IOException, JSONException {

		// Writing 0 before any network work means a failed request, an error reply or a thrown
		// exception leaves the flag at 0 rather than an earlier value.
		shared.saveIntToShared("ClassScheduleHas", 0);

		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitness-api.example/api/appconfig");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("filter", "classschedule"));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse response = client.execute(post);
		if (response != null) {

			String body = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(body);

			// optInt gives 0 when response_error is missing, so such a reply is handled as
			// success.
			boolean error = (1 == jo.optInt("response_error"));

			if (error) {
				String errorCode = jo.optString("response_error_code");

				Log.i(TAG, "errorCode: " + errorCode);
				return errorCode;
			}

			JSONObject joAppconfig = jo.optJSONObject("appconfig_classschedule");

			// has stays 0 unless class_has parses as an integer. For example, "1" stores 1, while
			// "yes" throws NumberFormatException, which is logged and stores 0.
			int has = 0;
			String aHas = joAppconfig.optString("class_has");
			if(aHas != null && aHas != "" && aHas != "null"){
				try {
					has = Integer.valueOf(aHas);
				} catch (NumberFormatException nfe) {
					UtilLog.LOGD(TAG, "Error 1");
				} catch (Exception e) {
					UtilLog.LOGD(TAG, "Error 2");
				}
			}
				
			shared.saveIntToShared("ClassScheduleHas", has);

			UtilLog.LOGD(TAG,"APP HAS CLASSSCHEDULE? = " + joAppconfig.optString("class_has"));

			// This row, or a new Update built with true when the table is empty, receives the
			// class-schedule version below and is then saved.
			TableUpdate tUpdate = new TableUpdate(activity);

			Update update;

			if (tUpdate.getUpdateCount() > 0) {
				update = tUpdate.getAllUpdate().get(0);
			} else {
				update = new Update(true);
			}

			// The second request reuses the same client and the same parameter list, so the API
			// key is sent again and a further filter pair is appended to the existing one.
			post = new HttpPost("https://fitness-api.example/api/update");

			nameValuePairs.add(new BasicNameValuePair("filter", "classschedule"));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			response = client.execute(post);
			if (response == null) {
				return "DER";
			}

			body = EntityUtils.toString(response.getEntity());

			// Unlike the opt reads above, getJSONObject and getString throw JSONException if
			// response_update or classschedule is absent, and the Update row is then left unsaved.
			update.setClassschedule(new JSONObject(body).getJSONObject("response_update").getString("classschedule"));

			// The count decides between updating the existing row and inserting the first one.
			if (tUpdate.getUpdateCount() > 0) {
				tUpdate.updateUpdate(update);
			} else {
				tUpdate.addUpdate(update);
			}

			return "OK";

		} else {
			return "empty";
		}


	}

	/**
	 * Returns "OK" after the table is rewritten, the server error code when response_error is 1,
	 * or "empty" when there is no response.
	 */
	public String getClassSchedule() throws IOException, JSONException {

		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost("https://fitness-api.example/api/classschedule");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", user.getApiKey()));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse response = client.execute(post);
		if (response != null) {

			String body = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(body);

			boolean error = (1 == jo.optInt("response_error"));

			if (error) {
				String errorCode = jo.optString("response_error_code");

				Log.i(TAG, "errorCode: " + errorCode);
				return errorCode;
			}

			TableClassSchedule tClassSchedule = new TableClassSchedule(activity);

			// deleteAllClassSchedule runs before any weekday array is read. A JSONException from a
			// missing day below is therefore thrown after the deletion and before any insert.
			if (tClassSchedule.getClassScheduleCount() > 0) {
				tClassSchedule.deleteAllClassSchedule();
			}

			JSONObject joC = jo.optJSONObject("classschedule");

			// getJSONArray throws JSONException if any of the seven weekday keys is absent, so
			// every day must be present even when it has no classes.
			JSONArray monday = joC.getJSONArray("monday");
			JSONArray tuesday = joC.getJSONArray("tuesday");
			JSONArray wednesday = joC.getJSONArray("wednesday");
			JSONArray thursday = joC.getJSONArray("thursday");
			JSONArray friday = joC.getJSONArray("friday");
			JSONArray saturday = joC.getJSONArray("saturday");
			JSONArray sunday = joC.getJSONArray("sunday");
			
			UtilLog.LOGD(TAG, "mondayArray = " + monday);

			// Each weekday loop maps one JSON item to a ClassSchedule with the same nine fields
			// and inserts it at once. Rows are added Monday through Sunday, and within a day in
			// array order.
			for (int i = 0; i < monday.length(); i++) {
				JSONObject item = monday.getJSONObject(i);

				ClassSchedule c = new ClassSchedule();

				// optInt and optString do not throw on missing keys, so an item lacking a field is
				// still inserted.
				c.setServer_id(item.optInt("id_classschedule"));
				// The stored weekday is the item's own classschedule_weekday, not derived from the
				// array the item came from.
				c.setWeekday(item.optString("classschedule_weekday"));
				c.setInit(item.optString("classschedule_init"));
				c.setDuration(item.optString("classschedule_duration"));
				c.setName(item.optString("classschedule_name"));
				c.setObjective(item.optString("classschedule_objective"));
				c.setRoom(item.optString("classschedule_room"));
				c.setTeacher(item.optString("classschedule_teacher"));
				c.setAmount(item.optString("classschedule_amount"));

				tClassSchedule.addClassSchedule(c);
			}

			for (int i = 0; i < tuesday.length(); i++) {
				JSONObject item = tuesday.getJSONObject(i);

				ClassSchedule c = new ClassSchedule();

				c.setServer_id(item.optInt("id_classschedule"));
				c.setWeekday(item.optString("classschedule_weekday"));
				c.setInit(item.optString("classschedule_init"));
				c.setDuration(item.optString("classschedule_duration"));
				c.setName(item.optString("classschedule_name"));
				c.setObjective(item.optString("classschedule_objective"));
				c.setRoom(item.optString("classschedule_room"));
				c.setTeacher(item.optString("classschedule_teacher"));
				c.setAmount(item.optString("classschedule_amount"));

				tClassSchedule.addClassSchedule(c);
			}

			for (int i = 0; i < wednesday.length(); i++) {
				JSONObject item = wednesday.getJSONObject(i);

				ClassSchedule c = new ClassSchedule();

				c.setServer_id(item.optInt("id_classschedule"));
				c.setWeekday(item.optString("classschedule_weekday"));
				c.setInit(item.optString("classschedule_init"));
				c.setDuration(item.optString("classschedule_duration"));
				c.setName(item.optString("classschedule_name"));
				c.setObjective(item.optString("classschedule_objective"));
				c.setRoom(item.optString("classschedule_room"));
				c.setTeacher(item.optString("classschedule_teacher"));
				c.setAmount(item.optString("classschedule_amount"));

				tClassSchedule.addClassSchedule(c);
			}

			for (int i = 0; i < thursday.length(); i++) {
				JSONObject item = thursday.getJSONObject(i);

				ClassSchedule c = new ClassSchedule();

				c.setServer_id(item.optInt("id_classschedule"));
				c.setWeekday(item.optString("classschedule_weekday"));
				c.setInit(item.optString("classschedule_init"));
				c.setDuration(item.optString("classschedule_duration"));
				c.setName(item.optString("classschedule_name"));
				c.setObjective(item.optString("classschedule_objective"));
				c.setRoom(item.optString("classschedule_room"));
				c.setTeacher(item.optString("classschedule_teacher"));
				c.setAmount(item.optString("classschedule_amount"));

				tClassSchedule.addClassSchedule(c);
			}

			for (int i = 0; i < friday.length(); i++) {
				JSONObject item = friday.getJSONObject(i);

				ClassSchedule c = new ClassSchedule();

				c.setServer_id(item.optInt("id_classschedule"));
				c.setWeekday(item.optString("classschedule_weekday"));
				c.setInit(item.optString("classschedule_init"));
				c.setDuration(item.optString("classschedule_duration"));
				c.setName(item.optString("classschedule_name"));
				c.setObjective(item.optString("classschedule_objective"));
				c.setRoom(item.optString("classschedule_room"));
				c.setTeacher(item.optString("classschedule_teacher"));
				c.setAmount(item.optString("classschedule_amount"));

				tClassSchedule.addClassSchedule(c);
			}

			for (int i = 0; i < saturday.length(); i++) {
				JSONObject item = saturday.getJSONObject(i);

				ClassSchedule c = new ClassSchedule();

				c.setServer_id(item.optInt("id_classschedule"));
				c.setWeekday(item.optString("classschedule_weekday"));
				c.setInit(item.optString("classschedule_init"));
				c.setDuration(item.optString("classschedule_duration"));
				c.setName(item.optString("classschedule_name"));
				c.setObjective(item.optString("classschedule_objective"));
				c.setRoom(item.optString("classschedule_room"));
				c.setTeacher(item.optString("classschedule_teacher"));
				c.setAmount(item.optString("classschedule_amount"));

				tClassSchedule.addClassSchedule(c);
			}

			for (int i = 0; i < sunday.length(); i++) {
				JSONObject item = sunday.getJSONObject(i);

				ClassSchedule c = new ClassSchedule();

				c.setServer_id(item.optInt("id_classschedule"));
				c.setWeekday(item.optString("classschedule_weekday"));
				c.setInit(item.optString("classschedule_init"));
				c.setDuration(item.optString("classschedule_duration"));
				c.setName(item.optString("classschedule_name"));
				c.setObjective(item.optString("classschedule_objective"));
				c.setRoom(item.optString("classschedule_room"));
				c.setTeacher(item.optString("classschedule_teacher"));
				c.setAmount(item.optString("classschedule_amount"));

				tClassSchedule.addClassSchedule(c);
			}

			// An empty weekday array simply adds no rows, so a week with no classes still returns
			// "OK".
			return "OK";

		} else {
			return "empty";
		}

	}

}
