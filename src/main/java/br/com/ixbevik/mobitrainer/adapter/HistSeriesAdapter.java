/*
 * Shows finished training sessions from History records, one row each with a name, the end date, a
 * sync icon and a type label. getView reuses rows through a ViewHolder kept as the view tag. It
 * reformats the stored end date for display and picks the icon and the label from two integer
 * flags.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistSeriesAdapter extends BaseAdapter {
	private static final String TAG = "HistSeriesAdapter";

	private Activity eActivity;
	private List<History> ended;

	 static class ViewHolder {
		TextView serieData;
		TextView serieNome;
		TextView serieTipo;
		ImageView serieFeito;
	}

	public HistSeriesAdapter(Activity context, List<History> history) {
		this.eActivity = context;
		this.ended = history;
	}

	@Override
	public int getCount() {

		return ended != null ? ended.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ended != null ? ended.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;

		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(viewGroup.getContext(), R.layout.item_hist_serie, null);
			view.setTag(viewHolder);

			viewHolder.serieData = (TextView) view
					.findViewById(R.id.txt_item_hist_data);
			viewHolder.serieNome = (TextView) view
					.findViewById(R.id.txt_item_hist_nome);
			viewHolder.serieFeito = (ImageView) view
					.findViewById(R.id.img_item_hist_sync);
			viewHolder.serieTipo = (TextView) view
					.findViewById(R.id.txt_item_hist_type);
			

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		History serie = ended.get(position);
		viewHolder.serieNome.setText(serie.getTrainingName());

		// The formatter first reads the stored "yyyy-MM-dd HH:mm:ss" text and then has its pattern
		// switched to a short weekday, day/month and "às" hour:minute form. It is created on each
		// call because applyPattern changes its state.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date tar = parser.parse(serie.getEndDate());

			parser.applyPattern("EEE d'/'MMM 'às' HH:mm");
			String data = parser.format(tar);

			viewHolder.serieData.setText(data); // dia mes ás hora

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only a sync value of exactly 1 shows the synced icon; any other value shows the
		// not-synced one.
		if (1 == serie.getIsSync()) {
			viewHolder.serieFeito.setImageResource(R.drawable.ic_hist_feito);
		} else {
			viewHolder.serieFeito.setImageResource(R.drawable.ic_hist_feito_nosync);
		}
		
		// A class flag of 1 labels the row "Aula", and any other value labels it "Treino".
		if (serie.getIsClass() == 1) {
			viewHolder.serieTipo.setText("Aula");
		}else{
			viewHolder.serieTipo.setText("Treino");
		}
		
		

		return view;
	}
}
