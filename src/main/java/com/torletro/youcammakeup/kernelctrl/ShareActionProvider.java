package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.pf.common.utility.UriHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares images to other apps, and holds the Facebook login's callback manager, to which the
 * screens hand their activity results.
 */
public final class ShareActionProvider {
    public static final CallbackManager callbackManager = CallbackManager.Factory.create();

    private ShareActionProvider() {
    }

    /** Where a share goes: a type pins the share to its app's package, or lets the user pick. */
    public enum ShareActionType {
        FACEBOOK("com.facebook.katana"),
        TWITTER("com.twitter.android"),
        INSTAGRAM("com.instagram.android"),
        WECHAT("com.tencent.mm"),
        WECHAT_MOMENT("com.tencent.mm"),
        EMAIL(null),
        MESSAGES(null),
        WEIBO("com.sina.weibo"),
        OTHERS(null);

        private final String packageName;

        ShareActionType(String packageName) {
            this.packageName = packageName;
        }

        public void share(ShareHelper helper, List<Uri> uris) {
            helper.share(this, uris);
        }

        /** A notice shown instead of sharing; no type carries one in this build. */
        public String getNotice() {
            return "";
        }
    }

    /**
     * Sends the images with ACTION_SEND (ACTION_SEND_MULTIPLE for several), pinned to the type's
     * app when it has one.
     */
    public static class ShareHelper {
        protected final Activity activity;

        public ShareHelper(Activity activity) {
            this.activity = activity;
        }

        void share(ShareActionType type, List<Uri> uris) {
            Intent intent = createIntent(uris);
            if (type.packageName != null) {
                intent.setPackage(type.packageName);
            }
            activity.startActivity(intent);
        }

        protected Intent createIntent(List<Uri> uris) {
            Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                    .setType("image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (uris.size() > 1) {
                ArrayList<Uri> streams = new ArrayList<>();
                for (Uri uri : uris) {
                    streams.add(UriHelper.toSharableUri(uri));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            } else if (!uris.isEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM, UriHelper.toSharableUri(uris.get(0)));
            }
            return intent;
        }
    }

    /**
     * For mail and messages: the image's Uri carries the subject and text as the query parameters
     * EMAIL_SUBJECT and EMAIL_CONTENT, which go into the intent's extras; the user picks the app.
     */
    public static class IntentShareHelper extends ShareHelper {
        public IntentShareHelper(Activity activity) {
            super(activity);
        }

        @Override
        void share(ShareActionType type, List<Uri> uris) {
            List<Uri> images = new ArrayList<>();
            String subject = null;
            String content = null;
            for (Uri uri : uris) {
                if (subject == null) {
                    subject = uri.getQueryParameter("EMAIL_SUBJECT");
                    content = uri.getQueryParameter("EMAIL_CONTENT");
                }
                images.add(uri.buildUpon().clearQuery().build());
            }
            Intent intent = createIntent(images)
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, content);
            if (type == ShareActionType.MESSAGES) {
                intent.putExtra("sms_body", content);
            }
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
