/*
 * Gates the ViewPager's touch handling on one flag. While the flag is set, the pager neither
 * intercepts nor consumes touches, so child views still get them.
 */
package philips.hue.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages cannot be changed by swiping while it is locked; setCurrentItem and tab
 * selection still work.
 */
public class NonSwipeableViewPager extends ViewPager {

    /**
     * False by default, so the pager swipes until setSwipeLocked(true) is called.
     */
    private boolean swipeLocked;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves the touch to the children instead of starting a page drag.
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }
}
