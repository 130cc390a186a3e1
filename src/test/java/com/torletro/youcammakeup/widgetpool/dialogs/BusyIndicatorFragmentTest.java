package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.renvivel.beautycircle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusyIndicatorFragmentTest {
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsAfterItsDelayAndKeepsShowingForTheMinimumTime() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BusyIndicatorFragment busy = new BusyIndicatorFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, busy).commitNow();
        View switcher = busy.getView().findViewById(R.id.busy_indicator_switcher);
        final List<String> ran = new ArrayList<>();

        busy.runAfterDelay(() -> ran.add("before shown"));
        assertEquals(1, ran.size());
        idleFor(1499);
        assertEquals(View.INVISIBLE, switcher.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, switcher.getVisibility());

        // Shown 150 ms ago: the action waits for the rest of the 400 ms, and a newer one replaces it.
        idleFor(150);
        busy.runAfterDelay(() -> ran.add("replaced"));
        busy.runAfterDelay(() -> ran.add("last"));
        assertEquals(1, ran.size());
        idleFor(400);
        assertEquals(Arrays.asList("before shown", "last"), ran);

        busy.runAfterDelay(() -> ran.add("after the minimum"));
        assertEquals(3, ran.size());
    }
}
