/*
 * Shows a seven-tab weekly class timetable, one tab per weekday from Monday to Sunday, and opens
 * on the tab for today. onCreate picks the starting tab and applies the first stored design to the
 * tab indicator colour and the action bar. It then wires the adapter to the ViewPager and the
 * SlidingTabLayout and looks up the logged-in user from the "AdminId" preference. When the network
 * is up, it finally starts a background schedule download; the callback rebinds the adapter so the
 * pages are rebuilt with the new data and the day tab is restored.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.AdapterViewPagerClassSchedule;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoGetClassScheduleTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.SlidingTabLayout;

public class ActivityClassSchedule extends AppCompatActivity {

    private static final String TAG = "ActivityClassSchedule";

    private AdapterViewPagerClassSchedule adapter;
    private ViewPager pager;
    private SlidingTabLayout tabs;
    private Design design;
    private SharedUtils shared;
    private User user;
    /**
     * Tab index the pager opens on and returns to after a refresh; 0 is the Monday tab.
     */
    private int mPosition = 0;

    /**
     * Tab titles in display order; Numboftabs must match this length because the adapter receives
     * both values.
     */
    private CharSequence Titles[] = {"Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom"};
    int Numboftabs = 7;
    /**
     * Indicator colour read by the colorizer below; it stays white unless a stored design replaces
     * it.
     */
    String indicatorColor = "#FFFFFF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_schedule);

        int dayOfWeek = AndroidUtils.getCurrentDayOfWeek();
        // Maps a day number where 1 is Sunday and 2 is Monday onto tab indexes that start at
        // Monday, e.g. 4 gives tab 2 ("Qua") and 1 gives tab 6 ("Dom"); values outside 1 to 7 fall
        // back to the Monday tab.
        if (dayOfWeek >= 1 && dayOfWeek <= 7) {
            if (dayOfWeek == 1) {
                mPosition = 6;
            }
            if (dayOfWeek == 2) {
                //Segunda
                mPosition = 0;
            }
            if (dayOfWeek == 3) {
                //Terca
                mPosition = 1;
            }
            if (dayOfWeek == 4) {
                //Quarta
                mPosition = 2;
            }
            if (dayOfWeek == 5) {
                //Quinta
                mPosition = 3;
            }
            if (dayOfWeek == 6) {
                //Sexta
                mPosition = 4;
            }
            if (dayOfWeek == 7) {
                //Sabado
                mPosition = 5;
            }
        } else {
            mPosition = 0;
        }

        TableDesign tbDesign = new TableDesign(this);
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
            // Stored colours use a "0x" prefix, so "0xFF5000" becomes "#FF5000", the form
            // Color.parseColor accepts.
            indicatorColor = design.getNavColor().replace("0x", "#");
            DesignUtils.applyDesign(ActivityClassSchedule.this, design, true, "Aulas");
        }

        adapter = new AdapterViewPagerClassSchedule(getSupportFragmentManager(), Titles, Numboftabs);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(mPosition);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(false);

        // The colorizer reads indicatorColor each time it is asked, so the design colour must
        // already be assigned by this point.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.parseColor(indicatorColor);
            }
        });

        tabs.setViewPager(pager);

        shared = new SharedUtils(this);
        TableUser tableUser = new TableUser(this);
        // The id is stored as text and defaults to "0"; Integer.valueOf throws
        // NumberFormatException if the stored value is not a number.
        String admin_id = shared.getStringFromShared("AdminId", "0");
        user = tableUser.getUser(Integer.valueOf(admin_id));

        getClassSchedule();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true only lets the menu be shown, and the design's
        // back arrow is applied when a design exists.
        if (design != null) {
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Atualiza a grade de AULAS
     */
    private void getClassSchedule() {
        if (AndroidUtils.isNetworkAvailable(this)) {
            new DoGetClassScheduleTask(this, user, new DoGetClassScheduleTask.DoGetClassScheduleCallBack() {
                @Override
                public void back() {
                    // Setting the adapter again makes the pager recreate its pages with the
                    // downloaded data, and because replacing a ViewPager's adapter sends it back
                    // to page 0, the day tab has to be selected again.
                    if (adapter != null) {
                        pager.setAdapter(adapter);
                        pager.setCurrentItem(mPosition);
                    }
                }
            }).execute();
        }
    }
}
