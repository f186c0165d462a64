/*
 * Static helpers for the app: network and server reachability checks, themed alert dialogs,
 * blocking HTTP GETs parsed into JSON, date and time arithmetic on formatted strings, and number
 * parsing with a fallback. The methods share no state beyond the log tag and do not call one
 * another. Most of them log a failure and return a default value, such as false, null, 0 or "",
 * instead of throwing. The network calls block the caller for up to 60 seconds per timeout.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.ixbevik.mobitrainer.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtils {
	
	protected static final String TAG = "AndroidUtils";

    /**
     * Returns true as soon as any network known to the connectivity service reports CONNECTED. A
     * missing service or a null list yields false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return false;
        }
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null)
        {
            for (int i = 0; i < info.length; i++)
            {
                if (info[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Reachability probe against a fixed endpoint: true once connect() succeeds within the
	 * 60-second connect timeout, false on any exception. The response code is never read, so the
	 * result reflects only whether the connection opened.
	 */
	public static boolean isServerOK()
	{
		String server = "http://app-server.example/api/";
		

		try
		{
			URL myUrl = new URL(server);
			UtilLog.LOGD(TAG, "opening connection");
			URLConnection connection = myUrl.openConnection();
			connection.setConnectTimeout(60000);
			connection.connect();
			UtilLog.LOGD(TAG, "connected");
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "timeout " + e.toString());
		}
		return false;
	}
	
	/**
	 * Same probe for a URL supplied by the caller; a malformed URL throws inside the try and also
	 * yields false.
	 */
	public static boolean isServerOK(String server)
	{
		try
		{
			URL myUrl = new URL(server);
			UtilLog.LOGD(TAG, "opening connection");
			URLConnection connection = myUrl.openConnection();
			connection.setConnectTimeout(60000);
			connection.connect();
			UtilLog.LOGD(TAG, "connected");
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "timeout " + e.toString());
		}
		return false;
	}
	
	/**
	 * Shows a dialog titled with the app name and one OK button whose listener is empty. The
	 * button still dismisses the dialog through AlertDialog's default behaviour. Any exception
	 * while building or showing the dialog is logged, not thrown.
	 */
	public static void alertDialog(Context context, int msg)
	{
		AlertDialog alert;
		
		try
		{
			alert = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle(context.getString(R.string.app_name)).setMessage(msg).create();

			alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.pop_up_OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			alert.show();
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Same as the resource-id overload above, for a message given as text.
	 */
	public static void alertDialog(Context context, String msg)
	{
		AlertDialog alert;

		try
		{
			alert = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle(context.getString(R.string.app_name)).setMessage(msg).create();

			alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.pop_up_OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			alert.show();
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Like alertDialog, but pressing OK finishes the given activity. Cancelling the dialog another
	 * way, such as with back, does not invoke the listener and does not finish it.
	 */
	public static void alertDialogAndFinish(final Activity context, String msg)
	{
		AlertDialog alert;

		try
		{
			alert = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle(context.getString(R.string.app_name)).setMessage(msg).create();

			alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.pop_up_OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					context.finish();
				}
			});
			alert.show();
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static boolean isEmailValid(String email)
	{
		boolean isValid = false;

		// Matched against the whole string. The pattern needs a local part of word characters,
		// dots and hyphens, then an @, then one or more labels each ending in a dot, then a final
		// label of 2 to 4 letters compared case-insensitively; a five-letter final label fails.
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches())
		{
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Blocking GET that returns the body parsed as a JSONObject, or null. The three stages have
	 * separate try blocks. If the request fails, the stream stays null and the reader throws,
	 * which is caught; the text then stays empty, parsing it throws JSONException, and null is
	 * returned instead of an exception.
	 */
	public static JSONObject getJSON(String url)
	{
		JSONObject jsonObject = null;

		String result = "";
		InputStream is = null;

		try
		{
			BasicHttpParams params = new BasicHttpParams();
			// 60,000 ms each for connecting and for waiting on socket reads, so a stalled call can
			// block for about a minute per phase.
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);

			DefaultHttpClient httpclient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Erro de conn Http " + e.toString());
		}

		// Convert response to string
		try
		{
			// readLine drops line terminators, and appending a newline restores them; JSON parsing
			// treats them as whitespace. The 8-character buffer only affects how the text is read
			// in chunks, not the result.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Erro de conversao " + e.toString());
		}

		try
		{
			// An empty body, or one that is not a JSON object, throws JSONException here, which is
			// logged and leaves jsonObject null.
			jsonObject = new JSONObject(result);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Erro de Parseamento " + e.toString());
		}
		
		return jsonObject;
	}
	
	/**
	 * Same three-stage fetch as getJSON, but it expects a top-level JSON array and returns null
	 * when any stage fails.
	 */
	public static JSONArray getJSONArray(String url)
	{
		JSONArray jsonArray = null;
		
		String result = "";
		InputStream is = null;
		
		try
		{
		    BasicHttpParams params = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(params, 60000);
		    HttpConnectionParams.setSoTimeout(params, 60000);
		    
		    DefaultHttpClient httpclient = new DefaultHttpClient(params);		
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpGet);
		    HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Erro de conn Http " + e.toString());
		}

		// Convert response to string
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Erro de convers\ufffdo " + e.toString());
		}

		try
		{
			jsonArray = new JSONArray(result);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Erro de Parseamento " + e.toString());
		}
		return jsonArray;
	}
	
	/**
	 * Only when isTest is true, copies the bundled asset into the app's database directory in 1 KB
	 * chunks. FileOutputStream truncates any existing file first. Errors are logged and swallowed.
	 */
	public static void copyTest(Activity activity, boolean isTest)
	{
		if(isTest)
		{
		    try
		    {
		    	InputStream inputStream = activity.getAssets().open("Trainer");
		        OutputStream myOutput = new FileOutputStream("/data/data/br.com.ixbevik.mobitrainer/databases/Trainer");
		 
		        byte[] buffer = new byte[1024];
		        int length;
		        // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
		        while ((length = inputStream.read(buffer))>0)
		        {
		        	myOutput.write(buffer, 0, length);
		        }
		 
		        //Close the streams
		        myOutput.flush();
		        myOutput.close();
		        inputStream.close();
		    }
		    catch(Exception e)
		    {
		    	Log.e("error", e.toString());
		    }
		}	
	}
	
	/**
	 * Returns 0 for text that is not a decimal int, so a real 0 cannot be told apart from bad
	 * input. parseInt reports null as NumberFormatException, so null also gives 0, and an
	 * out-of-range value such as 3000000000 gives 0 too.
	 */
	public static int string2Int(String stg)
	{
		int result = 0;
		try
		{
			result = Integer.parseInt(stg);
		}
		catch (NumberFormatException error)
		{
			Log.e(TAG, "Erro String2Int - " + error);
		}
		return result;
	}
	
	/**
	 * Same fallback to 0 as string2Int, over the long range.
	 */
	public static long string2Long(String stg)
	{
		long result = 0;
		try
		{
			result = Long.parseLong(stg);
		}
		catch (NumberFormatException error)
		{
			Log.e(TAG, "Erro String2Long - " + error);
		}
		return result;
	}
	
	/**
	 * Falls back to 0.0 when the text does not parse as a double.
	 */
	public static double string2Double(String stg)
	{
		double result = 0;
		try
		{
			result = Double.parseDouble(stg);
		}
		catch (NumberFormatException error)
		{
			Log.e(TAG, "Erro string2Double - " + error);
		}
		return result;
	}
	
	/**
	 * Reparses a date string from inputFormat into outputFormat, using patterns in the default
	 * locale. Null, the literal text "null", an empty string and an unparseable value all yield
	 * "".
	 */
	public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate)
	{
		String outputDate = "";

		if (inputDate != null && !inputDate.equals("null") && !inputDate.equals(""))
		{
			SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.getDefault());
			SimpleDateFormat formatter = new SimpleDateFormat(outputFormat, Locale.getDefault());

			try
			{
				outputDate = formatter.format(inputParser.parse(inputDate));
			}
			catch (ParseException e)
			{
				UtilLog.LOGE(TAG, "ParseException - formateDateFromstring - " + e);
			}
		}
		return outputDate;
	}
	
	/**
	 * Reads the input as a UTC wall time and rewrites it in the device's zone with the same
	 * pattern. With the device at UTC−3, a time part of 12:00:00 comes back as 09:00:00. Returns
	 * "" if the text does not parse.
	 */
	public static String convertDateUTM(String inputDate)
	{
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        
		String outputDate = "";
		try
		{
			Date input = inputFormat.parse(inputDate);
			// The zone is switched only after parsing: the parsed Date is an absolute instant, and
			// formatting it in the default zone then yields the local wall time.
			inputFormat.setTimeZone(TimeZone.getDefault());
			outputDate = inputFormat.format(input);
		}
		catch (ParseException e1)
		{
			UtilLog.LOGE(TAG, "ParseException - convertDateUTM -" + e1);
		}
		UtilLog.LOGD(TAG, "outputDate: "+ outputDate);
		return outputDate;
	}
	
	/**
	 * Current device-local time in the same yyyy-MM-dd HH:mm:ss pattern that convertDateUTM and
	 * sumMinutesInDateTime use.
	 */
	public static String getCurrentDate()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String now = "";
		now = format.format(new Date());

		UtilLog.LOGD(TAG, "NOW: " + now);
		return now;
	}
	
	public static String getCurrentDateFormated(String format)
	{
		// An invalid pattern makes this constructor throw IllegalArgumentException, which
		// propagates to the caller.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		String now;

		now = formatter.format(new Date());

		UtilLog.LOGD(TAG, "NOW: " + now);
		return now;
	}
	
	/**
	 * Adds numberDays, or subtracts it when negative, to a yyyy-MM-dd date; Calendar carries the
	 * sum over month and year boundaries. If parsing fails, the calendar still holds the current
	 * moment, so the sum is counted from today.
	 */
	public static String sumDaysInDate(String inputDate, int numberDays)
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		Calendar cCal = Calendar.getInstance();

		try
		{
			cCal.setTime(sDateFormat.parse(inputDate));
		}
		catch (ParseException e)
		{
			UtilLog.LOGE(TAG, "ParseException - sumDaysInDate -" + e);
		}
		cCal.add(Calendar.DATE, numberDays);
		
		String faturaProxData = sDateFormat.format(cCal.getTime());

		return faturaProxData;
	}
	
	/**
	 * Adds minutes to an HH:mm time. Only hours and minutes are printed, so the result wraps past
	 * midnight: 23:50 plus 20 gives 00:10. Any failure returns "".
	 */
	public static String sumMinutesInTime(String inputDate, int minutes)
	{
		String outputDate = "";
		
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date time = sdf.parse(inputDate);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(time);
			cal.add(Calendar.MINUTE, minutes);
			
			outputDate = sdf.format(cal.getTime());
		}
		catch (Exception e) {}
		
		return outputDate;
	}
	
	/**
	 * Full-timestamp version: the date part advances too, so 23:50:00 plus 20 minutes becomes
	 * 00:10:00 of the next day. Any failure returns "".
	 */
	public static String sumMinutesInDateTime(String inputDate, int minutes)
	{
		String outputDate = "";
		
		UtilLog.LOGD(TAG, "myDateTime = " + inputDate);
		
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = sdf.parse(inputDate);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(time);
			cal.add(Calendar.MINUTE, minutes);
			
			outputDate = sdf.format(cal.getTime());
		}
		catch (Exception e) {}
		
		return outputDate;
	}
	
	/**
	 * Returns Calendar's 1 (Sunday) to 7 (Saturday) for a yyyy-MM-dd date, or 0 when the text
	 * cannot be parsed, so 0 marks failure.
	 */
	public static int getDayOfWeekFromString(String inputDate)
	{
		int dayOfTheWeek = 0;

		try
		{
			// Make a calendar object and set the date you made above
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(inputDate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// Using the Calendar constants ( SUNDAY is 1 , MONDAY is 2, etc )
			dayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);
		}
		catch (Exception exception) {}

		return dayOfTheWeek;
	}
	
	/**
	 * Same 1–7 numbering for the current day in the device's default zone.
	 */
	public static int getCurrentDayOfWeek()
	{
		int dayOfTheWeek = 0;
		
		try
		{
			// Make a calendar object and set the date you made above
			
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			// Using the Calendar constants ( SUNDAY is 1 , MONDAY is 2, etc )
			dayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);
		}
		catch (Exception exception) {}
		
		UtilLog.LOGD(TAG, "getCurrentDayOfWeek: " + dayOfTheWeek);
		return dayOfTheWeek;
	}
	
	/**
	 * True only when the first timestamp is strictly later. Equal, earlier or unparseable input
	 * all give false, and the log branches do not affect the result.
	 */
	public static boolean firstIsBiggerThanSecond(String dateFirst, String dateSecond)
	{
		boolean result = false;
		
		try
		{
			// Get two Date objects to compare. Setup in various ways
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateOne = format.parse(dateFirst);
			Date dateTwo = format.parse(dateSecond);

			if (dateOne.compareTo(dateTwo) > 0)
			{
				Log.v("app", "dateFirst is after dateSecond");
				result = true;
			}
			else if (dateOne.compareTo(dateTwo) < 0)
			{
				Log.v("app", "dateFirst is before dateSecond");
			}
			else if (dateOne.compareTo(dateTwo) == 0)
			{
				Log.v("app", "dateFirst is equal to dateSecond");
			}
		}
		catch (Exception exception) {}
		
		return result;
	}
	
	/**
	 * Exclusive at both ends: a searched value equal to dateStart or dateEnd returns false. All
	 * three strings share the given pattern, and any parse failure returns false.
	 */
	public static boolean dateIsBetweenDates(String dateStart, String dateEnd, String dateSearched, String format)
	{
		try
		{
			// Get two Date objects to compare. Setup in various ways
			SimpleDateFormat sdformat = new SimpleDateFormat(format);
			
			Date d1 = sdformat.parse(dateStart);
			Date d2 = sdformat.parse(dateEnd);
			Date dateSearch = sdformat.parse(dateSearched);

			if(dateSearch.after(d1) && dateSearch.before(d2))
			{
				return true;
			}
		}
		catch (Exception exception) {}

		return false;
	}
	
	/**
	 * Inclusive variant: a value equal to either bound counts as inside. With a pattern like HH:mm
	 * only times are compared, so a range whose start is after its end, such as 22:00 to 02:00,
	 * never matches.
	 */
	public static boolean dateIsBetweenOrEqualDates(String dateStart, String dateEnd, String dateSearched, String format)
	{
		try
		{
			// Get two Date objects to compare. Setup in various ways
			SimpleDateFormat sdformat = new SimpleDateFormat(format);
			
			Date d1 = sdformat.parse(dateStart);
			Date d2 = sdformat.parse(dateEnd);
			Date dateSearch = sdformat.parse(dateSearched);

			if((dateSearch.after(d1) || dateSearch.equals(d1)) && (dateSearch.before(d2) || dateSearch.equals(d2)))
			{
				return true;
			}
		}
		catch (Exception exception) {}

		return false;
	}
	
	/**
	 * Strict check that the text parses with the given pattern; null returns false.
	 */
	public static boolean isThisDateValid(String dateToValidate, String dateFromat)
	{
		if (dateToValidate == null)
		{
			return false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
		// Turns off lenient rollover, so a month of 13 or a day of 32 is rejected instead of being
		// carried into the next year or month.
		sdf.setLenient(false);

		try
		{
			// if not valid, it will throw ParseException
			Date date = sdf.parse(dateToValidate);
			System.out.println(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
