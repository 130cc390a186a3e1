package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import com.pf.common.AppContext;
import java.io.File;
import java.lang.reflect.Constructor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
    }

    /** What a new process would read: a fresh preferences object loaded from the file on disk. */
    private SharedPreferences reload(String name) throws Exception {
        Constructor<?> c = Class.forName("android.app.SharedPreferencesImpl").getDeclaredConstructor(File.class, int.class);
        c.setAccessible(true);
        return (SharedPreferences) c.newInstance(new File(context.getDataDir(), "shared_prefs/" + name + ".xml"), 0);
    }

    @Test
    public void storeWritesSurviveAReload() throws Exception {
        PreferencesStore store = new PreferencesStore("REPLAY_STATUS");
        store.putLong("REPLAY_START_7", 1234L);
        store.putBoolean("seen", true);
        assertEquals(1234L, store.getLong("REPLAY_START_7", -1L));
        // commit waits for its own write, which is queued after the earlier ones
        assertTrue(store.edit().putString("cart", "[1]").commit());

        SharedPreferences reloaded = reload("REPLAY_STATUS");
        assertEquals(1234L, reloaded.getLong("REPLAY_START_7", -1L));
        assertTrue(reloaded.getBoolean("seen", false));
        assertEquals("[1]", reloaded.getString("cart", null));
    }

    @Test
    public void clearHidesOlderValuesButKeepsEditsStagedWithIt() throws Exception {
        Preferences prefs = AsyncSharedPreferences.getInstance("cleared");
        assertTrue(prefs.edit().putInt("old", 1).putInt("kept", 1).commit());

        SharedPreferences.Editor editor = prefs.edit().putInt("kept", 2);
        editor.clear();
        editor.apply();
        assertFalse(prefs.contains("old"));
        assertEquals(2, prefs.getInt("kept", 0));
        prefs.edit().remove("kept").putString("name", null).commit();
        assertEquals(0, prefs.getAll().size());

        SharedPreferences reloaded = reload("cleared");
        assertFalse(reloaded.contains("old"));
        assertFalse(reloaded.contains("kept"));
        assertNull(reloaded.getString("name", null));
    }
}
