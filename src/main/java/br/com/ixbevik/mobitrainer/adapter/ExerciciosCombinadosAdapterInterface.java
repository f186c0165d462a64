/*
 * Contract for a combined-list row: its view type and how it builds its view.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface ExerciciosCombinadosAdapterInterface {

    int getViewType();

    View getView(LayoutInflater inflater, View convertView);
}
