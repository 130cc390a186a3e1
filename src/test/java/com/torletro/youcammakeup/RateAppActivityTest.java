package com.torletro.youcammakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.activity.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAppActivityTest {
    /** Every screen of the editor is a RateAppActivity; the prompt opens once per screen. */
    private static BaseActivity screenWithPrompt() {
        BaseActivity screen = Robolectric.buildActivity(EditorActivity.class).setup().get();
        shadowOf(screen).clearNextStartedActivities();
        screen.showRateDialog();
        screen.showRateDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        return screen;
    }

    @Test
    public void upgradeOpensTheStorePageAndStoresTheFlagOnly() {
        BaseActivity screen = screenWithPrompt();
        TextView upgrade = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialogButton1);
        assertEquals("Upgrade now", upgrade.getText().toString());
        upgrade.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
        assertTrue(screen.getSharedPreferences("YMK", Context.MODE_PRIVATE).getBoolean("HAS_RATE_THIS_APP", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cancelOrBackOpensTheFeedbackMailOnce() {
        for (boolean back : new boolean[]{false, true}) {
            ShadowDialog.reset();
            BaseActivity screen = screenWithPrompt();
            if (back) {
                ShadowDialog.getLatestDialog().onBackPressed();
            } else {
                ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialogButton2).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent feedback = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
            assertEquals("message/rfc822", ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.getSharedPreferences("YMK", Context.MODE_PRIVATE).getBoolean("HAS_RATE_THIS_APP", false));
        }
    }
}
