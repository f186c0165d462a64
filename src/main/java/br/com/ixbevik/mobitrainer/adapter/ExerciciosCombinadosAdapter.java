/*
 * Shows a mixed list of exercise rows and header rows by letting each row object, through
 * ExerciciosCombinadosAdapterInterface, supply its own view type and build its own view.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ExerciciosCombinadosAdapter extends ArrayAdapter<ExerciciosCombinadosAdapterInterface> {

    public enum RowType {
        LIST_ITEM, HEADER_DESC
    }

    private LayoutInflater inflater;

    public ExerciciosCombinadosAdapter(Context context, List<ExerciciosCombinadosAdapterInterface> rowItems) {
        // Resource id 0 is passed because getView is overridden and ArrayAdapter's own layout
        // inflation is never used.
        super(context, 0, rowItems);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // There is one type per RowType constant, and each row returns its constant's ordinal. The
        // list view therefore only hands a row a convertView built for the same type.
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
