/*
 * Renders a month grid of Day cells, each showing its day number with text and background colours
 * chosen from the day's flags. Cells are inflated once and reused through a ViewHolder kept in the
 * view's tag. setData swaps the day list but does not itself notify the view.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.Day;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {

	private static final String TAG = "MyCellAdapter";
	private Activity eActivity;
	private List<Day> eDias;
	private LayoutInflater inflater;

	public CalendarAdapter(Activity activity, List<Day> dias) {
		this.eActivity = activity;
		this.eDias = dias;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<Day> dias) {
		this.eDias = dias;
	}

	@Override
	public int getCount() {

		return eDias != null ? eDias.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return eDias != null ? eDias.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		View rowView = convertView;

		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.item_calendar, null);
			// Setting the tag before filling the holder works because the tag holds the same
			// object that is filled just below.
			rowView.setTag(holder);

			holder.lytCell = (RelativeLayout) rowView.findViewById(R.id.cell_grif_calendar);
			holder.diaCell = (TextView) rowView.findViewById(R.id.txt_dia_calendar);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		final Day mDia = eDias.get(position);

		holder.diaCell.setText(String.valueOf(mDia.getDay()));
		// Colours are reset to the defaults first because a recycled cell still carries the
		// colours of the day it showed before.
		holder.diaCell.setTextColor(eActivity.getResources().getColor(R.color.dark_gray));
		holder.lytCell.setBackgroundColor(eActivity.getResources().getColor(R.color.white));
		
		// Later checks overwrite earlier ones, so precedence runs selected, then today, then
		// marked, then out-of-month; a day that is both today and selected ends with the
		// selected_day background and white text.
		if (mDia.getOutMonth()) {
			holder.diaCell.setTextColor(eActivity.getResources().getColor(R.color.light_gray));
		}
		
		if (mDia.getMarked()) {
			holder.diaCell.setTextColor(eActivity.getResources().getColor(R.color.white));
			holder.lytCell.setBackgroundColor(eActivity.getResources().getColor(R.color.marked_day));
		}
		
		if (mDia.getToday()) {
			holder.diaCell.setTextColor(eActivity.getResources().getColor(R.color.white));
			holder.lytCell.setBackgroundColor(eActivity.getResources().getColor(R.color.today_day));
		}

		if (mDia.getSelected()) {
			holder.diaCell.setTextColor(eActivity.getResources().getColor(R.color.white));
			holder.lytCell.setBackgroundColor(eActivity.getResources().getColor(R.color.selected_day));
		}
		
		return rowView;
	}

	public static class ViewHolder {

		public TextView diaCell;
		public RelativeLayout lytCell;
	}
}
