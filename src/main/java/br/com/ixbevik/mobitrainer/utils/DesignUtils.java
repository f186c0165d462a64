/*
 * Applies the app's colour theme, taken from a Design object, to an activity's chrome: status bar,
 * action bar background and title, menu icons and the up indicator. Design colours may carry a 0x
 * prefix, which these methods replace with # so Color.parseColor accepts them. darkenColor derives
 * the darker status-bar shade from the nav colour. getTextColor and applySelector work on raw
 * colours without a Design.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.objects.Design;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DesignUtils {
	private final static String TAG = "DesignUtils";
	
	/**
	 * Splits an ARGB int into its channels and returns them as r,g,b,a; 0x80FF0000 gives
	 * "255,0,0,128". Ints that are negative, with alpha of 0x80 or more, still work because %x
	 * prints their two's-complement bits.
	 */
	public static String getTextColor(int iColor)
	{
		// zero-padded so colours with a low alpha still yield 8 hex digits
		String hexColour = String.format("%08x", iColor);
		
		int alpha = Integer.parseInt(hexColour.substring(0, 2), 16);
		int red = Integer.parseInt(hexColour.substring(2, 4), 16);
		int green = Integer.parseInt(hexColour.substring(4, 6), 16);
		int blue = Integer.parseInt(hexColour.substring(6, 8), 16);
		
		return red + "," + green + "," + blue + "," + alpha;
	}
	
	@SuppressWarnings("ResourceType")
	public static void applySelector(final View layout, String selectedColor, String normalColor)
	{
		if(layout != null)
		{
			StateListDrawable states = new StateListDrawable();
			// The pressed state must be added before the empty state set: StateListDrawable uses
			// the first entry that matches, and the empty set matches every state.
			states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(selectedColor)));
			states.addState(new int[] { }, new ColorDrawable(Color.parseColor(normalColor)));
			
			// setBackground exists from API 16, so older devices need the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				layout.setBackground(states);
			}
			else
			{
				layout.setBackgroundDrawable(states);
			}
		}
	}
	
	public static void applyDesign(Activity activity, Design design, boolean isTop, String title)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			activity.getWindow().setStatusBarColor(Color.parseColor(darkenColor(design.getNavColor())));
		}
		
		// The cast requires an AppCompatActivity, and the support action bar must exist, because
		// bar is used without a null check.
		AppCompatActivity appCompatActivity = (AppCompatActivity) activity; 
		
		ActionBar bar = appCompatActivity.getSupportActionBar();
		bar.show();
		bar.setDisplayHomeAsUpEnabled(isTop);
		bar.setHomeButtonEnabled(isTop);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(design.getNavColor().replace("0x", "#"))));
		
		SpannableString s = new SpannableString(title);
        // The span covers the whole title, so all of the text takes the nav title colour.
        s.setSpan(new ForegroundColorSpan(Color.parseColor(design.getNavTitleColor().replace("0x", "#"))), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		bar.setTitle(s);
	}
	
	public static void applyMenuDesign(Activity activity, Menu menu, Design design, int idItem, int idDrawable)
	{
		MenuItem item = menu.findItem(idItem);
	    
		Drawable drawable = activity.getResources().getDrawable(idDrawable);
	    
		UtilLog.LOGD(TAG, "design.getNavTint() = " + design.getNavTint());
	    // An empty tint leaves the icon's own colours; otherwise MULTIPLY scales each channel by
	    // the tint.
	    if(design.getNavTint().length() > 0)
	    {
	    	drawable.setColorFilter(Color.parseColor(design.getNavTint().replace("0x", "#")), PorterDuff.Mode.MULTIPLY);
	    }
	    
	    item.setIcon(drawable);
	}
	
	public static void applyHomeAsUpIndicatorDesign(final Activity activity, ActionBar bar, Design design, int drawable, boolean isTop)
	{
		String color = "#FFFFFF";
		if(design.getNavTint().length() > 0)
	    {
			color = design.getNavTint().replace("0x", "#");
	    }
		else
		{
			color = "#FFFFFF";
		}
		
		Drawable originalDrawable = activity.getResources().getDrawable(drawable);
		// SRC_ATOP paints the tint over the icon's opaque pixels and keeps its shape; white is
		// used when no tint is set.
		originalDrawable.setColorFilter(Color.parseColor(color), android.graphics.PorterDuff.Mode.SRC_ATOP);
		
		bar.setHomeAsUpIndicator(originalDrawable);
		bar.setDisplayHomeAsUpEnabled(isTop);
	}
	
	/**
	 * Lowers each two-hex-digit byte by 30 and clamps at 0, while zero bytes stay zero; with eight
	 * digits the alpha byte is darkened as well. For 0xFF3366 the parts FF, 33 and 66 become 225,
	 * 21 and 72, and the method returns #e11548.
	 */
	public static String darkenColor(String inputColor)
	{
		String color = inputColor.replace("0x", "");
		color = color.replace("#", "");
		
		Log.i(TAG, "color: " + color);
		
		int intValue;
		
		List<String> parts = new ArrayList<String>();
		
		int length = color.length();
		
		for(int i = 0; i < length; i+=2)
		{
			parts.add(color.substring(i, Math.min(length, i + 2)));
		}
		
		StringBuilder newColor = new StringBuilder("#");
		for(String value : parts)
		{
			intValue = Integer.valueOf(value, 16);
			
    		if (intValue != 0)
    		{
    			intValue -= 30;
    		}
    		if( intValue < 0)
    		{
    			intValue = 0;
    		}
    		
    		// Pads single-digit values so each byte keeps two hex digits; 0x10 clamps to 0 and
    		// prints as 00.
    		if(intValue < 16)
    		{
    			newColor.append("0");
    		}
    		newColor.append(Integer.toHexString(intValue));
		}
		
		final String result = newColor.toString();
		Log.i(TAG, "result: " + result);
		
		return result;
	}
	
	/**
	 * setStatusBarColor needs API 21, and nothing happens on older devices. Unless isDarken sends
	 * the colour through darkenColor, it must already be in a form Color.parseColor accepts.
	 */
	public static void setStatusBarColor(Activity activity, String color, boolean isDarken)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			if(isDarken)
			{
				activity.getWindow().setStatusBarColor(Color.parseColor(darkenColor(color)));
			}
			else
			{
				activity.getWindow().setStatusBarColor(Color.parseColor(color));
			}
		}
	}
}
