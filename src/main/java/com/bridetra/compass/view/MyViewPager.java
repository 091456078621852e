/*
 * Lets swiping between pages be switched off while setCurrentItem still changes pages; one flag
 * gates both touch methods.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that only the tabs change pages.
 */
public class MyViewPager extends ViewPager {
    /**
     * True by default, so the pager swipes like a plain ViewPager until setPageEnabled(false) is
     * called.
     */
    private boolean pageEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEnabled(boolean enabled) {
        pageEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when disabled super never sees the event: no drag begins and
        // the touch goes on to the children.
        return pageEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pageEnabled && super.onTouchEvent(ev);
    }
}
