/*
 * Row for one exercise in the combined-exercise list, showing the name, an optional execution text
 * tinted by the design's nav colour, and an icon that depends on whether the exercise is plain or
 * a circuit. The constructor loads the current user from TableUser, using the AdminId kept in
 * shared preferences. Clicking a row whose circuit flag is not 1 opens ActivityExercicioDetalhes
 * for that exercise.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableNote;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.Note;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.ui.ActivityExercicioDetalhes;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

public class ExerciciosCombinadosAdapterItem implements ExerciciosCombinadosAdapterInterface {

    private static final String TAG = ExerciciosCombinadosAdapterItem.class.getSimpleName();

    private ViewHolder holder;
    private Activity eActivity;
    /**
     * This is the single exercise this row displays. It is fixed at construction, so every getView
     * call shows the same data.
     */
    private final Exercise mExercise;
    private User user;
    private Note note;
    private int trainingID;
    private TableNote tableNote;
    private TableUser tableUser;
    private SharedUtils shared;
    private Design mDesign;

    public ExerciciosCombinadosAdapterItem(Activity eActivity, Exercise mExercise, int trainingID, Design design) {
        this.eActivity = eActivity;
        this.mExercise = mExercise;
        this.trainingID = trainingID;
        this.mDesign = design;

        this.tableNote = new TableNote(eActivity);
        this.tableUser = new TableUser(eActivity);
        this.shared = new SharedUtils(eActivity);
        // AdminId is read as a string that defaults to 0 and is parsed with Integer.valueOf, so a
        // stored value that is not a whole number throws NumberFormatException while the row is
        // being constructed.
        user = tableUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));
    }

    @Override
    public int getViewType() {
        return ExerciciosCombinadosAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_execicios_combinados, null);
        } else {
            view = convertView;
        }
        // Child views are looked up again on every call, whether the view is newly inflated or
        // reused.
        holder = new ViewHolder();
        holder.imgIcon = (ImageView) view.findViewById(R.id.img_exercicio_icon);
        holder.imgArrow = (ImageView) view.findViewById(R.id.img_exercicios_arrow);
        holder.txtNome = (TextView) view.findViewById(R.id.txt_exercicio_nome);
        holder.txtExecution = (TextView) view.findViewById(R.id.txt_exercicio_exec);



        holder.txtNome.setText(mExercise.getName());
        // An empty execution string collapses the line. A non-empty one is set VISIBLE again,
        // because a reused view may have been hidden for an earlier row.
        if(mExercise.getExecution().length()>0){
            holder.txtExecution.setVisibility(View.VISIBLE);
            holder.txtExecution.setText(mExercise.getExecution());
            if(mDesign!=null){
                // Color.parseColor needs a # prefix, so 0x is rewritten; for example, 0xFF5722
                // becomes #FF5722.
                String color = mDesign.getNavColor().replace("0x","#");
                holder.txtExecution.setTextColor(Color.parseColor(color));
            }
        }else{
            holder.txtExecution.setVisibility(View.GONE);
        }

        int is_circuit = mExercise.getIsCircuit();
        UtilLog.LOGD(TAG, "is_circuit = " + is_circuit);
        if (is_circuit == 0) {
            // The drawable name is the icon file name up to its first dot, so bench.png gives
            // drawable/bench. getIdentifier returns 0 if no drawable matches.
            String uri = "drawable/"
                    + mExercise.getIcon().split("\\.")[0];
            int imageResource = eActivity.getResources().getIdentifier(uri, null,
                    eActivity.getPackageName());
            UtilLog.LOGI(TAG, "icon: " + imageResource);
            holder.imgIcon.setImageResource(imageResource);
        } else {
            // More than two members selects circuito, so 3 gives circuito and 2 gives combinado.
            if (mExercise.getTotalInCircuit() > 2) {
                Drawable image = eActivity.getResources().getDrawable(
                        R.drawable.circuito);
                holder.imgIcon.setImageDrawable(image);
            } else {
                Drawable image = eActivity.getResources().getDrawable(
                        R.drawable.combinado);
                holder.imgIcon.setImageDrawable(image);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only rows whose flag is exactly 1 ignore clicks. The detail screen receives the
                // exercise's table id and the exercise's own training id, not the trainingID
                // passed to the constructor.
                if(mExercise.getIsCircuit()!=1){
                    Intent it = new Intent(eActivity, ActivityExercicioDetalhes.class);
                    it.putExtra("TableID", mExercise.get_id());
                    it.putExtra("TrainingID", mExercise.getTrainingId());
                    eActivity.startActivity(it);
                }
            }
        });

        return view;
    }


    /**
     * Holds the looked-up child views for the current getView call.
     */
    static class ViewHolder {
        ImageView imgIcon;
        ImageView imgArrow;
        TextView txtNome;
        TextView txtExecution;
    }
}
