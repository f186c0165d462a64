/*
 * Contract for one list row: its row type ordinal and how to build or refill its view.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface TreinosManagerAdapterInterface {

	public abstract int getViewType();

	public abstract View getView(LayoutInflater inflater, View convertView);

}
