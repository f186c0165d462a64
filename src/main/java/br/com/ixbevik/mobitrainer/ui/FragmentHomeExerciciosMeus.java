/*
 * Lists the exercises returned by getAllExerciseOwner, with a search box that filters the list.
 * onCreateView inflates the layout, creates the table helper, applies the design and wires the
 * search and click listeners. onResume reloads the list on every resume, then creates or updates
 * the adapter, clears the search and toggles the empty view. onResume depends on the table and
 * views set up in onCreateView. Tapping an exercise opens ActivityHomeExercicioDetalhes with its
 * public key.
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

public class FragmentHomeExerciciosMeus extends Fragment {

	private static final String TAG = "FragmentManagerExerciciosMeus";

	public static final int RESULT_CODE = 200;

	private ListView lstExercicios;

	private List<ManagerExercises> exercises;

	private EditText inputSearch;

	private ExerciciosHomeAdapter mAdapter;

	private TableManagerExercises tb;

	private Design design;

	private LinearLayout mSemConteudo;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
	
		UtilLog.LOGD(TAG, "onCreateView");
		
		// The table helper is created here and used by onResume, so onCreateView must have run
		// before any resume.
		tb = new TableManagerExercises(getActivity());

		View view = inflater.inflate(R.layout.activity_home_exercicios_meus, container, false);
		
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
					// Typing before the first onResume is ignored because the adapter does not
					// exist yet. After that, each change runs the adapter's filter with the full
					// current text.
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

				// The clicked exercise is taken from the list's adapter at that position.
				ManagerExercises exercise = (ManagerExercises) parent.getAdapter().getItem(position);

				Intent intent = new Intent(getActivity(), ActivityHomeExercicioDetalhes.class);
				

				

				UtilLog.LOGD(TAG, "publickey: " + exercise.getPublickey());
				
				
				// Only the public key is passed; the details screen is started with this key
				// alone.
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
		
		// The list is re-read on every resume, so it reflects the table's contents each time the
		// fragment returns to the foreground.
		exercises = tb.getAllExerciseOwner();
		
		UtilLog.LOGD(TAG, "Meus exercicios : " + exercises.size());

		if(lstExercicios != null) {
			UtilLog.LOGD(TAG, "1");
			if(lstExercicios.getAdapter() == null) {
	
				UtilLog.LOGD(TAG, "2");
				
				mAdapter = new ExerciciosHomeAdapter(getActivity(), exercises);
	
				lstExercicios.setAdapter(mAdapter);
				// mAdapter is already set at this point, so clearing the text fires onTextChanged
				// and runs the filter with "", resetting any earlier search.
				inputSearch.setText("");
	
			} else {
	
				UtilLog.LOGD(TAG, "3");
				
				mAdapter.setData(exercises);
				mAdapter.notifyDataSetChanged();
				// Clearing the text after swapping data runs the filter with "", so a search left
				// from before does not hide the reloaded rows.
				inputSearch.setText("");
			}
		} else {
			UtilLog.LOGD(TAG, "lstExercicios = NULL");
		}
		
		if(mSemConteudo != null) {
			// The empty view depends on the unfiltered count read above, not on what the search
			// filter currently shows.
			if(exercises.size() == 0) {
				mSemConteudo.setVisibility(View.VISIBLE);
			} else {
				mSemConteudo.setVisibility(View.GONE);
			}
		}

	}
	
}
