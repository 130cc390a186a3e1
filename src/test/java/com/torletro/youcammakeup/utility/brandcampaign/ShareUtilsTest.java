package com.torletro.youcammakeup.utility.brandcampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.torletro.youcammakeup.activity.FacebookSharingActivity;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private static final Uri IMAGE = Uri.parse("content://media/external/images/media/5");

    private static Intent share(Activity activity, Target target) {
        ShareUtils.share(activity, new ShareUtils.ShareInfo.Builder().setTarget(target).setUri(IMAGE)
                .setSubject("My look").setContent("Made with the editor").build());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void install(Activity activity, String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(share, filter);
    }

    @Test
    public void eachTargetGetsItsOwnIntent() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("market://details?id=com.twitter.android", share(activity, Target.TWITTER).getDataString());

        for (String app : new String[]{"com.twitter.android", "com.instagram.android", "com.tencent.mm", "com.sina.weibo", "com.facebook.katana"}) {
            install(activity, app);
        }
        Intent twitter = share(activity, Target.TWITTER);
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(IMAGE, twitter.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Made with the editor", twitter.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.instagram.android", share(activity, Target.INSTAGRAM).getPackage());
        for (Target target : new Target[]{Target.WECHAT, Target.WECHAT_MOMENT, Target.WEIBO, Target.FACEBOOK_ME}) {
            Intent sent = share(activity, target);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(target == Target.WEIBO ? "com.sina.weibo" : target == Target.FACEBOOK_ME ? "com.facebook.katana" : "com.tencent.mm",
                    sent.getPackage());
            assertEquals(IMAGE, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        for (Target target : new Target[]{Target.EMAIL, Target.MESSAGES}) {
            Intent mail = share(activity, target).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("My look", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Made with the editor", mail.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(target == Target.MESSAGES ? "Made with the editor" : null, mail.getStringExtra("sms_body"));
            assertEquals(IMAGE, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        Intent fan = share(activity, Target.FACEBOOK_FAN);
        assertEquals(FacebookSharingActivity.class.getName(), fan.getComponent().getClassName());
        assertEquals(IMAGE, fan.getParcelableExtra("contentUri"));
        assertNull(share(activity, Target.NONE));
        assertEquals(Target.FACEBOOK_ME, ShareUtils.getTarget(ShareActionType.FACEBOOK));
        assertEquals(Target.NONE, ShareUtils.getTarget(ShareActionType.OTHERS));
    }
}
