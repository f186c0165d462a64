/*
 * Lists every exercise from getAllExercises, with a search box that filters the list. onCreateView
 * builds the views, table helper and listeners. onResume reloads the data each time, creates or
 * updates the adapter and clears the search. When the table is empty, onResume asks the hosting
 * ActivityHomeExercicios to update. Tapping an exercise opens ActivityHomeExercicioDetalhes with
 * its public key.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosHomeAdapter;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableManagerExercises;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.List;

public class FragmentHomeExerciciosTodos extends Fragment {

	private static final String TAG = "FragmentHomeExerciciosTodos";

	public static final int RESULT_CODE = 200;

	private ListView lstExercicios;

	private List<ManagerExercises> exercises;

	private ExerciciosHomeAdapter mAdapter;

	private EditText inputSearch;

	private TableManagerExercises tb;

	private Design design;

	private LinearLayout mSemConteudo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		UtilLog.LOGD(TAG, "onCreateView");
		
		// onResume uses this helper, so the view must be created before the first resume.
		tb = new TableManagerExercises(getActivity());

		View view = inflater.inflate(R.layout.activity_home_exercicios_todos, container, false);
		
		TableDesign tbDesign = new TableDesign(getActivity());
		
		if(tbDesign.getDesignCount() > 0) {
			design = tbDesign.getAllDesign().get(0);
			DesignUtils.applyDesign(getActivity(), design, true, "Exercícios");
		}

		lstExercicios = (ListView) view.findViewById(R.id.lst_exercicios);

		mSemConteudo = (LinearLayout) view.findViewById(R.id.sem_exercicios);

		inputSearch = (EditText) view.findViewById(R.id.edt_search);

		// Adiciona Text Listener
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				if(mAdapter != null) {
					// Changes made before the adapter exists are skipped; afterwards the adapter
					// filters on the whole current text.
					mAdapter.getFilter().filter(cs);   
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {


			}

			@Override
			public void afterTextChanged(Editable arg0) {                      
			}
		});

		lstExercicios.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				UtilLog.LOGD(TAG, "onItemClick");

				ManagerExercises exercise = (ManagerExercises) parent.getAdapter().getItem(position);

				Intent intent = new Intent(getActivity(), ActivityHomeExercicioDetalhes.class);

				

				UtilLog.LOGD(TAG, "publickey: " + exercise.getPublickey());
				
				
				// Only the public key is handed to the details screen.
				intent.putExtra("publickey", exercise.getPublickey());

				startActivity(intent);

			}
		});

		return view;
	}	

	@Override
	public void onResume() {
		super.onResume();

		
		UtilLog.LOGD(TAG, "onResume");
		

		// The list is re-read on every resume from the full exercise table.
		exercises = tb.getAllExercises();
		UtilLog.LOGD(TAG, "Todos exercicios: " + exercises.size());
		
		if(lstExercicios != null) {
			if(lstExercicios.getAdapter() == null) {
				mAdapter = new ExerciciosHomeAdapter(getActivity(), exercises);
				lstExercicios.setAdapter(mAdapter);
				// Clearing the text after the adapter is set fires the filter with "", so no stale
				// search narrows the new data.
				inputSearch.setText("");
			} else {
				mAdapter.setData(exercises);
				mAdapter.notifyDataSetChanged();
				inputSearch.setText("");
			}
		}
		
		// The cast requires this fragment to be hosted by ActivityHomeExercicios; any other host
		// throws ClassCastException. doUpdate is requested on each resume while the table stays
		// empty.
		if(exercises.size() <= 0) {
		((ActivityHomeExercicios) getActivity()).doUpdate();
		}
		
		// The list was read before doUpdate was requested, so the empty view shows even while that
		// update is pending.
		if(exercises.size() == 0) {
			mSemConteudo.setVisibility(View.VISIBLE);
		} else {
			mSemConteudo.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
