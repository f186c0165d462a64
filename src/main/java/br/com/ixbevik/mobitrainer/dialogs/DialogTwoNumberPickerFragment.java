/*
 * Shows an AlertDialog with two NumberPickers, each set up from the arguments Bundle with its own
 * minimum, maximum and starting value, plus a title and an integer id. onAttach requires the host
 * activity to implement OnTwoNumberPickerDialogListener. Pressing OK sends the id and both current
 * values to that listener, so one host can tell several such dialogs apart by id. Cancelar just
 * closes the dialog.
 */
package br.com.ixbevik.mobitrainer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import br.com.ixbevik.mobitrainer.R;

public class DialogTwoNumberPickerFragment extends DialogFragment { 

	/**
	 * These are kept as fields so the OK handler can read the pickers' values at click time.
	 */
	private NumberPicker np1,np2;
	private OnTwoNumberPickerDialogListener mListener;
	
    public void setOnTwoNumberPickerDialogListener(OnTwoNumberPickerDialogListener listener){
    	mListener = listener;    	
    }
	
    @Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);

       try {
    	   mListener = (OnTwoNumberPickerDialogListener) activity;
       } catch (ClassCastException e) {
    	   throw new ClassCastException(activity.toString() + " deve implementar OnTwoNumberPickerDialogListener");
       }
    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Absent keys read as 0, so a missing np1_max and np1_min leave that picker with a range
		// of 0 to 0.
		final int id = getArguments().getInt("id");
		final String titulo = getArguments().getString("titulo");
		final int np1max = getArguments().getInt("np1_max");
		final int np1min = getArguments().getInt("np1_min");
		final int np1value = getArguments().getInt("np1_valor");
		
		final int np2max = getArguments().getInt("np2_max");
		final int np2min = getArguments().getInt("np2_min");
		final int np2value = getArguments().getInt("np2_valor");
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);        
        
        // Pega o LayoutInflater para utilizar um layout customizado
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        final View view = layoutInflater.inflate(R.layout.dialog_numberpicker_2, null);
        
        np1 = (NumberPicker)view.findViewById(R.id.numberpicker1);
        np1.setMaxValue(np1max);
        np1.setMinValue(np1min);
        // The starting value is set after both bounds, so it is applied against the final range.
        np1.setValue(np1value);
        np1.setFocusable(true);
        np1.setFocusableInTouchMode(true);
        // Focus stays on the picker itself, because its child views, including the number text
        // field, cannot take focus.
        np1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        
        
        np2 = (NumberPicker)view.findViewById(R.id.numberpicker2);
        np2.setMaxValue(np2max);
        np2.setMinValue(np2min);
        np2.setValue(np2value);
        np2.setFocusable(true);
        np2.setFocusableInTouchMode(true);
        np2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        
        // Configura o layout e infla na view
        builder.setView(view)
        // Define o titulo do dialog
        .setTitle(titulo)
        // Define um botao de cancelar
        .setNegativeButton("Cancelar", new CancelOnClickListener())
        // Configura o ok do dialog
        .setPositiveButton("OK", new CustomOnClickListener(id));

        return builder.create();
	}
	
	private final class CancelOnClickListener implements OnClickListener{
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			dialogInterface.dismiss();
		}
	}
	
	private class CustomOnClickListener implements OnClickListener{
		
		private int id; 
		
		/**
		 * Holds the dialog id from the arguments, which is passed back with the two values.
		 */
		public CustomOnClickListener(int id){
			this.id = id;
		}
		
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// If the listener was later set to null through setOnTwoNumberPickerDialogListener, OK
			// only closes the dialog.
			if(mListener != null){
				mListener.onTwoNumberSet(id, np1.getValue(), np2.getValue());
			}
			dialogInterface.dismiss();
		}
	}
	
	public interface OnTwoNumberPickerDialogListener{
		public void onTwoNumberSet(int id, int np1, int np2);
	}
}
