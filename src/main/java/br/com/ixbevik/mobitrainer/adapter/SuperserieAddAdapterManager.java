/*
 * Lists superseries by name, lets the user narrow the list with a text filter, and hands the
 * chosen one back to the calling activity. Two references share the work: mStringFilterList is the
 * source that every filter pass searches, and mSuperserie is what the list view shows. ValueFilter
 * reads the source on a worker thread and swaps the shown list on the UI thread before redrawing.
 * Tapping a row's add button returns that item's public key with type "C" as an OK result and
 * finishes the host activity.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.ManagerSuperserie;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class SuperserieAddAdapterManager extends BaseAdapter implements Filterable {

	private static final String TAG = "SuperserieAddAdapterManager";

	private LayoutInflater inflater;
	/**
	 * Rows currently on screen; publishResults replaces this reference with each filter result.
	 */
	private List<ManagerSuperserie> mSuperserie;
	private Activity eActivity;
	private ViewHolder holder;

	private ValueFilter valueFilter;
	/**
	 * Filter source; the constructor and setData point both fields at the same list, so a filter
	 * never searches an earlier result.
	 */
	private List<ManagerSuperserie> mStringFilterList;

	public SuperserieAddAdapterManager(Activity activity, List<ManagerSuperserie> series) {
		eActivity = activity;
		this.mSuperserie = series;
		this.mStringFilterList = series;
		inflater = (LayoutInflater) eActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Resets both the shown list and the filter source but does not call notifyDataSetChanged, so
	 * the caller must do that to redraw.
	 */
	public void setData(List<ManagerSuperserie> series) {
		mSuperserie = series;
		mStringFilterList = series;
	}

	@Override
	public int getCount() {
		return mSuperserie != null ? mSuperserie.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mSuperserie != null ? mSuperserie.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// No null check here: getCount returns 0 for a null list, so the list view asks for no
		// rows then.
		final ManagerSuperserie superserie = mSuperserie.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_manager_superserie, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.add = (ImageView) convertView.findViewById(R.id.btn_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(superserie.getName());

		// The item rides on the button's tag, so the click reads the item bound at the latest
		// getView even after the row view is recycled.
		holder.add.setTag(superserie);
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilLog.LOGD(TAG, "ADICIONA");
				ManagerSuperserie super1 = (ManagerSuperserie) v.getTag();
				UtilLog.LOGD(TAG, "exe:" + super1.getPublickey());

				Intent returnIntent = new Intent();
				// The caller reads the "publickey" and "type" extras from the result intent.
				returnIntent.putExtra("publickey", super1.getPublickey());
				returnIntent.putExtra("type", "C");
				// setResult has to come before finish, or the caller receives no data.
				eActivity.setResult(Activity.RESULT_OK, returnIntent);
				eActivity.finish();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView add;
	}

	@Override
	public Filter getFilter() {
		// Built once and then reused, so every call returns the same filter.
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {

		// Invoked in a worker thread to filter the data according to the
		// constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the source list itself, not a copy, so every row
			// shows again.
			if (constraint != null && constraint.length() > 0) {
				List<ManagerSuperserie> filterList = new ArrayList<ManagerSuperserie>();
				for (int i = 0; i < mStringFilterList.size(); i++) {
					// Case-insensitive substring match after trimming both sides, e.g. constraint
					// " pei " becomes "PEI" and matches the name "Peito A" (upper-cased "PEITO
					// A").
					if (mStringFilterList.get(i).getName().toUpperCase().trim().contains(constraint.toString().toUpperCase().trim())) {

						// Each match is a new object holding six copied fields; any other field of
						// ManagerSuperserie keeps its default in the filtered rows.
						ManagerSuperserie s = new ManagerSuperserie();
						s.set_id(mStringFilterList.get(i).get_id());
						s.setServerID(mStringFilterList.get(i).getServerID());
						s.setPublickey(mStringFilterList.get(i).getPublickey());
						s.setName(mStringFilterList.get(i).getName());
						s.setNivel(mStringFilterList.get(i).getNivel());
						s.setDescription(mStringFilterList.get(i).getDescription());
						filterList.add(s);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = mStringFilterList.size();
				results.values = mStringFilterList;
			}
			return results;
		}

		// Invoked in the UI thread to publish the filtering results in the user
		// interface.
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The cast holds because performFiltering only ever stores a ManagerSuperserie list in
			// values.
			mSuperserie = (List<ManagerSuperserie>) results.values;
			notifyDataSetChanged();
		}
	}
}
