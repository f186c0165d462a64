package br.com.ixbevik.mobitrainer.ui;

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

import com.google.android.material.tabs.TabLayout;

/**
 * The exercise library to browse: every exercise, and the ones created by the current user or
 * admin. A sync menu item reloads both tabs from the server.
 */
public class ActivityHomeExercicios extends AppCompatActivity {

    private Design design;
    private User user;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * This is true once doUpdate has run. It blocks further automatic asks until the menu's sync
     * clears it.
     */
    private boolean updateAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_exercicios);

        TableDesign tbDesign = new TableDesign(this);
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
        }

        // With no stored AdminId, user id 0 is looked up. A stored value that is not a number
        // throws NumberFormatException.
        user = new TableUser(this).getUser(Integer.valueOf(new SharedUtils(this).getStringFromShared("AdminId", "0")));

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        if (design != null) {
            DesignUtils.applyMenuDesign(this, menu, design, R.id.action_sync, R.drawable.ic_sync);
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sync) {
            // The flag is cleared so that an explicit sync runs even after an automatic one.
            updateAsked = false;
            doUpdate();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the exercises; on success both tabs are recreated, so they reload their lists.
     * The "todos" tab asks again on each resume while the table is empty, so only the first ask
     * since opening or since the menu's sync runs: an empty library would otherwise sync forever.
     */
    public void doUpdate() {
        if (updateAsked) return;
        updateAsked = true;
        // When offline the flag stays set, so the tab does not ask again on resume. Only the
        // menu's sync retries.
        if (AndroidUtils.isNetworkAvailable(this)) {
            new DoUpdateExercises(this, user, new DoUpdateExercises.DoUpdateCallBack() {
                @Override
                public void back() {
                    // Together with POSITION_NONE, this makes both pages rebuild their views and
                    // reload their lists.
                    mSectionsPagerAdapter.notifyDataSetChanged();
                }
            }).execute();
        } else {
            Toast.makeText(this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 shows every exercise and position 1 the user's or the admin's. getCount
            // keeps it to these two.
            return position == 0 ? new FragmentHomeExerciciosTodos() : new FragmentHomeExerciciosMeus();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is stale, so notifyDataSetChanged re-attaches them and they reload.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "TODOS OS EXERCÍCIOS";
            }
            // A trainer's second tab shows the admin's exercises. For every other level it shows
            // the user's own.
            return user.getLevel() == Config.USER_LEVEL_TRAINER ? "CRIADOS PELO ADMIN" : "CRIADOS POR MIM";
        }
    }
}
