/*
 * Renders a section separator row showing the title given at construction. It reuses a recycled
 * view when one is passed, reports the HEADER_ITEM row type, and marks the row as not clickable.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;

public class TreinosManagerAdapterHeader implements TreinosManagerAdapterInterface{

	public TreinosManagerAdapterHeader(String item) {
		this.name = item;
	}

	private final String name;

	@Override
	public int getViewType() {
		return TreinosManagerAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_series_manager_separator, null);
		} else {
			view = convertView;
		}
		
		TextView text = (TextView) view.findViewById(R.id.separator);
		text.setText(name);
		view.setClickable(false);
		return view;
	}
}
