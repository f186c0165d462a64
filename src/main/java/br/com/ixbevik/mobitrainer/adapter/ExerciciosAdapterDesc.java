/*
 * Supplies the series-description header row for ExerciciosAdapter. It shows the description and
 * reveals a "view more" link only when the text is cut off with an ellipsis. Tapping the link
 * opens ActivityDescription with the series name and the full description.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.ui.ActivityDescription;

public class ExerciciosAdapterDesc implements ExerciciosAdapterInterface {

	private final String seriename;
	private final String description;
	private Context mcontext;

	public ExerciciosAdapterDesc(Context context, final String seriename, final String description) {
		this.seriename = seriename;
		this.description = description;
		this.mcontext = context;
	}

	@Override
	public int getViewType() {
		// Reporting the HEADER_DESC ordinal means getView is only handed recycled views inflated
		// from this same layout.
		return ExerciciosAdapter.RowType.HEADER_DESC.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_exercicios_seriedesc, null);
		}
		final TextView text = (TextView) convertView.findViewById(R.id.desc);
		text.setText(description);

		convertView.setClickable(false);
		final TextView viewmore = (TextView) convertView.findViewById(R.id.viewmore);

		ViewTreeObserver vto = text.getViewTreeObserver();
		// Line count and ellipsis are only known after layout, so the link's visibility is decided
		// in a layout callback, which removes itself once it has decided.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Layout layout = text.getLayout();
				if (layout != null) {
					int lines = layout.getLineCount();
					// Truncation is judged on the last laid-out line; a positive ellipsis count
					// there means text was cut, as when a long description ends its final visible
					// line with an ellipsis.
					if (lines > 0)
						if (layout.getEllipsisCount(lines - 1) > 0)
						{
							Log.d("TAG", "Text is ellipsized");
							viewmore.setVisibility(View.VISIBLE);
						}
						else
						{
							Log.d("TAG", "Text is not ellipsized");
							viewmore.setVisibility(View.GONE);
						}

					// The listener is removed only once a layout exists, so the callback keeps
					// firing until the text has been measured.
					text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		viewmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent description = new Intent(mcontext, ActivityDescription.class);
				description.putExtra("seriename", seriename);
				// The local Intent named description hides the field, hence the qualified
				// reference to pass the text itself.
				description.putExtra("description", ExerciciosAdapterDesc.this.description);
				mcontext.startActivity(description);
			}
		});
		return convertView;
	}
}
