/*
 * Shows training series rows with name, full description, validity range and a difficulty label.
 * Tapping a description opens ActivityDescricao with that training's name and text. Every
 * description view shares this adapter as its click listener, and the row position stored in its
 * tag tells onClick which training in eTrainings was tapped. setData swaps the list without
 * redrawing, so the caller must notify the adapter.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.ui.ActivityDescricao;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;

import java.util.List;

public class TreinosAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = "TreinosAdapter";

	private LayoutInflater inflater;
	private List<Training> eTrainings;
	private Activity eActivity;
	private ViewHolder holder;
	/**
	 * Reassigned on every getView, so it only refers to the last bound row's image.
	 */
	private ImageView img_dif;

	public TreinosAdapter(Activity activity, List<Training> trainings) {
		this.eActivity = activity;
		this.eTrainings = trainings;
		inflater = (LayoutInflater) eActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the reference; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setData(List<Training> trainings) {
		this.eTrainings = trainings;
	}

	@Override
	public int getCount() {
		return eTrainings != null ? eTrainings.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return eTrainings != null ? eTrainings.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Training train = eTrainings.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_series, null);
			convertView.setTag(holder);

			holder.nome = (TextView) convertView.findViewById(R.id.txt_treino_nome);
			holder.difficulty = (LinearLayout) convertView.findViewById(R.id.flt_treinos_difficulty);
			holder.description = (TextView) convertView.findViewById(R.id.txt_treino_desc);
			holder.validade = (TextView) convertView.findViewById(R.id.txt_treino_validade);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nome.setText(train.getName());
		holder.descTexto = train.getFullDescription();
		holder.description.setText(train.getFullDescription());
		// onClick reads this Integer back to index eTrainings, so a recycled view always points at
		// the position it was last bound to.
		holder.description.setTag(position);
		holder.description.setOnClickListener(this);

		// Visibility is set in both branches because a recycled view may still be hidden from a
		// row that had no description.
		if (train.getFullDescription().length() <= 0) {
			holder.description.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
		}

		// Converts stored "yyyy-MM-dd" dates into "dd/MM/yyyy" for display; both results are
		// checked for length below.
		String sDtInict = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", train.getSerieDateInit());
		String sDtFim = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", train.getSerieDateEnd());

		// The range is shown only when both dates are non-empty, as "start à end"; if either is
		// empty the whole line is hidden.
		if ((sDtInict.length() > 0) && (sDtFim.length() > 0)) {
			holder.validade.setText(sDtInict + " à " + sDtFim);
			holder.validade.setVisibility(View.VISIBLE);
		} else {
			holder.validade.setVisibility(View.GONE);
		}

		/* MONTA A DIFICULDADE */
		int diff = train.getDifficulty();
		img_dif = (ImageView) convertView.findViewById(R.id.img_difficulty);
		// Only values 1 to 3 set an image; any other value clears the image a recycled view last
		// showed.
		if (diff == Training.DIFFICULTY_BEGINNER) {
			img_dif.setImageResource(R.drawable.label_iniciante);
		} else if (diff == Training.DIFFICULTY_INTERMEDIATE) {
			img_dif.setImageResource(R.drawable.label_intermediario);
		} else if (diff == Training.DIFFICULTY_ADVANCED) {
			img_dif.setImageResource(R.drawable.label_avancado);
		} else {
			// Clearing the drawable keeps a recycled row from showing the label of the training it
			// showed before.
			img_dif.setImageDrawable(null);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView nome;
		TextView description;
		TextView validade;
		String descTexto;

		LinearLayout difficulty;
	}

	@Override
	public void onClick(View v) {
		// The tag is an Integer set in getView, so the unboxing cast matches what was stored.
		final int position = (Integer) v.getTag();
		final Training train = eTrainings.get(position);
		Intent it = new Intent(eActivity, ActivityDescricao.class);
		it.putExtra("texto", train.getFullDescription());
		it.putExtra("nome", train.getName());
		// Started with startActivity, so nothing is returned from the description screen.
		eActivity.startActivity(it);
	}

}
