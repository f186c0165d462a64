/*
 * Builds the list row for an enabled training series and wires up its actions. getView inflates a
 * new row or reuses the recycled one, then fills the name, description, validity range and
 * difficulty label from the Training given at construction. Clicking the row opens the exercise
 * manager for that training. The overflow icon opens a popup menu: deactivating runs SyncSerie
 * when the network is up and then asks the hosting activity to refresh its list, and editing opens
 * the series update screen for a result. The deactivate callback casts the activity to
 * InterfaceUpdateTrainingList, so the activity must implement it.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.interfaces.InterfaceUpdateTrainingList;
import br.com.ixbevik.mobitrainer.objects.Serie;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.tasks.SyncSerie;
import br.com.ixbevik.mobitrainer.ui.ActivityManagerExercicio;
import br.com.ixbevik.mobitrainer.ui.ActivityManagerUpdSerie;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

public class TreinosManagerAdapterEnable implements TreinosManagerAdapterInterface {

	private static final String TAG = "TreinosManagerAdapterEnable";
	/**
	 * Replaced on every getView call and never attached to the view, so recycled rows repeat all
	 * the view lookups.
	 */
	private ViewHolder holder;
	private Activity eActivity;
	private final Training mTraining;
	private int mTraineeId;
	
	/**
	 * The activity is used to start screens, show dialogs and toasts, and receive the list
	 * refresh, so it must stay alive while the row is shown.
	 */
	public TreinosManagerAdapterEnable(Activity eActivity,
									   Training training, int traineeId) {
		this.eActivity = eActivity;
		this.mTraining = training;
		this.mTraineeId = traineeId;
	}

	@Override
	public int getViewType() {
		return TreinosManagerAdapter.RowType.LIST_ITEM_ENABLE.ordinal();
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_series_manager_enabled, null);
		} else {
			view = convertView;
		}

		// The holder is rebuilt here even when convertView is reused, because no holder is kept on
		// the view.
		holder = new ViewHolder();
		holder.nome = (TextView) view.findViewById(R.id.txt_treino_nome);
		holder.difficulty = (LinearLayout) view.findViewById(R.id.flt_treinos_difficulty);
		holder.description = (TextView) view.findViewById(R.id.txt_treino_desc);
		holder.validade = (TextView) view.findViewById(R.id.txt_treino_validade);
		holder.more = (ImageView) view.findViewById(R.id.more);
		holder.img_difficult = (ImageView) view.findViewById(R.id.img_difficulty);
		
		holder.nome.setText(mTraining.getName());
		holder.descTexto = mTraining.getFullDescription();
	
		holder.description.setText(mTraining.getFullDescription());
		// An empty description hides the text view instead of leaving a blank line; recycled views
		// are set back to visible in the else branch.
		if (mTraining.getFullDescription().length() <= 0) holder.description.setVisibility(TextView.GONE);
		else holder.description.setVisibility(TextView.VISIBLE);

		// Both dates are converted from yyyy-MM-dd to dd/MM/yyyy for display.
		String dateInit = AndroidUtils.formateDateFromstring( "yyyy-MM-dd", "dd/MM/yyyy", mTraining.getSerieDateInit());
		String dateEnd = AndroidUtils.formateDateFromstring( "yyyy-MM-dd", "dd/MM/yyyy", mTraining.getSerieDateEnd());

		// The range is shown only when both converted dates are non-empty. If either is empty the
		// whole validity line is hidden, so a half range is never displayed.
		if (dateInit.length() > 0 && dateEnd.length() > 0) {
			holder.validade.setText(dateInit + " \u00E0 " + dateEnd);
			holder.validade.setVisibility(TextView.VISIBLE);
		} else {
			holder.validade.setVisibility(TextView.GONE);
		}

		final int difficult = mTraining.getDifficulty();
		// Only difficulties 1 to 3 set an image; any other value clears whatever a recycled view
		// last showed.
		if (difficult == Training.DIFFICULTY_BEGINNER) holder.img_difficult.setImageResource(R.drawable.label_iniciante);
		else if (difficult == Training.DIFFICULTY_INTERMEDIATE) holder.img_difficult.setImageResource(R.drawable.label_intermediario);
		else if (difficult == Training.DIFFICULTY_ADVANCED) holder.img_difficult.setImageResource(R.drawable.label_avancado);
		else holder.img_difficult.setImageDrawable(null);

		// Tapping the row opens the exercise list for this training, keyed by its id and public
		// key, along with the trainee and the name used as a title.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilLog.LOGD(TAG, "Clicou");
				Intent in = new Intent(eActivity, ActivityManagerExercicio.class);
				in.putExtra("TrainingID", mTraining.getTrainingId());
				in.putExtra("TrainingPublickey", mTraining.getPublickey());
				in.putExtra("TraineeID", mTraineeId);
				in.putExtra("TrainingName", mTraining.getName());
				eActivity.startActivity(in);
			}
		});

		/* MORE */
		holder.more.setTag(mTraining);
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// Reads back the Training stored as the icon's tag, which is the mTraining this
				// row was built with.
				final Training t = (Training) v.getTag();
				// Only the name and public key are copied in; that is all SyncSerie receives about
				// the series to deactivate.
				final Serie mSerie = new Serie();
				
				mSerie.setNome(t.getName());
				mSerie.setPublickey(t.getPublickey());
				
				PopupMenu dotsMenu = new PopupMenu(eActivity, v);
				dotsMenu.getMenuInflater().inflate(R.menu.menu_poupup_training_enabled, dotsMenu.getMenu());
				dotsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.desativar:
								UtilLog.LOGE(TAG, "DESATIVAR");
								// Without a connection no sync is started, and the user only gets
								// an alert.
								if(AndroidUtils.isNetworkAvailable(eActivity)){
	                                new SyncSerie(eActivity, mSerie, mTraineeId, SyncSerie.ACTION_DES, new SyncSerie.SyncCallback() {
	
	                                    // Runs after the sync task finishes. It refreshes the
	                                    // hosting activity's list so the deactivated series leaves
	                                    // this section.
	                                    @Override
	                                    public void callback() {
	                                        ((InterfaceUpdateTrainingList)eActivity).updateTrainingList();
	                                        Toast.makeText(eActivity, "S\u00E9rie desativada com sucesso!", Toast.LENGTH_SHORT).show();
	                                    }
	                                }).execute();
	                            } else {
	                                AndroidUtils.alertDialog(eActivity, "Verifique a sua conex\u00E3o com a internet.");
	                            }
								return true;
							case R.id.editar:
								UtilLog.LOGE(TAG, "EDITAR");
								Intent intent = new Intent(eActivity, ActivityManagerUpdSerie.class);
								intent.putExtra("id", t.get_id());
								intent.putExtra("TraineeID", t.getTraineeId());
								intent.putExtra("name", t.getName());
								intent.putExtra("publickey", t.getPublickey());
								intent.putExtra("difficulty", t.getDifficulty());
								intent.putExtra("description", t.getFullDescription());
								intent.putExtra("dateinit", t.getSerieDateInit());
								intent.putExtra("dateend", t.getSerieDateEnd());
								// RESULT_CODE is passed as the request code, so the result is
								// delivered to the hosting activity's onActivityResult, not to
								// this adapter.
								eActivity.startActivityForResult(intent, ActivityManagerUpdSerie.RESULT_CODE);
								return true;
							default:
								break;
						}
						// Unhandled menu items return false so the menu's default handling still
						// applies.
						return false;
					}
				});
				dotsMenu.show();
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView nome;
		TextView description;
		String descTexto;
		TextView validade;
		LinearLayout difficulty;
		ImageView more;
		ImageView img_difficult;
	}
}
