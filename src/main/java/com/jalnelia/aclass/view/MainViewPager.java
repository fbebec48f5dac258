/*
 * A ViewPager whose swiping stays off until setScrollValue(true) is called. While scrollValue is
 * false, both touch hooks return false, so drags neither turn pages nor get intercepted, and they
 * reach the children. Code can still change pages through setCurrentItem, whose overrides, like
 * scrollTo, only pass the call on to the parent class.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MainViewPager extends ViewPager {

    private boolean scrollValue=false;
    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollValue) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollValue) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setScrollValue(boolean scrollValue) {
        this.scrollValue = scrollValue;
    }
}
