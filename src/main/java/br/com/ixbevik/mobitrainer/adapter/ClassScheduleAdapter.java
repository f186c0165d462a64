/*
 * Shows class schedule entries with name, teacher, start time and duration. The start time is
 * tinted with a theme colour passed in as a string. Rows are recycled through a ViewHolder held in
 * the view's tag, and setData swaps the list without notifying.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.ClassSchedule;

import java.util.List;

public class ClassScheduleAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = "ClassScheduleAdapter";
	private Activity eActivity;
	private List<ClassSchedule> eClassSchedule;
	private ViewHolder holder;
	private LayoutInflater inflater;
	private String themeColor;

	public ClassScheduleAdapter(Activity activity, List<ClassSchedule> classSchedule,String themeColor) {
		this.eActivity = activity;
		this.eClassSchedule = classSchedule;
		this.themeColor = themeColor;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<ClassSchedule> classSchedule) {
		eClassSchedule = classSchedule;
	}

	@Override
	public int getCount() {

		return eClassSchedule != null ? eClassSchedule.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return eClassSchedule != null ? eClassSchedule.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_class_schedule, null);
			convertView.setTag(holder);

			holder.nome = (TextView) convertView.findViewById(R.id.txt_nome);
			holder.professor = (TextView) convertView.findViewById(R.id.txt_professor);
			holder.inicio = (TextView) convertView.findViewById(R.id.txt_inicio);
			holder.duracao = (TextView) convertView.findViewById(R.id.txt_duracao);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassSchedule classSchedule = eClassSchedule.get(position);

		holder.nome.setText(classSchedule.getName());
		holder.professor.setText(classSchedule.getTeacher());
		// A start of "07:30" displays as "07h30", and a duration of 45 displays as "45 min".
		holder.inicio.setText(classSchedule.getInit().replace(":", "h"));
		holder.duracao.setText(classSchedule.getDuration() + " min");
		// The colour may arrive as "0xRRGGBB"; swapping the prefix gives "#RRGGBB", a form
		// Color.parseColor accepts. The converted value is stored back in the field, so later
		// calls find nothing to replace, and parseColor throws IllegalArgumentException on a
		// string it cannot parse.
		this.themeColor = this.themeColor.replace("0x", "#");
		int color = Color.parseColor(this.themeColor);
		holder.inicio.setTextColor(color);

		return convertView;
	}

	static class ViewHolder {

		TextView inicio;
		TextView nome;
		TextView professor;
		TextView duracao;
	}

	@Override
	public void onClick(View view) {
		
	}
}
