/*
 * Reuses the home screen built by FragmentMain and rewires three of its buttons. Each one opens
 * ActivityAlunos with a GO_TO_ACTIVITY mode: trainee workouts, history or messages.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;

/**
 * Home screen of trainers (levels 2 and 3): the home screen of FragmentMain, whose workout,
 * history and chat buttons open the trainee list in the matching mode.
 */
public class FragmentMainTrainer extends FragmentMain
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent inflates the layout that holds the three buttons used below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        openAlunos(view.findViewById(R.id.btn_home_treinos), Config.FROM_OR_TO_ACTIVITY_TRAINEE);
        openAlunos(view.findViewById(R.id.btn_home_historico), Config.FROM_OR_TO_ACTIVITY_HISTORY);
        openAlunos(view.findViewById(R.id.btn_home_mensagens), Config.FROM_OR_TO_ACTIVITY_MESSAGE);

        return view;
    }

    /**
     * goToActivity is final so the click listener can capture it; each button keeps its own mode
     * value.
     */
    private void openAlunos(View button, final int goToActivity)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ActivityAlunos.class);
                intent.putExtra(ActivityAlunos.GO_TO_ACTIVITY, goToActivity);
                startActivity(intent);
            }
        });
    }
}
