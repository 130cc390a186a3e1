package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UiGuardsTest {
    @Test
    public void throttledClickDisablesOtherTrackedViewsForTheWindow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final AtomicInteger clicks = new AtomicInteger();
        Throttler throttler = new Throttler();
        View button = new View(activity);
        View other = new View(activity);
        View disabledElsewhere = new View(activity);
        disabledElsewhere.setEnabled(false);
        throttler.track(other);
        throttler.track(disabledElsewhere);
        View.OnClickListener listener = throttler.throttleClick(v -> clicks.incrementAndGet());

        listener.onClick(button);
        listener.onClick(button); // dropped inside the window
        assertEquals(1, clicks.get());
        assertFalse(other.isEnabled());
        assertTrue(button.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(other.isEnabled());
        assertFalse(disabledElsewhere.isEnabled());
        listener.onClick(button);
        assertEquals(2, clicks.get());
    }

    @Test
    public void guardsStopCallbacksOnceTheActivityFinishes() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final AtomicInteger runs = new AtomicInteger();
        LifecycleGuards.LifecycleCondition alive = LifecycleGuards.forActivity(controller.get());
        Runnable guarded = LifecycleGuards.wrapRunnable(alive, runs::incrementAndGet);
        guarded.run();
        assertTrue(LifecycleGuards.allOf().evaluate());

        controller.get().finish();
        guarded.run();
        assertEquals(1, runs.get());
        assertFalse(LifecycleGuards.allOf(LifecycleGuards.LifecycleCondition.ALWAYS_TRUE, alive).evaluate());
    }
}
