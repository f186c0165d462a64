/*
 * Shows a list of strings as timer rows and, when at least one Design is stored, paints each row's
 * cell with the first design's navigation color. Every getView call opens a TableDesign and reads
 * the design count and then all designs, so the theme is read again for each row that is drawn.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

import java.util.ArrayList;

public class TimerAdapter extends BaseAdapter {

	private static final String TAG = "TimerAdapter";

	private LayoutInflater inflater;
	private ArrayList<String> arrayData;
	private Activity eActivity;
	private ViewHolder holder;

	public TimerAdapter(Activity activity, ArrayList<String> data) {
		this.eActivity = activity;
		this.arrayData = data;
		inflater = (LayoutInflater) eActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayData != null ? arrayData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrayData != null ? arrayData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_timer, null);
			// The tag is set before the holder's field is filled; this works because the tag holds
			// the same holder object that is filled next.
			convertView.setTag(holder);
			holder.segs = (TextView) convertView.findViewById(R.id.txt_segs);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes arrayData directly; getCount returns 0 for a null list, so no row
		// is asked for then.
		holder.segs.setText(arrayData.get(position));

		TableDesign tbDesign = new TableDesign(eActivity);
		// With no stored design the cell keeps the selector from its layout.
		if (tbDesign.getDesignCount() > 0) {
			Design mDesign = tbDesign.getAllDesign().get(0);

			LinearLayout cellTreinos = (LinearLayout) convertView.findViewById(R.id.item_treinos_cell);
			// Stored colors carry a "0x" prefix; replace turns "0x336699" into "#336699" for
			// applySelector, with white as the second color.
			DesignUtils.applySelector(cellTreinos, mDesign.getNavColor().replace("0x", "#"), "#FFFFFF");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView segs;
	}

}
