/*
 * A ViewPager whose swiping can be turned off: while the flag is false, both touch hooks return
 * false before ViewPager sees the event, so user drags neither page nor get consumed.
 */
package com.obvanix.pd.UI.Base;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PDBaseViewPage extends ViewPager {
    private boolean isCanScroll = true;
    public PDBaseViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDBaseViewPage(Context context) {
        super(context);
    }
    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The flag is checked first, so ViewPager's drag tracking never starts while scrolling is
        // disabled.
        return isCanScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isCanScroll && super.onTouchEvent(event);
    }
}
