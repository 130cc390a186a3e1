package com.torletro.beautycircle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pf.common.utility.Log;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.Post;

import signin.SignInScreen;

/**
 * Opens the beauty circle's screens. The user profile and the post detail are screens of the
 * beauty circle app outside this program, reached by its URL scheme (bc_scheme_ybc).
 */
public final class Intents {
    private Intents() {
    }

    /**
     * Starts an activity of this program: from(context).setTarget(X.class), extras on getIntent(),
     * then start().
     */
    public static final class ActivityStarter {
        private final Context context;
        private final Intent intent = new Intent();

        private ActivityStarter(Context context) {
            this.context = context;
        }

        public static ActivityStarter from(Context context) {
            return new ActivityStarter(context);
        }

        public ActivityStarter setTarget(Class<?> target) {
            intent.setClass(context, target);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }

        public void start() {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Opens the sign-in screen over this one.
     */
    public static void openSignIn(Activity activity) {
        activity.startActivity(new Intent(activity, SignInScreen.class)
                .putExtra(SignInScreen.EXTRA_TITLE, activity.getString(R.string.daltarex_error_not_logeed_in)));
    }

    /**
     * Opens an action URL of the apps (such as ybc://post/1), from the source and the live.
     */
    public static void openActionUrl(Activity activity, Uri uri, String source, String sourceType, boolean fromLive, boolean newTask, Long liveId) {
        openBcUrl(activity, uri);
    }

    /**
     * Opens a web page in the browser; the page type and the live are where it is opened from.
     */
    public static void openWebView(Activity activity, String url, int pageType, Long liveId, String title) {
        openBcUrl(activity, Uri.parse(url));
    }

    /**
     * Opens a makeup action (ymk://...) that returns to the sender intent's screen, this one when
     * the sender intent names none.
     */
    public static void openYmkAction(Activity activity, Uri uri, String source, String sourceType, Intent senderIntent, Long liveId) {
        if (senderIntent.getComponent() == null) {
            senderIntent.setComponent(activity.getComponentName());
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).putExtra("SENDER_INTENT", senderIntent));
        } catch (ActivityNotFoundException e) {
            Log.warn("Intents", "no screen for " + uri, e);
        }
    }

    public static void openUserProfile(Activity activity, long userId, MeTabItem.MeListMode mode) {
        openBcUrl(activity, new Uri.Builder().scheme(activity.getString(R.string.bc_scheme_ybc))
                .authority(activity.getString(R.string.bc_host_profile)).appendPath(String.valueOf(userId))
                .appendQueryParameter("mode", mode.name()).build());
    }

    public static void openPostDetail(Activity activity, Post post, Long commentId, String source) {
        Uri.Builder uri = new Uri.Builder().scheme(activity.getString(R.string.bc_scheme_ybc))
                .authority(activity.getString(R.string.bc_host_post)).appendPath(String.valueOf(post.postId))
                .appendQueryParameter("source", source);
        if (commentId != null) {
            uri.appendQueryParameter("commentId", String.valueOf(commentId));
        }
        openBcUrl(activity, uri.build());
    }

    /**
     * Opens the post, at its comments when asked (from the comment at the index, or the comment
     * with the id), with the text to put in the comment box, and the source that opened it.
     */
    public static void openPost(Activity activity, Long postId, boolean showComments, int commentIndex, Long commentId, String commentText, String source) {
        Uri.Builder uri = new Uri.Builder().scheme(activity.getString(R.string.bc_scheme_ybc))
                .authority(activity.getString(R.string.bc_host_post)).appendPath(String.valueOf(postId))
                .appendQueryParameter("source", source);
        if (showComments) {
            uri.appendQueryParameter("commentIndex", String.valueOf(commentIndex));
        }
        if (commentId != null) {
            uri.appendQueryParameter("commentId", String.valueOf(commentId));
        }
        if (commentText != null) {
            uri.appendQueryParameter("commentText", commentText);
        }
        openBcUrl(activity, uri.build());
    }

    /**
     * Opens the post screen for the post that the param describes, with the start options given
     * (null for none).
     */
    public static void startShareInActivity(Activity activity, Bundle options, ShareInActivity.ShareInParam param) {
        activity.startActivity(new Intent(activity, ShareInActivity.class)
                .putExtra(ShareInActivity.EXTRA_PARAM, param.toString()), options);
    }

    private static void openBcUrl(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.warn("Intents", "no screen for " + uri, e);
        }
    }
}
