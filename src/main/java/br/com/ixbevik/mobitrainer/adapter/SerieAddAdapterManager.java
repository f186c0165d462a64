/*
 * Backs a searchable picker of series, each row showing a name and an add button. Pressing add
 * returns the series' public key as an OK result and finishes the host Activity, so the key
 * reaches only a caller that started that Activity for a result. mStringFilterList keeps the full
 * list. ValueFilter builds a case-insensitive name match, and publishResults puts it into mSerie
 * before redrawing.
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
import br.com.ixbevik.mobitrainer.objects.ManagerSerie;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class SerieAddAdapterManager extends BaseAdapter implements Filterable{

	private static final String TAG = "SerieAddAdapterManager";

	private Activity eActivity;
	private List<ManagerSerie> mSerie;
	private List<ManagerSerie> mStringFilterList;
	
	private LayoutInflater inflater;

	private ValueFilter valueFilter;
	
	private ViewHolder holder;

	public SerieAddAdapterManager(Activity context, List<ManagerSerie> serie) {
		this.eActivity = context;
		this.mSerie = serie;
		this.mStringFilterList = serie;


		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces both lists without triggering a redraw; the caller must refresh the list.
	 */
	public void setData(List<ManagerSerie> serie){
		this.mSerie = serie;
		this.mStringFilterList = serie;
	}
	
	@Override
	public int getCount() {
		return mSerie != null ? mSerie.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mSerie != null ? mSerie.get(position) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ManagerSerie itemView = mSerie.get(position);

		// Child views are looked up once on inflation and cached in a ViewHolder on the row tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_manager_serie, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.add = (ImageView) view.findViewById(R.id.btn_add);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.name.setText(itemView.getName());
		
		// The row's series is stored on the button tag, and the click handler reads it from the
		// clicked view.
		holder.add.setTag(itemView);
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilLog.LOGD(TAG, "ADICIONA");
				ManagerSerie serie = (ManagerSerie) v.getTag();
				UtilLog.LOGD(TAG, "exe:" + serie.getPublickey());
				
				Intent intent = new Intent();
				intent.putExtra("publickey", serie.getPublickey());
				// The result Intent carries the key under "publickey", and finishing right away
				// hands it back to the caller.
				eActivity.setResult(Activity.RESULT_OK, intent);
				//finish
				eActivity.finish();
			}
		});
		return view;
	}
	
	private class ValueFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty query restores the whole list.
			if (constraint != null && constraint.length() > 0) {

				List<ManagerSerie> filterList = new ArrayList<ManagerSerie>();

				for (int i = 0; i < mStringFilterList.size(); i++) {
					// Both the name and the query are upper-cased and trimmed before a substring
					// test, so " abd" matches "Abdominal".
					if ((mStringFilterList.get(i).getName().toUpperCase()
							.trim())
							.contains(constraint.toString().toUpperCase().trim())) {

						// Only id, server id, public key, name, level and description are copied
						// into the new object placed in the filtered list.
						ManagerSerie addList = new ManagerSerie();

						addList.set_id(mStringFilterList.get(i).get_id());
						addList.setServerID(mStringFilterList.get(i)
								.getServerID());
						addList.setPublickey(mStringFilterList.get(i)
								.getPublickey());
						addList.setName(mStringFilterList.get(i).getName());
						addList.setNivel(mStringFilterList.get(i).getNivel());
						addList.setDescription(mStringFilterList.get(i).getDescription());
						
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
			// Only the displayed list is replaced; mStringFilterList stays whole for the next
			// query.
			mSerie = (List<ManagerSerie>) results.values;
			notifyDataSetChanged();
		}

	}

	@Override
	public Filter getFilter() {
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}
	
	
	static class ViewHolder {
		TextView name;
		ImageView add;
	}
}
