package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerActivityTest {
    public static class CrashHookActivity extends ExceptionHandlerActivity {
        final List<String> calls = new ArrayList<>();

        void arm(String name) {
            installHandler(() -> calls.add(name));
        }
    }

    private Thread.UncaughtExceptionHandler original;
    private final List<Throwable> handedOn = new ArrayList<>();

    @Before
    public void setUp() {
        original = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> handedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.currentThread().setUncaughtExceptionHandler(original);
    }

    private static void crash(Throwable error) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }

    @Test
    public void theLastHookRunsOnceThenTheCrashGoesOnUntilTheScreenFinishes() {
        CrashHookActivity screen = Robolectric.setupActivity(CrashHookActivity.class);
        screen.arm("first");
        screen.arm("second");
        Throwable error = new IllegalStateException("boom");
        crash(error);
        crash(error);
        assertEquals(1, screen.calls.size());
        assertEquals("second", screen.calls.get(0));
        assertEquals(2, handedOn.size());
        assertSame(error, handedOn.get(1));

        screen.arm("third");
        screen.finish();
        crash(error);
        assertEquals(1, screen.calls.size());
    }
}
