/*
 * Builds the "Mais" menu. It applies the first saved design or, when there is none, shows a plain
 * action bar titled "Mais". It hides the exercise library row unless the stored level is trainer
 * or master trainer, and routes every row's click through one onClick. Log out deletes local data,
 * clears the back stack and puts the login fragment in the container.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableClassSchedule;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableFeatured;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableManagerExercises;
import br.com.ixbevik.mobitrainer.database.TableManagerSerie;
import br.com.ixbevik.mobitrainer.database.TableManagerSuperserie;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableProfile;
import br.com.ixbevik.mobitrainer.database.TableTrainerInfo;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

/**
 * "More" screen opened from the home menu: profile, trainer bio, timer, the exercise library
 * (trainers only) and log out.
 */
public class FragmentMais extends Fragment implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected for the up arrow.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_mais, container, false);

        TableDesign tblDesign = new TableDesign(getActivity());
        if (tblDesign.getDesignCount() > 0)
            DesignUtils.applyDesign(getActivity(), tblDesign.getAllDesign().get(0), true, "Mais");
        else
        {
            // With no design, the action bar is shown with an up arrow, and the title is set by
            // hand to the same text the design path passes.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mais");
        }

        // The "Level" value from shared preferences decides whether the exercises row shows; any
        // level other than the two trainer levels hides it.
        int level = new SharedUtils(getActivity()).getIntFromShared("Level");
        if (level != Config.USER_LEVEL_TRAINER && level != Config.USER_LEVEL_MASTERTRAINER)
            view.findViewById(R.id.btn_mais_exercicios).setVisibility(View.GONE);

        // Every row, including a hidden exercises row, gets the same two selector colours and this
        // fragment as its listener; a GONE row cannot be clicked.
        for (int id : new int[] {R.id.btn_mais_perfil, R.id.btn_mais_sobre, R.id.btn_mais_timer, R.id.btn_mais_exercicios, R.id.btn_mais_sair})
        {
            View row = view.findViewById(id);
            DesignUtils.applySelector(row, "#DDDDDD", "#FFFFFF");
            row.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Each row id maps to one screen, except Sair, which runs logout in place.
        switch (v.getId())
        {
            case R.id.btn_mais_perfil:
                startActivity(new Intent(getActivity(), ActivityMeuPerfil.class));
                break;
            case R.id.btn_mais_sobre:
                startActivity(new Intent(getActivity(), ActivitySobre.class));
                break;
            case R.id.btn_mais_timer:
                startActivity(new Intent(getActivity(), ActivityTimer.class));
                break;
            case R.id.btn_mais_exercicios:
                startActivity(new Intent(getActivity(), ActivityHomeExercicios.class));
                break;
            case R.id.btn_mais_sair:
                logout();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up pops the top entry of the activity's back stack, which returns to the fragment
            // below it.
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the user's data and goes back to the login screen. History not yet sent stays, with
     * the user's api key under "oldUser_apiKey", so that the next login uploads it.
     */
    private void logout()
    {
        // The user is read from the stored AdminId (default "0") before anything is deleted.
        Activity activity = getActivity();
        SharedUtils shared = new SharedUtils(activity);
        User user = new TableUser(activity).getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));
        TableHistory tableHistory = new TableHistory(activity);
        // The key is saved only for a real user (id above 0) who has at least one unsent history
        // entry; otherwise nothing is stored.
        if (user.get_id() > 0 && tableHistory.getNotSyncHistoryCount() > 0)
            shared.saveStringToShared("oldUser_apiKey", user.getApiKey());
        // Only synchronized history is removed, so unsent entries remain for the next login's
        // upload.
        tableHistory.deleteAllSyncronizedHistory();

        // Each table is cleared in turn; TableUser and the unsent rows of TableHistory are not
        // cleared here.
        new TableTraining(activity).deleteAllTraining();
        new TableExercise(activity).deleteAllExercise();
        new TableMessage(activity).deleteAllMessages();
        new TableDesign(activity).deleteAllDesign();
        new TableFeatured(activity).deleteAllFeatured();
        new TableClassSchedule(activity).deleteAllClassSchedule();
        new TableManagerExercises(activity).DeleteAllExercises();
        new TableManagerSerie(activity).DeleteAll();
        new TableManagerSuperserie(activity).DeleteAll();
        new TableProfile(activity).deleteAllProfile();
        new TableTrainerInfo(activity).deleteAllTrainerInfo();
        new TableUpdate(activity).deleteAllUpdate();

        // The flag is set to false only after the tables are cleared.
        shared.saveBooleanToShared("Login", false);

        FragmentManager mgr = getActivity().getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so pressing back on the
        // login screen cannot return to this menu.
        mgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The login fragment replaces whatever is in R.id.container, under
        // Config.TAG_FRAGMENT_LOGIN so it can be found by that tag.
        mgr.beginTransaction()
                .replace(R.id.container, new FragmentLogin(), Config.TAG_FRAGMENT_LOGIN)
                .commit();
    }
}
