package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.widget.LoginButton;
import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.share.ShareToBrandDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FacebookSharingActivityTest {
    private static Uri IMAGE;

    @Before
    public void setUp() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "look.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IMAGE = Uri.fromFile(png);
        AccessToken.setCurrentAccessToken(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("YMK", Context.MODE_PRIVATE).edit()
                .putString("SHARE_TARGET_PAGE_ID", "1001").putString("SHARE_TARGET_POST_ID", "2002").commit();
    }

    /** The activity that ShareUtils starts for the brand page target. */
    private static Activity startFromShareUtils() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ShareUtils.share(host, new ShareUtils.ShareInfo.Builder().setTarget(ShareUtils.Target.FACEBOOK_FAN).setUri(IMAGE).build());
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FacebookSharingActivity.class, started).setup().get();
    }

    private static ShadowActivity.IntentForResult loginRequest(Activity activity) {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginButton.ACTION_LOGIN, login.intent.getAction());
        assertEquals("publish_actions", login.intent.getStringArrayExtra("permissions")[0]);
        return login;
    }

    @Test
    public void loginThenPostsTheImageAsACommentOnThePagePost() throws Exception {
        Activity activity = startFromShareUtils();
        ShadowActivity.IntentForResult login = loginRequest(activity);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "token-1").putExtra("permissions", new String[]{"publish_actions"}));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareToBrandDialog);
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) dialog.findViewById(R.id.sharePageName)).getText().toString());
        ((EditText) dialog.findViewById(R.id.shareMessage)).setText("Tried it!");
        dialog.findViewById(R.id.sharePost).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        JSONObject comment = get("1001_2002/comments").getJSONArray("data").getJSONObject(0);
        assertEquals("Tried it!", comment.getString("message"));
        assertEquals(IMAGE.toString(), comment.getString("attachment"));
    }

    @Test
    public void withoutNetworkItSaysSoAndFinishes() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity activity = startFromShareUtils();
        assertTrue(activity.isFinishing());
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledOrFailedLoginFinishesWithoutADialog() {
        for (Intent result : new Intent[]{null, new Intent().putExtra("error", "denied")}) {
            Activity activity = startFromShareUtils();
            shadowOf(activity).receiveResult(loginRequest(activity).intent,
                    result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            assertTrue(activity.isFinishing());
            assertFalse(ShadowDialog.getLatestDialog() instanceof ShareToBrandDialog);
        }
    }

    @Test
    public void aTokenWithoutThePublishPermissionIsDroppedForANewLogin() {
        AccessToken.setCurrentAccessToken(new AccessToken("old", Collections.singletonList("public_profile"), new Date(Long.MAX_VALUE)));
        Activity activity = startFromShareUtils();
        assertNull(AccessToken.getCurrentAccessToken());
        loginRequest(activity);
        assertFalse(activity.isFinishing());
    }

    /** Reads the stand-in Graph back. */
    private static JSONObject get(String path) {
        final AtomicReference<GraphResponse> response = new AtomicReference<>();
        new GraphRequest(new AccessToken("token-1", Collections.<String>emptyList(), new Date(Long.MAX_VALUE)), path,
                null, HttpMethod.GET, response::set).executeAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return response.get().getJSONObject();
    }
}
