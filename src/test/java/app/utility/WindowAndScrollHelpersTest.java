package app.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowAndScrollHelpersTest {
    static class Pager extends FrameLayout {
        boolean disallowed;

        Pager(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed = disallow;
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Test
    public void dialogWindowKeepsTheScreenOnOverTheLockScreen() {
        Dialog dialog = new Dialog(Robolectric.setupActivity(Activity.class));
        WindowFlags.addDialogWindowFlags(dialog);
        int wanted = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        assertEquals(wanted, dialog.getWindow().getAttributes().flags & wanted);
    }

    private static void touch(OverScrollInterceptHelper helper, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 50, 0);
        helper.onTouchEvent(event);
        event.recycle();
    }

    private static void scroll(OverScrollInterceptHelper helper, int scrollX) {
        helper.onScroll(scrollX, 0, 0, 0, 100, 0, 20, 0, true);
    }

    @Test
    public void pagerInterceptsAgainOnlyOnceTheListScrollsLeftPastTheSlop() {
        Context context = RuntimeEnvironment.getApplication();
        Pager pager = new Pager(context);
        FrameLayout page = new FrameLayout(context);
        HorizontalScrollView list = new HorizontalScrollView(context);
        pager.addView(page);
        page.addView(list);
        OverScrollInterceptHelper helper = OverScrollInterceptHelper.builder(list).setParentType(Pager.class)
                .setDirection(OverScrollInterceptHelper.To.LEFT).setTouchSlop(10).build();

        touch(helper, MotionEvent.ACTION_DOWN, 50);
        assertTrue(pager.disallowed);
        touch(helper, MotionEvent.ACTION_MOVE, 45);
        scroll(helper, 5); // the gesture starts here, within the slop
        assertTrue(pager.disallowed);
        touch(helper, MotionEvent.ACTION_MOVE, 30);
        scroll(helper, -5); // past the slop, but to the right
        assertTrue(pager.disallowed);
        scroll(helper, 5);
        assertFalse(pager.disallowed);
    }
}
