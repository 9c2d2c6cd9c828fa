/*
 * setViewPager builds one TextView tab per adapter page and registers the strip as the pager's
 * page listener. The listener callbacks write position and positionOffset, and onDraw reads them
 * to place the selection line, so those two fields are the state shared between scrolling and
 * drawing. updateTabStyles reapplies layout, background, text size and colors to every tab.
 * Setters that change only drawing call invalidate; those that change the tabs call
 * updateTabStyles.
 */
package com.obvanix.pd.UI.Base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager: one title per page (the adapter's page titles), a line under
 * the selected tab. Clicking a tab shows its page.
 */
public class PDPagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private final Paint paint = new Paint();
    /**
     * Both indicatorHeight and textSize are in pixels; the text size is applied with
     * COMPLEX_UNIT_PX.
     */
    private int indicatorHeight = 6;
    private int indicatorColor = Color.DKGRAY;
    private int underlineColor = Color.LTGRAY;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.DKGRAY;
    private int textSize = 36;
    private int tabBackground = Color.TRANSPARENT;
    private boolean shouldExpand = false;
    // true: the line slides with the page while it is dragged; false: it moves once a page is selected
    private boolean indicatorFollower = false;
    /**
     * Index of the tab the line starts under, and the fraction from 0 to 1 it has moved toward the
     * next tab.
     */
    private int position = 0;
    private float positionOffset = 0f;

    public PDPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default when it has no background; without this the lines
        // would not be drawn.
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        // Old tabs are cleared so the strip matches the adapter's current count; the pager must
        // already have its adapter.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PDPagerSlidingTabStrip.this.pager.setCurrentItem(page);
                }
            });
            addView(tab);
        }
        position = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // When expanding, zero width with weight 1 gives every tab an equal share of the
            // strip; otherwise each is as wide as its text.
            tab.setLayoutParams(shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setBackgroundColor(tabBackground);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The selected color follows the pager's current item, not the position field.
            tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // A 2 px underline spans the full width; the indicator is drawn after it, on top.
        canvas.drawRect(0, height - 2, getWidth(), height, paint);

        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between tabs the line's ends move linearly: with tab 0 at 0 to 100, tab 1 at 100 to 250
        // and offset 0.5, left becomes 50 and right 175. On the last tab there is no next one, so
        // the line stays put.
        if (positionOffset > 0f && position < getChildCount() - 1) {
            View next = getChildAt(position + 1);
            left += positionOffset * (next.getLeft() - left);
            right += positionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With follower off, drags are ignored and the line jumps when onPageSelected fires.
        if (indicatorFollower) {
            this.position = position;
            this.positionOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // The offset is reset so the line sits squarely under the selected tab.
        positionOffset = 0f;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    public void setTabBackground(int color) {
        tabBackground = color;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setIndicatorinFollower(boolean follower) {
        // No redraw here; the new mode shows from the next scroll.
        indicatorFollower = follower;
    }
}
