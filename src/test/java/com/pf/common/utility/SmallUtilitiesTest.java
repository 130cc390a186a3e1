package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import com.pf.common.AppContext;
import com.pf.common.android.DeveloperUtils;
import com.pf.common.android.FragmentTransactionWrapper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilitiesTest {
    @Test
    public void dayAndHourDifferences() {
        long hour = 3600_000L;
        assertEquals(Pair.create(1, 0), DateFormatUtils.diffDaysAndHours(new java.util.Date(24 * hour), new java.util.Date(0)));
        assertEquals(Pair.create(-1, 3), DateFormatUtils.diffDaysAndHours(new java.util.Date(0), new java.util.Date(26 * hour + 1800_000L)));
        assertEquals(2, DateFormatUtils.diffDaysCeil(new java.util.Date(36 * hour), new java.util.Date(0)));
    }

    @Test
    public void concatenatedListsAndDefaults() {
        List<Integer> all = Lists2.concat(Arrays.asList(1, 2), Collections.<Integer>emptyList(), Arrays.asList(3, 4, 5));
        assertEquals(5, all.size());
        assertEquals(Integer.valueOf(4), all.get(3));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), new ArrayList<>(all));

        Map<String, Integer> counts = new DefaultValueMap2<>(new HashMap<String, Integer>(), 0);
        counts.put("a", 2);
        assertEquals(Integer.valueOf(2), counts.get("a"));
        assertEquals(Integer.valueOf(0), counts.get("b"));
        assertFalse(counts.containsKey("b"));

        assertEquals(Long.MAX_VALUE, CapacityUnit.KBS.toBytes(Long.MAX_VALUE / 1024 + 1));
        assertEquals(3, CapacityUnit.BYTES.toMegabytes(3 * 1024 * 1024 + 5));
    }

    @Test
    public void viewChainActsOnFoundViewsAndNestedChains() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        View a = new View(activity);
        a.setId(1);
        View b = new View(activity);
        root.addView(a);
        ViewChain.findViews(root, 1, 99, null, ViewChain.of(b)).gone().setClickable(false);
        assertEquals(View.GONE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
        assertFalse(b.isClickable());
    }

    @Test
    public void eventBusDispatchesOnMainToRegisteredListeners() {
        EventBus bus = new EventBus();
        final List<String> heard = new ArrayList<>();
        class Listener implements EventBus.Event {
            final String name;

            Listener(String name) {
                this.name = name;
            }
        }
        Listener one = new Listener("one");
        bus.register(Listener.class, one);
        bus.register(Listener.class, one);
        bus.register(Listener.class, new Listener("two"));
        bus.dispatchOnMain(Listener.class, l -> heard.add(l.name));
        bus.unregister(Listener.class, one); // after the snapshot: still told this time
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        bus.dispatchOnMain(Listener.class, l -> heard.add(l.name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("two", heard.get(2));
    }

    @Test
    public void wrappedTransactionKeepsChaining() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FragmentTransaction wrapper = new FragmentTransactionWrapper(activity.getFragmentManager().beginTransaction());
        assertSame(wrapper, wrapper.setReorderingAllowed(true));
        assertSame(wrapper, wrapper.runOnCommit(() -> { }));
        assertSame(wrapper, wrapper.setPrimaryNavigationFragment(null));
    }

    @Test
    public void developerModeFollowsTheSavedPreference() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Another test of this process may have read the mode already.
        java.lang.reflect.Field initialized = DeveloperUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        DeveloperUtils.saveDeveloperMode(true);
        assertTrue(DeveloperUtils.isDeveloperMode());
    }
}
