/*
 * Shows every exercise from TableManagerExercises.getAllExercises in a list with a search filter,
 * built the same way as the owner's list. onCreateView builds the view and hooks the search box to
 * the adapter's filter. onResume reloads the rows each time the page returns. onResume also asks
 * the host activity for a download when the table is empty.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAddAdapterManager;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableManagerExercises;
import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

import java.util.List;

/**
 * Lists all exercises with a text filter; a row's add button returns the exercise to the series
 * being edited.
 */
public class FragmentManagerExerciciosTodos extends Fragment {

	private ListView lstExercicios;
	private ExerciciosAddAdapterManager mAdapter;
	private EditText inputSearch;
	private TableManagerExercises tb;
	private LinearLayout mSemConteudo;
	/**
	 * Starts false in every new fragment instance, so only a fresh instance can ask for a download
	 * again.
	 */
	private boolean updateAsked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Opened per view creation. onResume reads from it, so onCreateView must run first.
		tb = new TableManagerExercises(getActivity());

		View view = inflater.inflate(R.layout.activity_home_exercicios_todos, container, false);

		TableDesign tbDesign = new TableDesign(getActivity());
		// The first stored design row, if any, restyles the host with the title Exercícios.
		if (tbDesign.getDesignCount() > 0) {
			DesignUtils.applyDesign(getActivity(), tbDesign.getAllDesign().get(0), true, "Exercícios");
		}

		lstExercicios = (ListView) view.findViewById(R.id.lst_exercicios);
		mSemConteudo = (LinearLayout) view.findViewById(R.id.sem_exercicios);
		inputSearch = (EditText) view.findViewById(R.id.edt_search);

		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// The watcher exists before onResume creates the adapter, so earlier text changes
				// are ignored.
				if (mAdapter != null) {
					mAdapter.getFilter().filter(cs);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		List<ManagerExercises> exercises = tb.getAllExercises();
		if (mAdapter == null) {
			mAdapter = new ExerciciosAddAdapterManager(getActivity(), exercises);
		} else {
			mAdapter.setData(exercises);
			mAdapter.notifyDataSetChanged();
		}
		// Set on each resume because a recreated view has a new ListView while the adapter field
		// survives.
		lstExercicios.setAdapter(mAdapter);
		// Clearing the box fires the watcher with empty text, which drops any earlier query.
		inputSearch.setText("");

		// An empty table asks the host to download the exercises, once: the host re-attaches this
		// page after each sync, so an empty library would otherwise sync forever.
		if (exercises.size() <= 0 && !updateAsked) {
			// getActivity() is cast to ActivityManagerListaExercicios, so this page must be hosted
			// by that activity.
			updateAsked = true;
			((ActivityManagerListaExercicios) getActivity()).doUpdate();
		}

		// Uses the full list size, so a filter with no matches doesn't show the placeholder.
		mSemConteudo.setVisibility(exercises.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
