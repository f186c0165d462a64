/*
 * Maps the screen density to a density bucket name, with mdpi as the fallback.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
	private final static String TAG = "DisplayUtils";
	
	public String getDisplay(Context context)
	{
		String typeDpi = "";
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// density is the scale relative to 160 dpi, so 1.5 gives 240 and "hdpi". The exact float
		// comparisons send any other value, such as 1.75 giving 280, to the mdpi default.
		final float dpiValue = metrics.density * 160;
		
		if (dpiValue == 120)
		{
			typeDpi = "hdpi";
		}
		else if (dpiValue == 160 || dpiValue == 213)	//213: tv
		{
			typeDpi = "mdpi";
		}
		else if (dpiValue == 240)
		{
			typeDpi = "hdpi";
		}
		else if (dpiValue == 320 || dpiValue == 480)
		{
			typeDpi = "xhdpi";
		}
		else
		{
			typeDpi = "mdpi";
		}
		
		return typeDpi;
	}
}
