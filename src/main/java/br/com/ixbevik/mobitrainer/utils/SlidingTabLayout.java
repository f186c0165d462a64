/*
 * Builds a horizontal, scrollable row of tab TextViews from a ViewPager's adapter titles inside a
 * SlidingTabStrip, which draws the indicator. Tapping a tab sets the pager's current item. A
 * page-change listener passes each scroll position and offset to the strip. It also scrolls this
 * view so the active tab stays visible. onPageScrollStateChanged records the scroll state that
 * onPageSelected reads to tell a drag from a jump.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs, one per page of a ViewPager and titled by the adapter's page titles. A tap opens
 * the page; the indicator under the tabs follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of each tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of this scroll view. Tab i in it matches page i of the pager.
     */
    private final SlidingTabStrip tabStrip;
    /**
     * 24dp in pixels. For example, at density 2 it is 48px.
     */
    private final int titleOffset;
    private boolean distributeEvenly;
    /**
     * Latest ViewPager scroll state. Starts at 0, which equals SCROLL_STATE_IDLE.
     */
    private int scrollState;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower, which the
        // equal-weight layout needs.
        setFillViewport(true);
        titleOffset = dp(24);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setTabColorizer(tabColorizer);
    }

    /* true: as abas dividem a largura por igual */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only inside setViewPager, so it must be set before that call to take effect.
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears tabs from an earlier call, so a second call rebuilds the row for the new adapter.
        tabStrip.removeAllViews();
        // The pager needs its adapter before this call, since the tab count and titles come from
        // it.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = createTabView(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Evenly: width 0 with weight 1 gives each of n tabs 1/n of the strip. Otherwise each
            // tab is as wide as its text.
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Ignores positions past the tabs built, for example if the adapter grew after
                // setViewPager.
                if (position >= tabStrip.getChildCount()) return;
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                // The scroll offset is the fraction of the current tab's width. For example, with
                // a tab 200px wide and offset 0.5, it is 100px past the tab's left edge.
                scrollToTab(position, (int) (positionOffset * tabStrip.getChildAt(position).getWidth()));
            }

            @Override
            public void onPageSelected(int position) {
                // Sem arrasto (toque na aba ou setCurrentItem) o indicador vai direto
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    // While dragging, onPageScrolled already moves the indicator, so this only
                    // handles jumps.
                    tabStrip.onViewPagerPageChanged(position, 0f);
                    scrollToTab(position, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        // The pager may already be on another page; scroll once the tabs are laid out
        final int current = viewPager.getCurrentItem();
        // Places the indicator before the layout, so the first draw already marks the current
        // page.
        tabStrip.onViewPagerPageChanged(current, 0f);
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(current, 0);
            }
        });
    }

    private TextView createTabView(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        // 16dp padding on each side, for example 24px at density 1.5.
        tab.setPadding(dp(16), dp(16), dp(16), dp(16));
        TypedValue background = new TypedValue();
        // resolveRefs true turns the theme attribute into a drawable resource id, giving the tab
        // the theme's touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        tab.setBackgroundResource(background.resourceId);
        return tab;
    }

    private void scrollToTab(int position, int offsetPixels) {
        View tab = tabStrip.getChildAt(position);
        // Null when the position has no tab, for example before the tabs are built.
        if (tab == null) return;
        int x = tab.getLeft() + offsetPixels;
        // Keeps part of the previous tab in view
        if (position > 0 || offsetPixels > 0) x -= titleOffset;
        // HorizontalScrollView clamps x to its scroll range, so values near either end stay in
        // bounds.
        scrollTo(x, 0);
    }

    private int dp(int value) {
        // Truncates toward zero. For example, dp(24) at density 2.75 is 66.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
