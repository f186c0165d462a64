/*
 * Builds one list row for an exercise still to be done: the constructor looks up the current user
 * from the stored "AdminId" value, and getView fills a new or reused row with the name, execution
 * text, icon and that user's saved note for this training and exercise. Tapping the note opens a
 * dialog that updates the loaded note or inserts a new one. Tapping the conclude label passes the
 * exercise to ActivityExercicio.setExerciseToDone. Tapping the row opens the combined-exercise
 * screen or the detail screen. getView must run before any tap handler, because it loads the note
 * and holder that the handlers read and write.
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

public class ExerciciosAdapterDo implements ExerciciosAdapterInterface {

    private static final String TAG = ExerciciosAdapterDo.class.getSimpleName();

    private final Exercise mExercise;
    /**
     * Optional theme; when null, the execution and conclude labels keep the colours from the
     * layout.
     */
    private Design mDesign;
    private Activity eActivity;
    private int trainingID;
    private TableNote tableNote;
    private TableUser tableUser;
    /**
     * Note loaded by the latest getView call; the dialog handlers read it and replace it after an
     * insert.
     */
    private Note note;
    private SharedUtils shared;
    private User user;

    static class ViewHolder {
        ImageView imgIcon;
        ImageView imgArrow;
        TextView txtNome;
        TextView txtExecution;
        TextView txtNotes;
        TextView txtConcluir;
    }

    /**
     * Rebuilt on every getView call, so the save handler writes to the labels of the most recently
     * bound view.
     */
    private ViewHolder holder;

    /**
     * Reads "AdminId" from shared storage, defaulting to "0", and parses it with Integer.valueOf,
     * so a stored value that is not a number throws NumberFormatException here; the user is
     * fetched once and reused for every note lookup and insert.
     */
    public ExerciciosAdapterDo(Activity eActivity, Exercise eExercise, int trainingID, Design design) {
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
        // Reports this row's position in ExerciciosAdapter.RowType, so every to-do row shares one
        // view type.
        return ExerciciosAdapter.RowType.LIST_ITEM_DO.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_execicios_do, null);
        } else {
            view = convertView;
        }

        // The holder is never attached to the view with setTag, so the findViewById lookups run
        // again even when the view is reused.
        holder = new ViewHolder();

        holder.imgIcon = (ImageView) view.findViewById(R.id.img_exercicio_icon);
        holder.imgArrow = (ImageView) view.findViewById(R.id.img_exercicios_arrow);
        holder.txtNome = (TextView) view.findViewById(R.id.txt_exercicio_nome);
        holder.txtExecution = (TextView) view.findViewById(R.id.txt_exercicio_exec);
        holder.txtNotes = (TextView) view.findViewById(R.id.txt_notes);
        holder.txtConcluir = (TextView) view.findViewById(R.id.txt_concluir);

        holder.txtNome.setText(mExercise.getName());

        // An empty execution text hides the label with GONE, so it takes no space in the row; the
        // text must not be null.
        if (mExercise.getExecution().length() > 0) {
            holder.txtExecution.setVisibility(View.VISIBLE);
            holder.txtExecution.setText(mExercise.getExecution());
            if (mDesign != null) {
                String color = mDesign.getNavColor();
                // Color.parseColor needs the "#RRGGBB" form, so "0xFF8800" becomes "#FF8800"; any
                // other unsupported form throws IllegalArgumentException.
                color = color.replace("0x", "#");
                holder.txtExecution.setTextColor(Color.parseColor(color));
            }
        } else {
            holder.txtExecution.setVisibility(View.GONE);
        }

        if (mDesign != null) {
            String color = mDesign.getNavColor();
            color = color.replace("0x", "#");
            holder.txtConcluir.setTextColor(Color.parseColor(color));
        }

        int isCircuit = mExercise.getIsCircuit();
        UtilLog.LOGD(TAG, "is_circuit = " + isCircuit);
        if (isCircuit == 0) {
            // Icon drawable is looked up by the icon file name without its extension
            String strIcon = "drawable/" + mExercise.getIcon().split("\\.")[0];
            // getIdentifier returns 0 when no drawable has that name, for example "bench" from
            // "bench.png", and setImageResource then receives 0.
            int iconID = eActivity.getResources().getIdentifier(strIcon, null, eActivity.getPackageName());
            UtilLog.LOGI(TAG, "icon: " + iconID);
            holder.imgIcon.setImageResource(iconID);
        } else {
            // For a circuit, more than two members shows the circuit icon, so 3 gives circuito and
            // 2 gives combinado.
            if (mExercise.getTotalInCircuit() > 2) {
                holder.imgIcon.setImageDrawable(eActivity.getResources().getDrawable(R.drawable.circuito));
            } else {
                holder.imgIcon.setImageDrawable(eActivity.getResources().getDrawable(R.drawable.combinado));
            }
        }

        UtilLog.LOGD(TAG, "getServerid: " + user.getServerid());
        UtilLog.LOGD(TAG, "trainingID: " + trainingID);
        UtilLog.LOGD(TAG, "getExerciseID: " + mExercise.getExerciseID());

        // The note is keyed by the user's server id, this adapter's trainingID and the exercise
        // id; the code expects a Note object back every time and treats null note text as no saved
        // note.
        this.note = this.tableNote.getNotebyUserIDandTraningIDandExerciseID(user.getServerid(), this.trainingID, mExercise.getExerciseID());
        if (note.getNote() != null) {
            holder.txtNotes.setText(note.getNote());
        } else {
            // A reused view would otherwise keep the note text of the row it last showed.
            holder.txtNotes.setText("");
        }

        // The tag is read back in the handlers only for logging; the handlers otherwise use
        // mExercise.
        holder.txtNotes.setTag(mExercise);
        holder.txtNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exercise tagExercice = (Exercise) v.getTag();
                UtilLog.LOGD(TAG, "txtNotes getExerciseID: " + tagExercice.getExerciseID());
                UtilLog.LOGD(TAG, "txtNotes exercicio: " + tagExercice.getName());
                View dialogView = View.inflate(eActivity, R.layout.custom_alert_dialog_quicknote, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(eActivity, R.style.DialogStyle);
                dialog.setView(dialogView);
                final EditText edit = (EditText) dialogView.findViewById(R.id.dialogQuickNoteEdittext);

                if (note.getNote() != null) {
                    edit.setText(note.getNote());
                }

                // Posting delays the cursor move and keyboard request until the field has been
                // attached, so the cursor lands after any prefilled note.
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
                        // Saving empty text changes nothing: no update, no delete, and the label
                        // keeps its old text.
                        if (newNote.length() > 0) {
                            UtilLog.LOGD(TAG, "1");
                            // An existing note is updated in place; otherwise a new Note is built
                            // from the user's server id, the exercise id and this adapter's
                            // trainingID, and is then inserted.
                            if (note.getNote() != null) {
                                UtilLog.LOGD(TAG, "2");
                                note.setNote(newNote);
                                tableNote.updateNote(note);
                            } else {
                                UtilLog.LOGD(TAG, "3");
                                Note newN = new Note();
                                newN.setUserID(user.getServerid());
                                newN.setExerciseID(mExercise.getExerciseID());
                                newN.setTrainingID(trainingID);
                                newN.setNote(newNote);
                                tableNote.addNote(newN);
                                // Keeping the inserted note makes the next save on this row take
                                // the update path instead of adding a second record.
                                if (note.getNote() == null)
                                    note = newN;
                            }
                            // Sets the label directly instead of reloading from the table.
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

        holder.txtConcluir.setTag(mExercise);
        holder.txtConcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exercise tagExercice = (Exercise) v.getTag();
                UtilLog.LOGD(TAG, "txtConcluir exercicio: " + tagExercice.getName());
                // Only an ActivityExercicio host acts on the tap; with any other host the tap does
                // nothing.
                if (eActivity instanceof ActivityExercicio) {
                    ((ActivityExercicio) eActivity).setExerciseToDone(mExercise);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent;
                // Only a value of 1 opens the combined screen, while the icon logic above tests
                // for 0; any other value opens the detail screen. The training id sent here comes
                // from the exercise, not from this adapter's trainingID.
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
                    // The detail screen gets the exercise's table row id, not its exercise id.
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
