/*
 * Lists the exercises of a circuit. Every row has a name and a description button, and plain
 * exercises also get an icon, a muscle label, an execution button and a video button. Rows are
 * typed by getIsCircuit, where 0 means a plain exercise, and getView fills the icon, muscle and
 * the two extra buttons only for type 0. Each button carries its Exercise as the view tag. Its
 * click listener reads the exercise back from the tag and builds an Intent for the description,
 * execution or video player screen, started from the held Activity. The optional Design supplies a
 * text tint for the execution button.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.ui.ActivityDescricao;
import br.com.ixbevik.mobitrainer.ui.ActivityExecucao;
import br.com.ixbevik.mobitrainer.ui.PlayerActivity;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class ExerciciosInCircuitAdapter extends BaseAdapter {
	private static final String TAG = "ExerciciosInCircAdapt";

	private Activity eActivity;

	private List<Exercise> exerciseList;
	
	private Design eDesign;

	public ExerciciosInCircuitAdapter(Activity context,
			List<Exercise> exercises, Design design) {
		this.eActivity = context;
		this.exerciseList = exercises;
		this.eDesign = design;
	}

	@Override
	public int getCount() {
		return exerciseList != null ? exerciseList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return exerciseList != null ? exerciseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the list recycle plain-exercise rows and circuit rows separately, so
		// a convertView given to getView was built for an item with the same getIsCircuit value.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return 0 or 1 to match the two types declared above.
		return exerciseList.get(position).getIsCircuit();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Exercise itemView = exerciseList.get(position);
		final int listType = itemView.getIsCircuit();

		UtilLog.LOGD(TAG, "is_circuit = " + listType);

		ViewHolderNormal viewHolderNormal = null;
		View viewExecicio = convertView;

		// Inflates item_execicios and caches its seven child views in a holder stored as the tag;
		// later calls take the holder from the recycled row.
		if (viewExecicio == null) {
			viewHolderNormal = new ViewHolderNormal();
			viewExecicio = View.inflate(viewGroup.getContext(),
					R.layout.item_execicios, null);
			viewExecicio.setTag(viewHolderNormal);
			viewHolderNormal.imgIcon = (ImageView) viewExecicio
					.findViewById(R.id.img_exercicio_icon);
			viewHolderNormal.imgArrow = (ImageView) viewExecicio
					.findViewById(R.id.img_exercicios_arrow);
			viewHolderNormal.txtNome = (TextView) viewExecicio
					.findViewById(R.id.txt_exercicio_nome);
			viewHolderNormal.txtMusculo = (TextView) viewExecicio.findViewById(R.id.txt_exercicio_musculo);
			viewHolderNormal.btnDescricao = (TextView) viewExecicio.findViewById(R.id.btn_exercicio_descricao);
			viewHolderNormal.btnExecucao = (TextView) viewExecicio.findViewById(R.id.btn_exercicio_execucao);
			viewHolderNormal.btnVideo = (TextView) viewExecicio.findViewById(R.id.btn_exercicio_video);
		} else {
			viewHolderNormal = (ViewHolderNormal) viewExecicio.getTag();
		}

		viewHolderNormal.txtNome.setText(itemView.getName());

		// Decricao do exercicio
		viewHolderNormal.btnDescricao.setTag(itemView);
		// The listener takes the exercise from the button tag set just above. The screen type is
		// TYPE_EXERCISE when getIsCircuit is 0 and TYPE_CIRCUIT otherwise, and the circuit total
		// is passed in both cases.
		viewHolderNormal.btnDescricao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exercise exe = (Exercise) v.getTag();
				Intent i = new Intent(eActivity, ActivityDescricao.class);
				i.putExtra("texto", exe.getFullDescription());
				i.putExtra("nome", exe.getName());
				i.putExtra("icon", exe.getIcon());
				if (exe.getIsCircuit() == 0) {
					i.putExtra("tipo", ActivityDescricao.TYPE_EXERCISE);
				} else {
					i.putExtra("tipo", ActivityDescricao.TYPE_CIRCUIT);
				}
				i.putExtra("total", exe.getTotalInCircuit());
				eActivity.startActivity(i);
			}
		});

		// Exercicio simples// 0-simples// 1-circuito
		if (listType == 0) {
			// The icon lookup takes the file name up to its first dot as a drawable name, e.g.
			// "agachamento.png" gives "drawable/agachamento"; an unknown name resolves to 0.
			String icone = "drawable/" + itemView.getIcon().split("\\.")[0];

			int imageResource = eActivity.getResources().getIdentifier(icone,
					null, eActivity.getPackageName());

			UtilLog.LOGI(TAG, "icon: " + imageResource);

			viewHolderNormal.imgIcon.setImageResource(imageResource);

			// The muscle label is left empty when the value is null, the literal text "null", or
			// empty.
			String txtMusculo = (itemView.getMuscle() != null
					&& !itemView.getMuscle().equals("null") && itemView
					.getMuscle().length() > 0) ? itemView.getMuscle() : "";
			viewHolderNormal.txtMusculo.setText(txtMusculo);

			viewHolderNormal.btnExecucao.setTag(itemView);
			
			
			// The tint is stored with a "0x" prefix, and swapping that for "#" gives the form
			// Color.parseColor reads, e.g. "0xFF3366" becomes "#FF3366". parseColor throws
			// IllegalArgumentException for text that is not a colour.
			if (eDesign != null && eDesign.getNavTint().length() > 0) {
				String cor = eDesign.getNavTint().replace("0x", "#");
				viewHolderNormal.btnExecucao.setTextColor(Color.parseColor(cor));
			}
			
			viewHolderNormal.btnExecucao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Exercise exe = (Exercise) v.getTag();

					// Only non-empty image names are passed on, so the images array holds zero,
					// one or two entries, image1 before image2.
					List<String> temp = new ArrayList<String>();

					if (exe.getImage1().length() > 0)
						temp.add(exe.getImage1());
					if (exe.getImage2().length() > 0)
						temp.add(exe.getImage2());

					String[] images = temp
							.toArray(new String[temp.size()]);

					Intent i = new Intent(eActivity, ActivityExecucao.class);
					i.putExtra("images", images);
					i.putExtra("texto", exe.getFullInstruction());
					i.putExtra("nome", exe.getName());
					i.putExtra("repeat", exe.getExecution());
					eActivity.startActivity(i);

				}
			});

			viewHolderNormal.btnVideo.setTag(itemView);
			viewHolderNormal.btnVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Exercise exe = (Exercise) v.getTag();
					// An empty video id shows a short toast instead of opening the player.
					if (exe.getVideo().length() != 0) {
						Intent i = new Intent(eActivity,
								PlayerActivity.class);
						i.putExtra("VIDEO_ID", exe.getVideo());
						eActivity.startActivity(i);
					} else {
						Toast.makeText(eActivity, "Sem Vídeo", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			// Type-0 rows show the muscle, execution and video views and hide the arrow; this
			// branch is the only place these visibilities are set, so type-1 rows keep their
			// inflated defaults.
			viewHolderNormal.txtMusculo.setVisibility(View.VISIBLE);
			viewHolderNormal.btnExecucao.setVisibility(View.VISIBLE);
			viewHolderNormal.btnVideo.setVisibility(View.VISIBLE);
			viewHolderNormal.imgArrow.setVisibility(View.GONE);
		}

		return viewExecicio;
	}

	static class ViewHolderNormal {
		TextView txtNome;
		TextView txtMusculo;
		ImageView imgIcon;
		ImageView imgArrow;
		TextView btnExecucao;
		TextView btnVideo;
		TextView btnDescricao;
	}
}
