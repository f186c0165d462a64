/*
 * Builds one row of the training manager list for a disabled training series, used through
 * TreinosManagerAdapter. getView inflates or reuses the disabled layout, fills name, description,
 * dates and a greyed difficulty label, then wires two listeners. Tapping the row opens
 * ActivityManagerExercicio for this training. The "more" button opens a popup to edit, remove or
 * activate the series. Remove and activate run SyncSerie only when the network is available, and
 * their callbacks cast the host activity to InterfaceUpdateTrainingList to reload the list, so the
 * host must implement that interface.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

public class TreinosManagerAdapterDisable implements TreinosManagerAdapterInterface {

	private static final String TAG = "TreinosManagerAdapterDisable";

	/**
	 * Overwritten on every getView; it only holds the views of the last bound row.
	 */
	private ViewHolder holder;
	private Activity eActivity;
	private final Training mTraining;
	/**
	 * Passed to the exercise screen and to the activation sync; removal sends 0 instead.
	 */
	private int mTraineeId;

	public TreinosManagerAdapterDisable(Activity activity, Training training, int traineeId) {
		this.eActivity = activity;
		this.mTraining = training;
		this.mTraineeId = traineeId;
	}

	@Override
	public int getViewType() {
		// This ordinal lets the list view hand this item only a recycled view built by another
		// disabled row.
		return TreinosManagerAdapter.RowType.LIST_ITEM_DISABLE.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		View view;
		if (convertView == null) {
			// A non-null convertView comes from a row of the same view type, so it already has the
			// disabled layout.
			view = inflater.inflate(R.layout.item_series_manager_disabled, null);
		} else {
			view = convertView;
		}

		// The holder is rebuilt and its views looked up again on each call instead of being kept
		// in the view's tag.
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

		// Both branches set visibility because a reused view may still be hidden from an earlier
		// row.
		if (mTraining.getFullDescription().length() <= 0) {
			holder.description.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
		}

		String sDtInict = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", mTraining.getSerieDateInit());
		String sDtFim = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", mTraining.getSerieDateEnd());

		// The validity line shows only when both formatted dates are non-empty.
		if ((sDtInict.length() > 0) && (sDtFim.length() > 0)) {
			holder.validade.setText(sDtInict + " à " + sDtFim);
			holder.validade.setVisibility(View.VISIBLE);
		} else {
			holder.validade.setVisibility(View.GONE);
		}

		/* MONTA A DIFICULDADE */
		int diff = mTraining.getDifficulty();
		// Only values 1 to 3 set an image; others clear the recycled view's previous image.
		if (diff == Training.DIFFICULTY_BEGINNER) {
			holder.img_difficult.setImageResource(R.drawable.label_iniciante_disabled);
		} else if (diff == Training.DIFFICULTY_INTERMEDIATE) {
			holder.img_difficult.setImageResource(R.drawable.label_intermediario_disabled);
		} else if (diff == Training.DIFFICULTY_ADVANCED) {
			holder.img_difficult.setImageResource(R.drawable.label_avancado_disabled);
		} else {
			holder.img_difficult.setImageDrawable(null);
		}

		// The listener is replaced on every bind, so a reused view opens the training this item
		// holds.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilLog.LOGD(TAG, "Clicou");
				Intent it = new Intent(eActivity, ActivityManagerExercicio.class);
				it.putExtra("TrainingID", mTraining.getTrainingId());
				it.putExtra("TrainingPublickey", mTraining.getPublickey());
				it.putExtra("TraineeID", mTraineeId);
				it.putExtra("TrainingName", mTraining.getName());
				eActivity.startActivity(it);
			}
		});

		// The training travels on the button's tag and the popup reads it back from the clicked
		// view.
		holder.more.setTag(mTraining);
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Training t = (Training) v.getTag();

				// The Serie built here carries only name and public key, the values SyncSerie gets
				// for removal and activation.
				final Serie mSerie = new Serie();
				mSerie.setNome(t.getName());
				mSerie.setPublickey(t.getPublickey());

				PopupMenu popup = new PopupMenu(eActivity, v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu_poupup_training_disabled, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.editar:
							UtilLog.LOGE(TAG, "EDITAR");
							Intent it = new Intent(eActivity, ActivityManagerUpdSerie.class);
							it.putExtra("id", t.get_id());
							it.putExtra("TraineeID", t.getTraineeId());
							it.putExtra("name", t.getName());
							it.putExtra("publickey", t.getPublickey());
							it.putExtra("difficulty", t.getDifficulty());
							it.putExtra("description", t.getFullDescription());
							it.putExtra("dateinit", t.getSerieDateInit());
							it.putExtra("dateend", t.getSerieDateEnd());

							// The request code ActivityManagerUpdSerie.RESULT_CODE lets the host's
							// onActivityResult tell edits apart from other results.
							eActivity.startActivityForResult(it, ActivityManagerUpdSerie.RESULT_CODE);
							return true;
						case R.id.remover:
							UtilLog.LOGD(TAG, "REMOVER");
							AlertDialog alerta = new AlertDialog.Builder(eActivity, R.style.DialogStyle).setTitle(eActivity.getString(R.string.app_name))
									.setMessage("Deseja remover a série " + t.getName() + " ?").setCancelable(true).create();
							// The network check runs only after the user confirms; when offline,
							// an alert is shown and nothing is sent.
							alerta.setButton(AlertDialog.BUTTON_POSITIVE, "SIM, REMOVER", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									if (AndroidUtils.isNetworkAvailable(eActivity)) {
										// Removal passes 0 as trainee id and ACTION_DEL as the operation;
										// activation below passes the real trainee id and ACTION_ENA.
										new SyncSerie(eActivity, mSerie, 0, SyncSerie.ACTION_DEL, new SyncSerie.SyncCallback() {

											@Override
											public void callback() {
												((InterfaceUpdateTrainingList) eActivity).updateTrainingList();
												// The toast is shown after the host has been asked
												// to reload its training list.
												Toast.makeText(eActivity, "Série removida com sucesso!", Toast.LENGTH_SHORT).show();
											}
										}).execute();
									} else {
										AndroidUtils.alertDialog(eActivity, "Verifique a sua conexão com a internet.");
									}
								}
							});
							// Cancelling only closes the dialog; no sync is started.
							alerta.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							alerta.show();
							return true;
						case R.id.ativar:
							UtilLog.LOGE(TAG, "ATIVAR");
							if (AndroidUtils.isNetworkAvailable(eActivity)) {
								// Activation sends the trainee id this item was built with, so the
								// series is tied to that trainee.
								new SyncSerie(eActivity, mSerie, mTraineeId, SyncSerie.ACTION_ENA, new SyncSerie.SyncCallback() {

									@Override
									public void callback() {
										((InterfaceUpdateTrainingList) eActivity).updateTrainingList();
										Toast.makeText(eActivity, "Série ativada com sucesso!", Toast.LENGTH_SHORT).show();
									}
								}).execute();
							} else {
								AndroidUtils.alertDialog(eActivity, "Verifique a sua conexão com a internet.");
							}
							return true;
						default:
							// Returning false for unknown items lets other menu handlers process
							// them.
							return false;
						}
					}
				});
				// The popup is anchored to the "more" button that was tapped.
				popup.show();
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView nome;
		TextView description;
		TextView validade;
		ImageView more;
		String descTexto;
		ImageView img_difficult;
		LinearLayout difficulty;
	}
}
