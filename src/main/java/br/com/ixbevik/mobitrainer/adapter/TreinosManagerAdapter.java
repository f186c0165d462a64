/*
 * Drives a list whose rows are different kinds of objects: each item implements
 * TreinosManagerAdapterInterface, reports its own row type and builds its own view. getView hands
 * the inflater and recycled view to the item, so enabled, disabled and header rows share one list.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class TreinosManagerAdapter extends ArrayAdapter<TreinosManagerAdapterInterface> {

    public enum RowType {
        LIST_ITEM_ENABLE, LIST_ITEM_DISABLE, HEADER_ITEM
    }

    private LayoutInflater inflater;

    public TreinosManagerAdapter(Context context, List<TreinosManagerAdapterInterface> items) {
        // Resource id 0 is passed because ArrayAdapter never inflates these rows itself; each item
        // does.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Three view types, one per RowType constant; each item's getViewType must return an
        // ordinal from 0 to 2 so the list view recycles views only within the same type.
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
