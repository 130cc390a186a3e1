package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.activity.EditorActivity;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoQualityDialogTest {
    private static RecyclerView rows(Dialog dialog) {
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.theGridView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private static void tap(Dialog dialog, int row) {
        rows(dialog).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedQualityIsStoredAndUltraHighAsksFirst() {
        EditorActivity host = Robolectric.buildActivity(EditorActivity.class).setup().get();
        PhotoQualityDialog dialog = new PhotoQualityDialog(host);
        dialog.show();
        RecyclerView list = rows(dialog);
        assertEquals(3, list.getChildCount());
        assertEquals("Ultra high", ((TextView) list.getChildAt(2).findViewById(R.id.bc_selector_left_text)).getText().toString());
        assertTrue(list.getChildAt(1).isSelected());

        tap(dialog, 0);
        assertEquals(PhotoQuality.NORMAL, PreferenceHelper.getPhotoQuality());
        assertTrue(rows(dialog).getChildAt(0).isSelected());

        // A 16 MB heap holds 524,288-pixel photos, too small for ultra high without a warning.
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(16);
        tap(dialog, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.setting_ultra_high_warning),
                ((TextView) confirm.findViewById(R.id.alertDialog_text)).getText().toString());
        confirm.findViewById(R.id.alertDialog_buttonNegative).performClick();
        assertEquals(PhotoQuality.NORMAL, PreferenceHelper.getPhotoQuality());

        PreferenceHelper.putBoolean("ULTRA_HIGH_FAILED_ONCE", true);
        tap(dialog, 2);
        confirm = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.setting_ultra_high_warning_failed_once),
                ((TextView) confirm.findViewById(R.id.alertDialog_text)).getText().toString());
        confirm.findViewById(R.id.alertDialog_buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals(PhotoQuality.ULTRA_HIGH, PreferenceHelper.getPhotoQuality());
        assertTrue(rows(dialog).getChildAt(2).isSelected());

        dialog.findViewById(R.id.topbarBackBtn).performClick();
        assertFalse(dialog.isShowing());
    }
}
