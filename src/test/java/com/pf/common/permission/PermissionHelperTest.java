package com.pf.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private Activity activity;
    private ShadowActivity shadow;
    private PermissionHelper helper;
    private final AtomicInteger granted = new AtomicInteger();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        shadow = shadowOf(activity);
        helper = PermissionHelper.with(activity).setPermissions(Collections.singletonList(CAMERA))
                .setHintString("Camera is needed").setGoToSettingString("Settings").setLeaveString("Leave").build();
        helper.observePermissions().subscribe(new PermissionHelper.SettingsCallback(helper) {
            @Override
            public void onGranted() {
                granted.incrementAndGet();
            }
        });
    }

    /** Answers the system's permission request as the user would. */
    private void answerRequest(boolean grant) {
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedOnRequest() {
        answerRequest(true);
        assertEquals(1, granted.get());
        assertTrue(PermissionHelper.hasPermissions(activity, CAMERA));
    }

    @Test
    public void deniedThenGrantedInAppSettings() {
        answerRequest(false);
        assertEquals(0, granted.get());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera is needed", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, granted.get());
    }

    @Test
    public void deniedAndLeftEndsTheFlow() {
        answerRequest(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, granted.get());
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
