/*
 * Contract each exercise list row meets: its view type and view building.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface ExerciciosAdapterInterface {

	public int getViewType();

	public View getView(LayoutInflater inflater, View convertView);

}
