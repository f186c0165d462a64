/*
 * Backs a searchable list of exercises, each row showing a name and a drawable icon. The
 * constructor and setData put the same list into two fields. eExercises is what the list displays,
 * and mStringFilterList is the full set the filter searches. getFilter lazily creates one
 * ValueFilter. Its performFiltering builds a matching subset, and publishResults swaps that subset
 * into eExercises and asks the list to redraw. mStringFilterList is left unchanged, so a later
 * shorter or empty query can widen the results again.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class ExerciciosHomeAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = "AlunosAdapter";

	private Activity eActivity;
	private List<ManagerExercises> mStringFilterList;

	private List<ManagerExercises> eExercises;
	private LayoutInflater inflater;

	private ValueFilter valueFilter;

	private ViewHolder holder;

	public ExerciciosHomeAdapter(Activity context, List<ManagerExercises> exercises) {
		this.eActivity = context;
		this.eExercises = exercises;
		// Both fields start as the same list instance; filtering later replaces only eExercises.
		mStringFilterList = exercises;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Resets both the displayed list and the searchable list but does not call
	 * notifyDataSetChanged, so the caller must refresh the list for the change to show.
	 */
	public void setData(List<ManagerExercises> exercises) {
		this.eExercises = exercises;
		mStringFilterList = exercises;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return eExercises != null ? eExercises.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return eExercises != null ? eExercises.get(position) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ManagerExercises itemView = eExercises.get(position);

		// On first inflation the two child views are looked up once and cached in a ViewHolder
		// kept as the row tag; recycled rows reuse that holder.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_manager_execicios_home, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.icon = (ImageView) view.findViewById(R.id.icon);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.name.setText(itemView.getName());
		// The icon is a file name, and the text before its first dot becomes a drawable name, e.g.
		// "supino.png" gives "drawable/supino". getIdentifier resolves that name in the app
		// package and returns 0 when no such drawable exists.
		String icone = "drawable/" + itemView.getIcon().split("\\.")[0];

		int imageResource = eActivity.getResources().getIdentifier(icone,
				null, eActivity.getPackageName());

		UtilLog.LOGI(TAG, "icon: " + imageResource);

		holder.icon.setImageResource(imageResource);

		return view;
	}

	private class ValueFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty query returns the whole unfiltered list.
			if (constraint != null && constraint.length() > 0) {

				List<ManagerExercises> filterList = new ArrayList<ManagerExercises>();

				for (int i = 0; i < mStringFilterList.size(); i++) {
					// Case-insensitive substring match: both the name and the query are
					// upper-cased and trimmed, so the query " sup" matches the name "Supino Reto".
					if ((mStringFilterList.get(i).getName().toUpperCase()
							.trim())
							.contains(constraint.toString().toUpperCase().trim())) {

						// Each match is copied field by field into a new object, so the filtered
						// list holds copies rather than the objects in mStringFilterList.
						ManagerExercises addList = new ManagerExercises();

						addList.set_id(mStringFilterList.get(i).get_id());
						addList.setServerId(mStringFilterList.get(i)
								.getServerId());
						addList.setPublickey(mStringFilterList.get(i)
								.getPublickey());
						addList.setName(mStringFilterList.get(i).getName());
						addList.setImage1(mStringFilterList.get(i).getImage1());
						addList.setImage2(mStringFilterList.get(i).getImage2());
						addList.setType(mStringFilterList.get(i).getType());
						addList.setVideo(mStringFilterList.get(i).getVideo());
						addList.setDescription(mStringFilterList.get(i)
								.getDescription());
						addList.setMuscle(mStringFilterList.get(i).getMuscle());
						addList.setInstruction(mStringFilterList.get(i)
								.getInstruction());
						addList.setEquipment(mStringFilterList.get(i)
								.getEquipment());
						addList.setIcon(mStringFilterList.get(i).getIcon());
						addList.setOwner(mStringFilterList.get(i).getOwner());

						filterList.add(addList);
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

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs after filtering and replaces only the displayed list; the full list stays
			// available for the next query.
			eExercises = (List<ManagerExercises>) results.values;
			notifyDataSetChanged();
		}

	}

	@Override
	public Filter getFilter() {
		// One filter instance is created on first use and reused for every later query.
		if (valueFilter == null) {

			valueFilter = new ValueFilter();
		}

		return valueFilter;
	}

	static class ViewHolder {
		TextView name;
		ImageView icon;
	}

}
