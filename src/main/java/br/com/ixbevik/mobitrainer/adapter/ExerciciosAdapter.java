/*
 * Lists mixed exercise rows in which each item reports its own view type and builds its own view,
 * so the adapter only delegates to the item at each position.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ExerciciosAdapter extends ArrayAdapter<ExerciciosAdapterInterface> {

	public enum RowType {
		LIST_ITEM_DO, LIST_ITEM_DONE, HEADER_ITEM, HEADER_DESC
	}

	private LayoutInflater inflater;

	public ExerciciosAdapter(Context context, List<ExerciciosAdapterInterface> seriesExercises) {
		super(context, 0, seriesExercises);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// There are four row types, one per RowType value; each item's getViewType must return an
		// ordinal below this count, and the list then passes an item only recycled views of its
		// own type.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater, convertView);
	}
}
