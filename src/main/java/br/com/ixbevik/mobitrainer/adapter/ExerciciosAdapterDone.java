/*
 * Builds one list row for an exercise already done, with the same construction, note lookup, note
 * dialog and row navigation as the to-do row. The label that differs asks for confirmation and
 * then passes the exercise to ActivityExercicio.setExerciseToDo. The design colour is applied only
 * to that redo label, never to the execution text. getView must run before any tap handler,
 * because the handlers use the note and holder it sets.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableNote;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.Note;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.ui.ActivityExercicio;
import br.com.ixbevik.mobitrainer.ui.ActivityExercicioCombinado;
import br.com.ixbevik.mobitrainer.ui.ActivityExercicioDetalhes;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

public class ExerciciosAdapterDone implements ExerciciosAdapterInterface {

	private static final String TAG = ExerciciosAdapterDone.class.getSimpleName();

	private final Exercise mExercise;
	private Design mDesign;
	private Activity eActivity;
	private int trainingID;
	private TableNote tableNote;
	private TableUser tableUser;
	private Note note;
	private SharedUtils shared;
	private User user;

	static class ViewHolder {
		ImageView imgIcon;
		ImageView imgArrow;
		TextView txtNome;
		TextView txtExecution;
		TextView txtNotes;
		TextView txtRefazer;
	}

	/**
	 * Replaced on every getView call; the note save handler updates the labels held by the most
	 * recent holder.
	 */
	private ViewHolder holder;

	/**
	 * A stored "AdminId" that is not a number makes Integer.valueOf throw; the "0" default is
	 * parsed when nothing is stored.
	 */
	public ExerciciosAdapterDone(Activity eActivity, Exercise eExercise, int trainingID, Design design) {
		this.eActivity = eActivity;
		this.mExercise = eExercise;
		this.trainingID = trainingID;
		this.mDesign = design;
		this.tableNote = new TableNote(eActivity);
		this.tableUser = new TableUser(this.eActivity);
		this.shared = new SharedUtils(this.eActivity);
		String admID = this.shared.getStringFromShared("AdminId", "0");
		this.user = this.tableUser.getUser(Integer.valueOf(admID));
	}

	@Override
	public int getViewType() {
		// Marks the row as LIST_ITEM_DONE in ExerciciosAdapter.RowType.
		return ExerciciosAdapter.RowType.LIST_ITEM_DONE.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		final View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_execicios_done, null);
		} else {
			view = convertView;
		}

		holder = new ViewHolder();

		holder.imgIcon = (ImageView) view.findViewById(R.id.img_exercicio_icon);
		holder.imgArrow = (ImageView) view.findViewById(R.id.img_exercicios_arrow);
		holder.txtNome = (TextView) view.findViewById(R.id.txt_exercicio_nome);
		holder.txtExecution = (TextView) view.findViewById(R.id.txt_exercicio_exec);
		holder.txtNotes = (TextView) view.findViewById(R.id.txt_notes);
		holder.txtRefazer = (TextView) view.findViewById(R.id.txt_refazer);

		if (mDesign != null) {
			String color = mDesign.getNavColor();
			// Turns "0xRRGGBB" into "#RRGGBB" so Color.parseColor accepts it, for example
			// "0x336699" becomes "#336699".
			color = color.replace("0x", "#");
			holder.txtRefazer.setTextColor(Color.parseColor(color));
		}

		holder.txtNome.setText(mExercise.getName());

		if (mExercise.getExecution().length() > 0) {
			holder.txtExecution.setVisibility(View.VISIBLE);
			holder.txtExecution.setText(mExercise.getExecution());
		} else {
			holder.txtExecution.setVisibility(View.GONE);
		}

		int isCircuit = mExercise.getIsCircuit();
		UtilLog.LOGD(TAG, "is_circuit = " + isCircuit);
		if (isCircuit == 0) {
			// Icon drawable is looked up by the icon file name without its extension
			String strIcon = "drawable/" + mExercise.getIcon().split("\\.")[0];
			// When no drawable matches the name, getIdentifier gives 0 and the icon receives
			// resource id 0.
			int iconID = eActivity.getResources().getIdentifier(strIcon, null, eActivity.getPackageName());
			UtilLog.LOGI(TAG, "icon: " + iconID);
			holder.imgIcon.setImageResource(iconID);
		} else {
			// A circuit with three or more exercises gets the circuit icon; one with two or fewer
			// gets the combined icon.
			if (mExercise.getTotalInCircuit() > 2) {
				holder.imgIcon.setImageDrawable(eActivity.getResources().getDrawable(R.drawable.circuito));
			} else {
				holder.imgIcon.setImageDrawable(eActivity.getResources().getDrawable(R.drawable.combinado));
			}
		}

		// The lookup uses this adapter's trainingID, and the null check below assumes the table
		// returns a Note object even when nothing is saved.
		this.note = this.tableNote.getNotebyUserIDandTraningIDandExerciseID(user.getServerid(), this.trainingID, mExercise.getExerciseID());
		// With no saved note the text is cleared, so a recycled view shows no other row's note.
		if (note.getNote() != null) {
			holder.txtNotes.setText(note.getNote());
		} else {
			holder.txtNotes.setText("");
		}

		holder.txtNotes.setTag(mExercise);
		holder.txtNotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exercise tagExercice = (Exercise) v.getTag();
				UtilLog.LOGD(TAG, "txtNotes exercicio: " + tagExercice.getName());
				View dialogView = View.inflate(eActivity, R.layout.custom_alert_dialog_quicknote, null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(eActivity, R.style.DialogStyle);
				dialog.setView(dialogView);
				final EditText edit = (EditText) dialogView.findViewById(R.id.dialogQuickNoteEdittext);

				// Prefills the field only when a note already exists, so a new note starts empty.
				if (note.getNote() != null) {
					edit.setText(note.getNote());
				}

				// Runs after the field is attached, so the selection and keyboard request act on a
				// displayed field.
				edit.post(new Runnable() {

					public void run() {
						edit.setSelection(edit.getText().length());
						InputMethodManager imm = (InputMethodManager) eActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
					}
				});

				dialog.setPositiveButton("SALVAR", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogPos, int id) {
						String newNote = edit.getText().toString();
						// An empty entry is discarded without changing the stored note or the
						// label.
						if (newNote.length() > 0) {
							if (note.getNote() != null) {
								note.setNote(newNote);
								tableNote.updateNote(note);
							} else {
								Note newN = new Note();
								newN.setUserID(user.getServerid());
								newN.setExerciseID(mExercise.getExerciseID());
								newN.setTrainingID(trainingID);
								newN.setNote(newNote);
								tableNote.addNote(newN);
								// After an insert the new note replaces the loaded one, so a later
								// save updates it instead of inserting again.
								if (note.getNote() == null)
									note = newN;
							}
							holder.txtNotes.setText(newNote);
						}
					}
				});
				dialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

		holder.txtRefazer.setTag(mExercise);
		holder.txtRefazer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exercise tagExercice = (Exercise) v.getTag();
				UtilLog.LOGD(TAG, "txtRefazer exercicio: " + tagExercice.getName());
				// The exercise moves back to the to-do list only after the user confirms.
				AlertDialog alertD = new AlertDialog.Builder(eActivity, R.style.DialogStyle).setMessage("Deseja refazer o exercício?").create();
				alertD.setButton(DialogInterface.BUTTON_POSITIVE, "SIM, REFAZER", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface alertD, int whichButton) {
						// Hosts other than ActivityExercicio ignore the confirmation.
						if (eActivity instanceof ActivityExercicio) {
							((ActivityExercicio) eActivity).setExerciseToDo(mExercise);
						}
					}
				});
				alertD.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertD.show();
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent;
				// A value of 1 opens the combined screen, passing the exercise id as CircuitID and
				// an empty training name; any other value opens the detail screen with the table
				// row id.
				if (mExercise.getIsCircuit() == 1) {
					myIntent = new Intent(eActivity, ActivityExercicioCombinado.class);
					myIntent.putExtra("CircuitID", mExercise.getExerciseID());
					myIntent.putExtra("TrainingID", mExercise.getTrainingId());
					myIntent.putExtra("TrainingName", "");
					myIntent.putExtra("ExerciseCombName", mExercise.getName());
					myIntent.putExtra("ExerciseCombExec", mExercise.getExecution());
					myIntent.putExtra("ExerciseCombDesc", mExercise.getFullDescription());
					eActivity.startActivity(myIntent);
				} else {
					myIntent = new Intent(eActivity, ActivityExercicioDetalhes.class);
					myIntent.putExtra("TableID", mExercise.get_id());
					myIntent.putExtra("TrainingID", mExercise.getTrainingId());
					eActivity.startActivity(myIntent);
				}
			}
		});
		return view;
	}

}
