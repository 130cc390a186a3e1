/*
 * A ViewPager whose swiping can be switched off. While paging is disabled it neither intercepts
 * nor consumes touches, so they pass on to its children and parents. Paging starts enabled, and
 * page changes made in code are not affected.
 */
package w;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//Extend the standard ViewPager
public class LockableViewPager extends ViewPager {
    /**
     * Read on every touch, so a change takes effect on the next event.
     */
    private boolean pagingEnabled;

    // Standard Constructor
    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    //Override onTouchEvent
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(pagingEnabled) {
            return super.onTouchEvent(event);
        }
        else {
            return false;
        }
    }

    //Override onInterceptTouchEvent
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        else {
            return false;
        }
    }

    //Public Method to allow Enabling and Disabling of Scrolling.
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
