/*
 * Builds argument Bundles and shows dialog fragments through the given FragmentManager. date
 * passes a title plus minimum, current and maximum year, month and day. numero_dois passes an id,
 * a title, and a range and start value for each of two number pickers, converting the start values
 * from strings first. Each dialog is shown under its class name as the fragment tag, so it can be
 * looked up by that tag.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import br.com.ixbevik.mobitrainer.dialogs.DialogDatePickerFragment;
import br.com.ixbevik.mobitrainer.dialogs.DialogTwoNumberPickerFragment;

public class UtilDialog {

    private static final String TAG = "UtilDialog";

    public static void date(FragmentManager fragmentManager, String titulo,
                            int min_ano, int min_mes, int min_dia,
                            int curr_ano, int curr_mes, int curr_dia,
                            int max_ano, int max_mes, int max_dia){

        Bundle bundle = new Bundle();
        bundle.putString("titulo", titulo);
        // Each value is stored unchanged under its own key; no check is made that min, current and
        // max are in order.
        bundle.putInt("min_ano",  min_ano); bundle.putInt("min_mes",  min_mes); bundle.putInt("min_dia",  min_dia);
        bundle.putInt("curr_ano", curr_ano); bundle.putInt("curr_mes", curr_mes); bundle.putInt("curr_dia", curr_dia);
        bundle.putInt("max_ano",  max_ano); bundle.putInt("max_mes",  max_mes); bundle.putInt("max_dia",  max_dia);
        
        DialogDatePickerFragment df = new DialogDatePickerFragment();
        df.setArguments(bundle);
        df.show(fragmentManager, "DialogDatePickerFragment");
    }

    public static void numero_dois(FragmentManager fragmentManager, int id, String titulo,
                                   int np1_min, int np1_max, String np1_valor,
                                   int np2_min, int np2_max, String np2_valor){

        // Both values start at 0. If np1_valor fails to parse, np2_valor is never tried and both
        // stay 0. If only np2_valor fails, np1 keeps its parsed value.
        int np1 = 0; int np2 = 0;

        try {
           np1 = Integer.parseInt(np1_valor);
           np2 = Integer.parseInt(np2_valor);
        } catch (NumberFormatException e){
            UtilLog.LOGE(TAG, "Nao foi possivel converter string/int " + e);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("titulo", titulo);
        bundle.putInt("np1_min", np1_min);
        bundle.putInt("np1_max", np1_max);
        bundle.putInt("np1_valor", np1);
        bundle.putInt("np2_min", np2_min);
        bundle.putInt("np2_max", np2_max);
        bundle.putInt("np2_valor", np2);

        DialogTwoNumberPickerFragment dialog = new DialogTwoNumberPickerFragment();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "DialogTwoNumberPickerFragment");

    }
}
