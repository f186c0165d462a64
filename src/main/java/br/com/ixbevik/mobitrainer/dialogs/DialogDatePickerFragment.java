/*
 * Shows a spinner-style date picker whose title, starting date and optional lower and upper bounds
 * come from the arguments Bundle under the key constants, which must be set before the dialog is
 * built. onAttach takes the OnDateSetListener from the host activity. On API 16 and above, only
 * the Concluir button delivers the chosen date. Below that, the platform dialog calls the listener
 * itself.
 */
package br.com.ixbevik.mobitrainer.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DialogDatePickerFragment extends DialogFragment {
    
	private static final String TAG = "DialogDatePickerFragment";

	/**
	 * Keys for the arguments Bundle. Months are zero-based, as Calendar and DatePicker expect, and
	 * the CURRENT_ keys give the date the picker opens on.
	 */
	public static final String TITULO = "titulo";
	public static final String MIN_MES = "min_mes";
    public static final String MIN_DIA = "min_dia";
    public static final String MIN_ANO = "min_ano";
    public static final String CURRENT_MES = "curr_mes";
    public static final String CURRENT_DIA = "curr_dia";
    public static final String CURRENT_ANO = "curr_ano";
    public static final String MAX_MES = "max_mes";
    public static final String MAX_DIA = "max_dia";
    public static final String MAX_ANO = "max_ano";
	
    public interface OnDateDialogListener{
    	public void onDateSet(DatePicker view, int ano, int mes, int dia);
    }
    
    private OnDateSetListener mListener;

    /**
     * This only takes effect until onAttach runs, because onAttach overwrites the field with the
     * host activity.
     */
    public void setOnDateSetListener (OnDateSetListener listener){
        mListener = listener;    	
    }

    @Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);

       try {
       		// The host activity must implement OnDateSetListener, or attaching fails with a
       		// ClassCastException.
       		mListener = (OnDateSetListener) activity;
       } catch (ClassCastException e) {
       		throw new ClassCastException(activity.toString() + " deve implementar OnDateDialogListener");
       }
    }

    @Override
    public void onDetach() {
       mListener = null;
       super.onDetach();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePickerDialog picker;
 
        // Bundle.getInt returns 0 for an absent key, so leaving out a day or year key leaves that
        // bound unset.
        final String titulo = getArguments().getString(TITULO);
        
        final int minDia = getArguments().getInt(MIN_DIA);
        final int minMes = getArguments().getInt(MIN_MES);
        final int minAno = getArguments().getInt(MIN_ANO);
        
        final int currDia = getArguments().getInt(CURRENT_DIA);
        final int currMes = getArguments().getInt(CURRENT_MES);
        final int currAno = getArguments().getInt(CURRENT_ANO);
        
        final int maxDia = getArguments().getInt(MAX_DIA);
        final int maxMes = getArguments().getInt(MAX_MES);
        final int maxAno = getArguments().getInt(MAX_ANO);

        // getInstance starts at the current moment and set changes only year, month and day, so
        // each bound keeps the current time of day.
        Calendar minDate = Calendar.getInstance();
        // Bounds apply only when day and year are positive; a zero in either leaves that side
        // unbounded. The month is zero-based, so 0 (January) is a month like any other.
        if(minAno>0 && minMes>=0 && minDia>0){
        	minDate.set(minAno, minMes, minDia);
        }
        
        Calendar maxDate = Calendar.getInstance();
        if(maxDia>0 && maxMes>=0 && maxAno>0){
        	maxDate.set(maxAno, maxMes, maxDia);
        }
        
        // With a null listener here, the Concluir button below is the only path that reports a
        // date, so cancelling or dismissing the dialog reports nothing.
        picker = new DatePickerDialog(getActivity(), getConstructorListener(), currAno, currMes, currDia);
        picker.setTitle(titulo);
        picker.getDatePicker().setCalendarViewShown(false);
        if(minAno>0 && minMes>=0 && minDia>0){
        	picker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        
        if(maxDia>0 && maxMes>=0 && maxAno>0){
        	picker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        
        if (hasJellyBeanAndAbove()) {
	        picker.setButton(DialogInterface.BUTTON_POSITIVE, "Concluir", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	final DatePicker datePicker = picker.getDatePicker();
	                mListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	            }
	        });
	
	        // This does nothing itself, since pressing a dialog button already closes the dialog,
	        // so cancelling reports no date.
	        picker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // ignora
	            }
	        });
	    }

        return picker;
    }
    
    private static boolean hasJellyBeanAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Chooses the listener for the DatePickerDialog constructor: none on API 16 and above, where
     * the custom button delivers the date, and mListener below that, where no custom button is
     * added.
     */
    private OnDateSetListener getConstructorListener() {
    	if (hasJellyBeanAndAbove()) {
    		return null;
    	} else {
    		return mListener;
    	}
    }
}
