/*
 * Holds the tab views in a row and paints the selection indicator under them. SlidingTabLayout
 * reports the page and scroll fraction through onViewPagerPageChanged, which stores them and
 * invalidates. onDraw then places the bar between the current and next tab and blends their
 * colours by the same fraction.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

/**
 * The tabs of a SlidingTabLayout, with the indicator drawn under the selected tab; while the pager
 * scrolls, the indicator moves and changes colour towards the next tab.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Used for every tab when no TabColorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorThickness;
    private SlidingTabLayout.TabColorizer tabColorizer;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        // 3dp in pixels, truncated. For example, 6px at density 2.
        indicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
    }

    void setTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        // Fraction 0 to 1 of the way to the next page.
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the selected tab exists.
        if (selectedPosition >= getChildCount()) return;
        View tab = getChildAt(selectedPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        int color = indicatorColor(selectedPosition);
        // The last tab has no next one, so its bar stays put and keeps its own colour.
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            // Linear interpolation. For example, with the tab at 0..200, the next at 200..350 and
            // offset 0.25, the bar runs from 50 to 237.5.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
            color = ColorUtils.blendARGB(color, indicatorColor(selectedPosition + 1), selectionOffset);
        }
        indicatorPaint.setColor(color);
        // Drawn along the bottom edge, indicatorThickness pixels high.
        canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
    }

    private int indicatorColor(int position) {
        return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
    }
}
