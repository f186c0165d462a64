/*
 * Binds a list of Exercise objects to list rows, each showing the name, an optional execution text
 * tinted with the design's nav colour, and an icon that depends on whether the row is a plain
 * exercise or a circuit. Each row's overflow button opens a popup menu with two actions: remove
 * the exercise after a confirmation dialog, or edit its execution text in an input dialog. Both
 * actions check network availability and then call back into the hosting Activity, which must
 * implement InterfaceManagerExercise or the cast throws ClassCastException. The list is held by
 * reference and swapped by setData, and the caller is responsible for redrawing afterwards.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.interfaces.InterfaceManagerExercise;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.List;

public class ExerciciosAdapterManager extends BaseAdapter {

    private static final String TAG = "ExerciciosAdapterManager";
    /**
     * Stored as given. It may be null, in which case getCount reports 0 and getItem returns null.
     */
    private List<Exercise> exerciseList;
    /**
     * Serves as the context for resources, popups and dialogs, and is cast to
     * InterfaceManagerExercise when an action is confirmed.
     */
    private Activity eActivity;
    /**
     * Optional. When null, no colour is applied to the execution text.
     */
    private Design mDesign;

    public ExerciciosAdapterManager(Activity eActivity,
            List<Exercise> exerciseList, Design design) {
        this.eActivity = eActivity;
        this.exerciseList = exerciseList;
        this.mDesign = design;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must do that for the
     * list view to show the new rows.
     */
    public void setData(List<Exercise> exerciseList){
        this.exerciseList = exerciseList;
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
        // The position doubles as the id, so an id names a slot rather than a specific exercise
        // and changes whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The circuit flag is used directly as the view type, so it must be 0 or 1 to stay inside
        // the two types declared by getViewTypeCount.
        return exerciseList.get(position).getIsCircuit();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderNormal holder;
        // LÊ O ITEM DO ADAPTER CORRESPONDENTE À POSIÇÃO EM EXIBIÇÃO
        final Exercise exercise = exerciseList.get(position);

        int is_circuit = exercise.getIsCircuit();
        UtilLog.LOGD(TAG, "is_circuit = " + is_circuit);
        // SE O ITEM NÃO ESTIVER PREENCHIDO, FAZ INFLATE E FAZ SEU DEVIDO TRATAMENTO
        if (convertView == null) {
            holder = new ViewHolderNormal();
            // The layout is inflated without a parent, and the holder is attached as the tag so
            // recycled calls can skip the findViewById lookups below.
            convertView = View.inflate(parent.getContext(),
                    R.layout.item_execicios_manager, null);
            convertView.setTag(holder);

            holder.imgIcon = (ImageView) convertView
                    .findViewById(R.id.img_exercicio_icon);
            holder.imgArrow = (ImageView) convertView
                    .findViewById(R.id.img_exercicios_arrow);
            holder.txtNome = (TextView) convertView
                    .findViewById(R.id.txt_exercicio_nome);
            holder.txtExecution = (TextView) convertView
                    .findViewById(R.id.txt_exercicio_exec);
            holder.more = (ImageView) convertView
                    .findViewById(R.id.more);
        } else { // SENÃO, SIMPLESMENTE CARREGA O ITEM
            holder = (ViewHolderNormal) convertView.getTag();
        }

        // AQUI VOCÊ PEGA O ITEM SELECIONADO E POPULA AS VIEWS DE ACORDO
        holder.txtNome.setText(exercise.getName());
        // An empty execution string collapses the line with GONE. A non-empty one must be set
        // VISIBLE again, because a recycled view may have been hidden for an earlier row.
        if(exercise.getExecution().length()>0){
            holder.txtExecution.setVisibility(View.VISIBLE);
            holder.txtExecution.setText(exercise.getExecution());
            if(mDesign!=null){
                // The colour is stored with a 0x prefix, which Color.parseColor does not accept,
                // so the prefix is rewritten to #. For example, 0xFF5722 becomes #FF5722.
                String color = mDesign.getNavColor().replace("0x", "#");
                holder.txtExecution.setTextColor(Color.parseColor(color));
            }
        }else{
            holder.txtExecution.setVisibility(View.GONE);
        }
        if (is_circuit == 0) {
            // Builds a resource path from the icon file name up to its first dot (bench.png gives
            // drawable/bench) and looks it up by name in the app package. getIdentifier returns 0
            // when no such drawable exists.
            String uri = "drawable/"
                    + exercise.getIcon().split("\\.")[0];
            int imageResource = eActivity.getResources().getIdentifier(uri, null,
                    eActivity.getPackageName());
            UtilLog.LOGI(TAG, "icon: " + imageResource);
            holder.imgIcon.setImageResource(imageResource);

            if (exercise.getMuscle() != null
                    && !exercise.getMuscle().equals("null")) {
                if (exercise.getMuscle().length() > 0) {
                    exercise.getMuscle();
                }
            }
        } else {
            // Circuit rows get a generic image. More than two members selects circuito, so 3 gives
            // circuito and 2 gives combinado.
            if (exercise.getTotalInCircuit() > 2) {
                Drawable image = eActivity.getResources().getDrawable(
                        R.drawable.circuito);
                holder.imgIcon.setImageDrawable(image);
            } else {
                Drawable image = eActivity.getResources().getDrawable(
                        R.drawable.combinado);
                holder.imgIcon.setImageDrawable(image);
            }
        }
        // The exercise travels on the button's tag, which is rebound on every getView. A click on
        // a recycled row therefore acts on the exercise the row shows now, not the one it was
        // inflated for.
        holder.more.setTag(exercise);
        holder.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                UtilLog.LOGD(TAG, "MORE");
                final Exercise e = (Exercise) v.getTag();
                if(e != null)UtilLog.LOGD(TAG,"Name: "+e.getName());
                else UtilLog.LOGE(TAG, "NULL");
                // The popup is anchored at the tapped button. Only the remover and execution items
                // are handled below; any other item returns false, so the click is not consumed.
                PopupMenu popup = new PopupMenu(eActivity, v);
                popup.getMenuInflater().inflate(R.menu.menu_poupup_exercise, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.remover:
                                UtilLog.LOGD(TAG,"REMOVER");
                                // The id is captured now so the confirm button's callback, which
                                // runs later, can pass it on.
                                final int _id = e.get_id();
                                final AlertDialog alertDialog = new AlertDialog.Builder(eActivity, R.style.DialogStyle)
                                        .setTitle(eActivity.getString(R.string.app_name))
                                        .setMessage("Deseja remover o exercício " + e.getName() + " do treino?")
                                        .setCancelable(true)
                                        .create();
                                // The buttons are added to the already created dialog with
                                // setButton, so this must happen before show is called.
                                alertDialog
                                        .setButton(DialogInterface.BUTTON_POSITIVE,
                                                "SIM, REMOVER",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // The dialog closes before the network check. When
                                                        // offline, a connection alert appears instead and no
                                                        // removal is attempted.
                                                        dialog.cancel();
                                                        if (AndroidUtils
                                                                .isNetworkAvailable(eActivity)) {
                                                            ((InterfaceManagerExercise) eActivity).removeExercise(_id);
                                                        } else {
                                                            AndroidUtils.alertDialog(
                                                                    eActivity,
                                                                    "Verifique a sua conexão com a internet.");
                                                        }
                                                    }
                                                });
                                alertDialog.setButton(
                                        DialogInterface.BUTTON_NEGATIVE,
                                        "CANCELAR",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        });
                                alertDialog.show();
                        return true;
                            case R.id.execution:
                                UtilLog.LOGD(TAG,"EXECUCAO");
                                // This is the text as it was when the dialog opened. It is
                                // compared on OK so that an unchanged value sends no update.
                                final String oldExecution = e.getExecution();
                                View view = View.inflate(eActivity, R.layout.custom_alert_dialog_execucao,null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(eActivity, R.style.DialogStyle);
                                builder.setTitle("Execução");
                                builder.setView(view);
                                final EditText edit = (EditText)view.findViewById(R.id.dialog1Edittext);
                                if(e.getExecution().length()>0){
                                    edit.setText(e.getExecution());
                                    // Moving the cursor to the end and requesting the soft
                                    // keyboard are posted so they run after the EditText is
                                    // attached in the dialog. With an empty execution, neither
                                    // happens.
                                    edit.post(new Runnable() {
                                        public void run() {
                                            edit.setSelection(e.getExecution().length());

                                            InputMethodManager mgr =
                                                    (InputMethodManager) eActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            mgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    });
                                }
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String newExecution = edit.getText().toString();
                                        // Only a changed value reaches updExecutionExercise. For
                                        // example, pressing OK on an untouched 3x12 does nothing,
                                        // while editing it to 4x10 sends the exercise id and 4x10,
                                        // provided the network is available.
                                        if(!oldExecution.equals(newExecution)) {
                                            if (AndroidUtils.isNetworkAvailable(eActivity)) {
                                                ((InterfaceManagerExercise) eActivity).updExecutionExercise(e.get_id(), newExecution);
                                            } else {
                                                AndroidUtils.alertDialog(eActivity, "Verifique a sua conexão com a internet.");
                                            }
                                        }
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                                return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated view instead of on every
     * bind.
     */
    static class ViewHolderNormal {
        ImageView imgIcon;
        ImageView imgArrow;
        TextView txtNome;
        TextView txtExecution;
        ImageView more;
    }
}
