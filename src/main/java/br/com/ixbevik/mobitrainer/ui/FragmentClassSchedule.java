/*
 * Lists the class schedule for one weekday chosen by the fragment's position. init stores the
 * position in the arguments, and onCreate reads it and applies the stored design colour. onResume
 * maps the position to a weekday code and queries TableClassSchedule. It then fills or updates the
 * adapter and shows the empty view when nothing matches. onResume relies on the views found in
 * onCreateView, and tapping a row opens the class details by id.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.ClassScheduleAdapter;
import br.com.ixbevik.mobitrainer.database.TableClassSchedule;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.ClassSchedule;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.List;

public class FragmentClassSchedule extends Fragment {

	/**
	 * Codes run from "1" for WEEKDAY_DOMINGO to "7" for WEEKDAY_SABADO; they are the values passed
	 * to getAllClassScheduleByWeekday.
	 */
	public static final String WEEKDAY_SEGUNDA = "2";
	public static final String WEEKDAY_TERCA = "3";
	public static final String WEEKDAY_QUARTA = "4";
	public static final String WEEKDAY_QUINTA = "5";
	public static final String WEEKDAY_SEXTA = "6";
	public static final String WEEKDAY_SABADO = "7";
	public static final String WEEKDAY_DOMINGO = "1";
	
	private static final String TAG = "FragmentClassSchedule";
	private int fragVal;
	private ListView lstvClassSchedule;
	private LinearLayout mSemConteudo;
	private ClassScheduleAdapter mAdapter;
	private List<ClassSchedule> classschedules;
	private Design design;
	/**
	 * Defaults to white and is replaced by the design's nav colour when a design row exists.
	 */
	private String themeColor = "#FFFFFF";
	
	/**
	 * The position is kept in the argument bundle under "val", which the framework restores when
	 * it recreates the fragment.
	 */
	public static FragmentClassSchedule init(int val) {
		FragmentClassSchedule fragment = new FragmentClassSchedule();
		Bundle args = new Bundle();
		args.putInt("val", val);
		fragment.setArguments(args);
		return fragment;
	}
	
	 @SuppressWarnings("unchecked")
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Without arguments the fragment falls back to 1, which onResume maps to
	        // WEEKDAY_TERCA.
	        fragVal = getArguments() != null ? getArguments().getInt("val") : 1; 
	        
	        TableDesign tbDesign = new TableDesign(getActivity());
			
			if(tbDesign.getDesignCount() > 0) {
				design = tbDesign.getAllDesign().get(0);
				DesignUtils.applyDesign(getActivity(), design, true, "Aulas");
				// The stored colour uses a "0x" prefix, for example "0xFF3366", which becomes
				// "#FF3366" here.
				themeColor = design.getNavColor().replace("0x", "#");
			}
	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		UtilLog.LOGD(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_classschedule, container, false);
		
		lstvClassSchedule = (ListView) view.findViewById(R.id.lst_class_segunda);
		
		mSemConteudo = (LinearLayout) view.findViewById(R.id.class_without);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		
		String wd = "";
		// Positions 0 to 6 map to codes "2" through "7" and then "1". Any other value yields "",
		// which is still passed to the query.
		switch (fragVal) {
		case 0:
			wd= WEEKDAY_SEGUNDA;
			break;
			
		case 1:
			wd= WEEKDAY_TERCA;
			break;
			
		case 2:
			wd= WEEKDAY_QUARTA;
			break;
			
		case 3:
			wd= WEEKDAY_QUINTA;
			break;

		case 4:
			wd= WEEKDAY_SEXTA;
			break;
			
		case 5:
			wd= WEEKDAY_SABADO;
			break;

		case 6:
			wd= WEEKDAY_DOMINGO;
			break;
			
			
		default:
			wd="";
			break;
		}
		
		TableClassSchedule tb = new TableClassSchedule(getActivity());

		classschedules = tb.getAllClassScheduleByWeekday( wd);
		
		
		
	
		// The first resume creates the adapter. Later resumes keep it and swap in the freshly
		// queried list, so returning to the tab shows current data.
		if(lstvClassSchedule.getAdapter() == null) {
			mAdapter = new ClassScheduleAdapter(getActivity(),classschedules, themeColor);
			lstvClassSchedule.setAdapter(mAdapter);
		} else {
			mAdapter.setData(classschedules);
			mAdapter.notifyDataSetChanged();
		}
		
		 // The empty view is shown when the query returns no classes, and hidden otherwise.
		 if(classschedules.size()<=0) {
			mSemConteudo.setVisibility(View.VISIBLE);
		} else {
			mSemConteudo.setVisibility(View.GONE);
		}
		
		  // The listener is set again on every resume; the clicked item's get_id value travels as
		  // "idclass".
		  lstvClassSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	            {
					// Obtem a aula da posicao clicada e abre a tela de detalhes com o id dela.
	            	ClassSchedule classschedule = (ClassSchedule) parent.getAdapter().getItem(position);
	                Intent it = new Intent(getActivity(), ActivityClassscheduleMais.class); 
	                it.putExtra("idclass", classschedule.get_id());
	                startActivity(it);
	            }
	        });
	}
}
