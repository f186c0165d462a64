/*
 * Shows the exercise manager as two swipeable tabs on a ViewPager, with a sync action in the menu.
 * onCreate loads the first stored Design and the User whose id is kept in shared preferences under
 * "AdminId", then builds SectionsPagerAdapter and binds it to the TabLayout. Choosing sync runs
 * DoUpdateExercises when the network is available. Its callback calls notifyDataSetChanged on the
 * adapter, and because getItemPosition answers POSITION_NONE, the pager detaches and re-attaches
 * each page, which recreates the fragments' views. The user loaded in onCreate is read later by
 * getPageTitle and is passed to every update task.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateExercises;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ActivityManagerListaExercicios extends AppCompatActivity {
    private static final String TAG = "ActivityManagerListaExercicios";

    public static final int RESULT_CODE = 200;


    private SharedUtils shared;

    /**
     * First stored Design, or null when the design table has no rows; onCreateOptionsMenu skips
     * both styling calls while it is null.
     */
    private Design design;
    /**
     * User found by the "AdminId" preference; getPageTitle reads its level for the second tab's
     * title, and each sync request is sent with it.
     */
    private User user;

    private Activity mActivity;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_exercicios);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        TableUser tbUser = new TableUser(this);
        TableDesign tbDesign = new TableDesign(this);
        // Only the first design row is used; with no rows, design stays null and the menu keeps
        // its default look.
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
        }

        mActivity = this;


        shared = new SharedUtils(this);

        // The id is stored as a string and parsed here; when the preference is absent, the default
        // "0" gives id 0, and a stored value that is not a decimal integer makes Integer.valueOf
        // throw NumberFormatException.
        user = tbUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Must run after setAdapter so the TabLayout builds one tab per adapter page, titled from
        // getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        // Tints the sync item and sets the Up arrow icon from the design; both need the design, so
        // without one the default icons stay.
        if (design != null) {
            DesignUtils.applyMenuDesign(this, menu, design, R.id.action_sync, R.drawable.ic_sync);
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    /**
     * Clicou em sincronizar no menu
     * <p>
     * Sistema sincroniza os configurações com o servidor
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sync starts the remote update, the Up/home button closes this screen, and any other item
        // is handled by the superclass.
        if (id == R.id.action_sync) {
            doUpdate();
            return true;

        } else if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * @dependence Chama service DoUpdateExercises
     * <p>
     * Sistema verifica se é possível conectar a internet
     * - Não conectado:
     * - Apresenta na tela mensagem "Verifique sua conexão com a internet."
     * - Conectado:
     * - Faz a chamada a tarefa assíncrona que atualiza os exercícios
     **/
    public void doUpdate() {

        // Without a network, nothing is sent and only a short toast is shown.
        if (AndroidUtils.isNetworkAvailable(this)) {
            new DoUpdateExercises(ActivityManagerListaExercicios.this, user, new DoUpdateExercises.DoUpdateCallBack() {
                @Override
                public void back() {
                    /*Atualiza tela*/
                    UtilLog.LOGD(TAG, "Atualizou, atualiza tela");
                    // Runs when DoUpdateExercises calls back(); with POSITION_NONE, this
                    // notification makes the pager drop and re-add both tab pages so they redraw
                    // with the updated data.
                    if(mSectionsPagerAdapter != null) {
                        mSectionsPagerAdapter.notifyDataSetChanged();
                    }
                }
            }).execute();
        } else {
            Toast.makeText(ActivityManagerListaExercicios.this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * FragmentPagerAdapter asks for a fragment only when it holds none for that position: 0
         * gives FragmentManagerExerciciosTodos, 1 gives FragmentManagerExerciciosMeus, and any
         * other position gives null, which getCount keeps from being requested.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return new FragmentManagerExerciciosTodos();
                case 1:
                    return new FragmentManagerExerciciosMeus();
                default:
                    return null;
            }

        }

        /**
         * Answering POSITION_NONE for every page tells the ViewPager that no page keeps its place,
         * so notifyDataSetChanged detaches and re-attaches them; without this, a sync would leave
         * the old views on screen.
         */
        @Override public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        /**
         * Must stay equal to the number of cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "TODOS OS EXERCÍCIOS";
                case 1:
                    // The second title depends on the user's level: Config.USER_LEVEL_TRAINER gets
                    // one label and every other level gets the other, so user must be loaded
                    // before the tabs are built.
                    if(user.getLevel() == Config.USER_LEVEL_TRAINER){
                        return "CRIADOS PELO ADMIN";
                    } else {
                        return "CRIADOS POR MIM";
                    }
            }
            // Positions other than 0 and 1 get no title.
            return null;
        }
    }

}
