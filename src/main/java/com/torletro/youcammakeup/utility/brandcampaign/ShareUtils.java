/*
 * Sends a share request to one of several target apps. A caller builds a ShareInfo with a Target,
 * subject, content and Uri, and share() switches on the Target to a helper for that target. Most
 * helpers first ask the PackageManager for an ACTION_SEND image activity whose package starts with
 * the Target's package name. On a match they hand the Uri to a ShareActionProvider action or
 * launch the intent; with no match they open the market details page. getTarget() converts the
 * provider's ShareActionType values to Target through a fixed immutable table.
 */
package com.torletro.youcammakeup.utility.brandcampaign;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torletro.youcammakeup.BaseActivity;
import com.pf.common.AppContext;
import com.torletro.youcammakeup.activity.FacebookSharingActivity;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.google.common.collect.ImmutableMap;
import com.renvivel.beautycircle.R;
import com.pf.common.utility.UriHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShareUtils {

    /**
     * Built once in the static block and never changed. FACEBOOK_FAN has no entry, so it only
     * appears when a ShareInfo sets that Target directly; OTHERS maps to NONE.
     */
    private static final Map<ShareActionProvider.ShareActionType, Target> targetMap;

    static {
        ImmutableMap.Builder<ShareActionProvider.ShareActionType, Target> mapBuilder = ImmutableMap.builder();
        targetMap = mapBuilder.put(ShareActionProvider.ShareActionType.FACEBOOK, Target.FACEBOOK_ME)
                .put(ShareActionProvider.ShareActionType.TWITTER, Target.TWITTER)
                .put(ShareActionProvider.ShareActionType.INSTAGRAM, Target.INSTAGRAM)
                .put(ShareActionProvider.ShareActionType.WECHAT, Target.WECHAT)
                .put(ShareActionProvider.ShareActionType.WECHAT_MOMENT, Target.WECHAT_MOMENT)
                .put(ShareActionProvider.ShareActionType.EMAIL, Target.EMAIL)
                .put(ShareActionProvider.ShareActionType.MESSAGES, Target.MESSAGES)
                .put(ShareActionProvider.ShareActionType.WEIBO, Target.WEIBO)
                .put(ShareActionProvider.ShareActionType.OTHERS, Target.NONE)
                .build();
    }

    /**
     * Each package name is matched as a prefix by findResolvingActivity() against lower-cased
     * installed packages, so it must itself be lower case; openMarket() also puts it into the
     * market URL. FACEBOOK_FAN and FACEBOOK_ME share a package, as do WECHAT and WECHAT_MOMENT,
     * and differ only in the path share() takes.
     */
    public enum Target {
        FACEBOOK_FAN("com.facebook.katana"),
        FACEBOOK_ME("com.facebook.katana"),
        TWITTER("com.twitter.android"),
        INSTAGRAM("com.instagram.android"),
        WECHAT("com.tencent.mm"),
        WECHAT_MOMENT("com.tencent.mm"),
        WEIBO("com.sina.weibo"),
        EMAIL("com.android.email"),
        MESSAGES("com.android.mms"),
        NONE(""),
        ;

        private final String packageName;

        Target(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Returns NONE rather than null for any type the table lacks, so callers can switch on the
     * result.
     */
    public static Target getTarget(ShareActionProvider.ShareActionType type) {
        Target target = targetMap.get(type);
        return target == null
                ? Target.NONE
                : target;
    }

    /**
     * shareInfo.target must be set, because switching on a null enum throws NullPointerException.
     * NONE is the only constant without a case, so it falls to default and nothing happens.
     */
    public static void share(final Activity activity, final ShareInfo shareInfo) {
        switch (shareInfo.target) {
            case FACEBOOK_FAN:
                shareToFacebookActivity(activity, shareInfo);
                break;
            case FACEBOOK_ME:
                shareToFacebook(activity, shareInfo);
                break;
            case TWITTER:
            case INSTAGRAM:
                shareWithPackage(activity, shareInfo);
                break;
            case WECHAT:
            case WECHAT_MOMENT:
                shareByWeChat(activity, shareInfo);
                break;
            case WEIBO:
                shareByWeibo(activity, shareInfo);
                break;
            case EMAIL:
                shareByEmail(activity, shareInfo);
                break;
            case MESSAGES:
                shareByMessages(activity, shareInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Does no installed-app check. The subject and content travel as query parameters on the Uri
     * given to the EMAIL action.
     */
    private static void shareByEmail(Activity activity, ShareInfo shareInfo) {
        final ShareActionProvider.IntentShareHelper intentShareHelper = new ShareActionProvider.IntentShareHelper(activity);
        Uri uri = ShareUtils.withEmailExtras(shareInfo.uri, shareInfo.subject, shareInfo.content);

        ShareActionProvider.ShareActionType.EMAIL.share(intentShareHelper, Collections.singletonList(uri));

    }

    /**
     * Uses the same query-parameter encoding as email, so the MESSAGES action gets the subject and
     * content on the Uri.
     */
    private static void shareByMessages(Activity activity, ShareInfo shareInfo){
        final ShareActionProvider.IntentShareHelper intentShareHelper = new ShareActionProvider.IntentShareHelper(activity);
        Uri uri = ShareUtils.withEmailExtras(shareInfo.uri, shareInfo.subject, shareInfo.content);

        ShareActionProvider.ShareActionType.MESSAGES.share(intentShareHelper, Collections.singletonList(uri));
    }

    /**
     * Returns the Uri unchanged when it already has EMAIL_SUBJECT, so repeated calls never add a
     * second pair. Only that key is checked. Example: a Uri with no query, subject Hi and content
     * Look gains ?EMAIL_SUBJECT=Hi&EMAIL_CONTENT=Look, with the values percent-encoded by
     * Uri.Builder.
     */
    private static Uri withEmailExtras(Uri uri, String subject, String content) {
        final Uri NO_URI = uri;
        return NO_URI.getQueryParameter("EMAIL_SUBJECT") != null
                ? NO_URI
                : NO_URI.buildUpon()
                .appendQueryParameter("EMAIL_SUBJECT", subject)
                .appendQueryParameter("EMAIL_CONTENT", content)
                .build();
    }

    private static void shareByWeChat(Activity activity, ShareInfo shareInfo) {
        // This intent only probes whether a matching app is installed. The share itself goes
        // through the provider's ShareHelper.
        Intent checkLaunch = new Intent(Intent.ACTION_SEND);
        checkLaunch.addCategory(Intent.CATEGORY_DEFAULT);
        checkLaunch.setType("image/*");

        ResolveInfo ri = ShareUtils.findResolvingActivity(checkLaunch, shareInfo);
        if (ri == null) {
            ShareUtils.openMarket(activity, shareInfo);
        } else {
            ShareActionProvider.ShareHelper shareHelper = new ShareActionProvider.ShareHelper(activity);

            switch (shareInfo.target) {
                case WECHAT:
                    ShareActionProvider.ShareActionType.WECHAT.share(shareHelper, Collections.singletonList(shareInfo.uri));
                    break;
                case WECHAT_MOMENT:
                // Any target other than WECHAT shares as WECHAT_MOMENT; share() routes only the
                // two WECHAT targets here.
                default:
                    ShareActionProvider.ShareActionType.WECHAT_MOMENT.share(shareHelper, Collections.singletonList(shareInfo.uri));
                    break;
            }
        }
    }

    private static void shareByWeibo(Activity activity, ShareInfo shareInfo) {
        Intent checkLaunch = new Intent(Intent.ACTION_SEND);
        checkLaunch.addCategory(Intent.CATEGORY_DEFAULT);
        checkLaunch.setType("image/*");

        ResolveInfo ri = ShareUtils.findResolvingActivity(checkLaunch, shareInfo);
        if (ri == null) {
            ShareUtils.openMarket(activity, shareInfo);
        } else {
            ShareActionProvider.ShareHelper shareHelper = new ShareActionProvider.ShareHelper(activity);
            ShareActionProvider.ShareActionType.WEIBO.share(shareHelper, Collections.singletonList(shareInfo.uri));
        }
    }

    /**
     * Does no installed-app probe. The Uri and MIME type go to FacebookSharingActivity as the
     * "contentUri" and "mimeType" extras, so those keys must match what the receiving activity
     * reads.
     */
    private static void shareToFacebookActivity(Activity activity, ShareInfo shareInfo) {
        Intent startFacebookShare = new Intent(activity, FacebookSharingActivity.class);
        startFacebookShare.putExtra("mimeType", "image/*");
        startFacebookShare.putExtra("contentUri", shareInfo.uri);
        activity.startActivity(startFacebookShare);
    }

    private static void shareToFacebook(Activity activity, ShareInfo shareInfo) {
        // A non-empty FACEBOOK notice replaces sharing: the notice is shown and nothing is sent.
        // The cast requires the activity to be a BaseActivity, otherwise it throws
        // ClassCastException.
        if (!TextUtils.isEmpty(ShareActionProvider.ShareActionType.FACEBOOK.getNotice())) {
            ((BaseActivity)activity).showNotice(ShareActionProvider.ShareActionType.FACEBOOK.getNotice());
        } else {
            Intent checkLaunch = new Intent(Intent.ACTION_SEND);
            checkLaunch.setType("image/*");

            ResolveInfo ri = ShareUtils.findResolvingActivity(checkLaunch, shareInfo);
            if (ri == null) {
                ShareUtils.openMarket(activity, shareInfo);
            } else {
                ShareActionProvider.ShareHelper shareHelper = new ShareActionProvider.ShareHelper(activity);
                ShareActionProvider.ShareActionType.FACEBOOK.share(shareHelper, Collections.singletonList(shareInfo.uri));
            }
        }
    }

    /**
     * Here the probe intent is also the one launched. It carries the text and a sharable stream
     * Uri with read permission granted, and setPackage() restricts it to the matched app's
     * package.
     */
    private static void shareWithPackage(Activity activity, ShareInfo shareInfo) {
        Intent checkLaunch = new Intent(Intent.ACTION_SEND);
        checkLaunch.putExtra(Intent.EXTRA_TEXT, shareInfo.content);
        checkLaunch.putExtra(Intent.EXTRA_STREAM, UriHelper.toSharableUri(shareInfo.uri));
        checkLaunch.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        checkLaunch.setType("image/*");

        ResolveInfo ri = ShareUtils.findResolvingActivity(checkLaunch, shareInfo);
        if (ri != null) {
            checkLaunch.setPackage(ri.activityInfo.packageName);
            activity.startActivity(checkLaunch);
        } else {
            ShareUtils.openMarket(activity, shareInfo);
        }

    }

    @Nullable
    private static ResolveInfo findResolvingActivity(Intent checkLaunch, ShareInfo shareInfo) {

        PackageManager pm = AppContext.getContext().getPackageManager();

        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT. The first match
        // in list order wins, and matching is by prefix, so for a target package a.b both a.b and
        // a.b.c qualify.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(checkLaunch, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfoList) {
            if (ri.activityInfo.packageName.toLowerCase(Locale.US).startsWith(shareInfo.target.packageName)) {
                return ri;

            }

        }
        // Every caller treats null as no installed app and opens the market page.
        return null;
    }

    private static void openMarket(Activity activity, ShareInfo shareInfo) {
        // Any Throwable from opening the URL, not only a missing handler, ends in an error dialog
        // whose click listener just dismisses it.
        String marketUrl = "market://details?id=" + shareInfo.target.packageName;
        try {
            ActionUrlHelper.openActionUrl(marketUrl, activity, new Intent());
        } catch (Throwable tr) {
            ActionUrlHelper.showErrorDialog(activity, R.string.Message_Dialog_unsupported_deeplink, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Value object filled only through its Builder. ShareUtils reads its private fields directly,
     * which Java allows inside the enclosing class.
     */
    public static class ShareInfo {
        public static class Builder {
            private Target target;
            private String subject = "";
            private String content = "";
            /**
             * target has no default, while subject, content and uri start empty, so those three
             * are never null unless a setter passes null.
             */
            private Uri uri = new Uri.Builder().build();

            public Builder() {
            }

            public Builder setTarget(Target target) {
                this.target = target;
                return this;
            }

            public Builder setSubject(String subject) {
                this.subject = subject;
                return this;
            }

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setUri(Uri uri) {
                this.uri = uri;
                return this;
            }

            public ShareInfo build() {
                return new ShareInfo(this);
            }
        }

        private final Target target;
        private String subject = "";
        private String content = "";
        private final Uri uri;

        private ShareInfo(Builder builder) {
            target = builder.target;
            subject = builder.subject;
            content = builder.content;
            uri = builder.uri;
        }
    }
}
