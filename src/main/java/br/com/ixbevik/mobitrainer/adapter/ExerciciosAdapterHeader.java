/*
 * Builds a non-interactive section header row that shows a single name.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;

public class ExerciciosAdapterHeader implements ExerciciosAdapterInterface {

	private final String name;

	public ExerciciosAdapterHeader(String name) {
		this.name = name;
	}

	@Override
	public int getViewType() {
		return ExerciciosAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_exercicios_separator, null);
		} else {
			view = convertView;
		}

		TextView text = (TextView) view.findViewById(R.id.separator);
		text.setText(name);

		// Makes a reused header row non-clickable, so taps on the separator start nothing.
		view.setClickable(false);

		return view;
	}

}
