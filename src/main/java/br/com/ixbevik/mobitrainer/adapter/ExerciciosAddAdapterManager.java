/*
 * Lists exercises that can be added, each with a name, an icon resolved from its file name and an
 * add button, and lets a name search narrow the list through getFilter. Tapping add ends the
 * hosting Activity with RESULT_OK and an Intent carrying the exercise's publickey and the type E,
 * so this screen is meant to be opened for a result. Two list references are kept: the full list
 * the filter searches, and the list currently shown, which each filter result replaces.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.annotation.SuppressLint;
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
import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class ExerciciosAddAdapterManager extends BaseAdapter implements
        Filterable {

    private static final String TAG = "AlunosAdapter";
    /**
     * These are the rows currently shown. Each filter result replaces this list, and getCount,
     * getItem and getView all read from it.
     */
    private List<ManagerExercises> eExercises;
    /**
     * This is the full list the filter searches. It starts as the same reference as eExercises.
     */
    private List<ManagerExercises> mStringFilterList;
    private Activity eActivity;
    private LayoutInflater inflater;
    /**
     * One holder field is shared by the adapter and reassigned on every getView, while each view
     * keeps its own holder in its tag.
     */
    private ViewHolder holder;
    /**
     * Created lazily on the first getFilter call and reused afterwards.
     */
    private ValueFilter valueFilter;

    public ExerciciosAddAdapterManager(Activity eActivity,
                                       List<ManagerExercises> eExercises) {
        this.eActivity = eActivity;
        this.eExercises = eExercises;
        this.mStringFilterList = eExercises;
        this.inflater = (LayoutInflater) eActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Resets both lists to the new data, which drops any filter in effect. It does not notify the
     * view.
     */
    public void setData(List<ManagerExercises> eExercises){
        this.eExercises = eExercises;
        this.mStringFilterList = eExercises;
    }
    @Override
    public int getCount() {
        return eExercises != null ? eExercises.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return eExercises != null ? eExercises.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // LÊ O ITEM DO ADAPTER CORRESPONDENTE À POSIÇÃO EM EXIBIÇÃO
        final ManagerExercises exercise = eExercises.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            // SE O ITEM NÃO ESTIVER PREENCHIDO, FAZ INFLATE E FAZ SEU DEVIDO
            // TRATAMENTO
            convertView = inflater.inflate(R.layout.item_manager_execicios,
                    null);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.add = (ImageView) convertView.findViewById(R.id.btn_add);

            convertView.setTag(holder);
        } else { // SENÃO, SIMPLESMENTE CARREGA O ITEM
            holder = (ViewHolder) convertView.getTag();
        }

        // AQUI VOCÊ PEGA O ITEM SELECIONADO E POPULA AS VIEWS DE ACORDO

        holder.name.setText(exercise.getName());
        // The file name up to its first dot becomes the drawable name (bench.png gives
        // drawable/bench). getIdentifier returns 0 when no such drawable exists.
        String uri = "drawable/"
                + exercise.getIcon().split("\\.")[0];
        int imageResource = eActivity.getResources().getIdentifier(uri, null,
                eActivity.getPackageName());
        UtilLog.LOGI(TAG, "icon: " + imageResource);
        holder.icon.setImageResource(imageResource);

        holder.add.setTag(exercise);
        holder.add.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                UtilLog.LOGD(TAG, "ADICIONA");
                // Reads the exercise from the tag set during this row's latest bind, so recycled
                // rows add the exercise they currently show.
                ManagerExercises exe = (ManagerExercises) v.getTag();
                UtilLog.LOGD(TAG, "exe:" + exe.getPublickey());
                Intent it = new Intent();
                it.putExtra("publickey", exe.getPublickey());
                it.putExtra("type", "E");
                // The calling Activity receives RESULT_OK and these extras in its result callback,
                // and finish closes this screen right away.
                eActivity.setResult(Activity.RESULT_OK, it);
                eActivity.finish();
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView add;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            FilterResults results = new FilterResults();

            // A null or empty keyword returns the full list itself, which restores the unfiltered
            // view.
            if (keyword != null && keyword.length() > 0) {
                List<ManagerExercises> filterList = new ArrayList<ManagerExercises>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getName().toUpperCase().trim())
                            .contains(keyword.toString().toUpperCase().trim())) {

                        ManagerExercises contacts = new ManagerExercises();
                        contacts.set_id(mStringFilterList.get(i).get_id());
                        contacts.setServerId(mStringFilterList.get(i).getServerId());
                        contacts.setPublickey(mStringFilterList.get(i).getPublickey());
                        contacts.setName(mStringFilterList.get(i).getName());
                        contacts.setImage1(mStringFilterList.get(i).getImage1());
                        contacts.setImage2(mStringFilterList.get(i).getImage2());
                        contacts.setType(mStringFilterList.get(i).getType());
                        contacts.setVideo(mStringFilterList.get(i).getVideo());
                        contacts.setDescription(mStringFilterList.get(i).getDescription());
                        contacts.setMuscle(mStringFilterList.get(i).getMuscle());
                        contacts.setInstruction(mStringFilterList.get(i).getInstruction());
                        contacts.setEquipment(mStringFilterList.get(i).getEquipment());
                        contacts.setIcon(mStringFilterList.get(i).getIcon());
                        contacts.setOwner(mStringFilterList.get(i).getOwner());

                        filterList.add(contacts);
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

        @SuppressLint("NewApi")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread. Swapping eExercises and notifying redraws with the matches,
            // while mStringFilterList stays whole for the next search.
            eExercises = (List<ManagerExercises>) results.values;
            notifyDataSetChanged();
        }
    }
}
