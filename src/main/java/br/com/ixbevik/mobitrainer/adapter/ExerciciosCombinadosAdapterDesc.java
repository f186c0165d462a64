/*
 * Header row for the combined-exercise list that shows a fixed text and reports the HEADER_DESC
 * view type.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;

public class ExerciciosCombinadosAdapterDesc implements ExerciciosCombinadosAdapterInterface {

    private final String name;

    public ExerciciosCombinadosAdapterDesc(String name) {
        this.name = name;
    }

    @Override
    public int getViewType() {
        return ExerciciosCombinadosAdapter.RowType.HEADER_DESC.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // A given convertView is reused as is. Because the adapter matches view types, a reused
        // view is always another header that already contains the desc TextView.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_exercicios_combinados_seriedesc, null);
        } else {
            view = convertView;
        }
        TextView desc = (TextView)view.findViewById(R.id.desc);
        desc.setText(name);
        // Do not allow 'click' on divider
        view.setClickable(false);
        return view;
    }
}
