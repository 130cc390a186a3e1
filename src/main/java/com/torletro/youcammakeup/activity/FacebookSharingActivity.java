/*
 * Posts shared content to a configured page through a dialog, once a Facebook login with publish
 * permission is in place. onCreate reads the content URI and MIME type from the intent, wires the
 * login button to the shared callback manager and calls ensureLoggedIn. If the current token lacks
 * the permission, ensureLoggedIn stores a pending share and clicks the login button, and
 * onLoginResult runs that share on success. The share step fetches the page's name with a Graph
 * request, then shows ShareToBrandDialog configured with page and post ids from preferences. Login
 * errors or cancellation, no network, and closing the dialog all finish the activity.
 */
package com.torletro.youcammakeup.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;

import com.torletro.youcammakeup.BaseActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper.ShareTargetPrefs;
import com.torletro.youcammakeup.widgetpool.dialogs.share.ShareDialogConfig;
import com.torletro.youcammakeup.widgetpool.dialogs.share.ShareToBrandDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.renvivel.beautycircle.R;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Set;

public class FacebookSharingActivity extends BaseActivity {
    private ShareToBrandDialog shareDialog;
    private LoginButton loginButton;

    private Uri contentUri;
    private String mimeType = "image/*";
    /**
     * True only between starting a login from ensureLoggedIn and its successful result, so
     * pendingAction never runs after a login this activity did not request.
     */
    private boolean awaitingLogin;
    private Runnable pendingAction;

    /**
     * Registered on the login button in onCreate; every outcome funnels into onLoginResult, where
     * a null result with a null error means the user cancelled.
     */
    private final FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginSuccess(loginResult);
        }

        public void handleLoginSuccess(LoginResult result) {
            onLoginResult(result, null);
        }

        @Override
        public void onCancel() {
            onLoginResult(null, null);
        }

        @Override
        public void onError(FacebookException error) {
            onLoginResult(null, error);
        }
    };

    /**
     * Closing the share dialog, whether by dismissal or cancel, ends the activity.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            FacebookSharingActivity.this.finish();
        }
    };

    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            FacebookSharingActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facebook_sharing);

        // Retrieve the incoming intent
        final Intent intent = getIntent();
        if (intent != null) {
            contentUri = intent.getParcelableExtra("contentUri");
            mimeType = intent.getStringExtra("mimeType");

            if (mimeType == null || mimeType.isEmpty()) {
                mimeType = "image/*";
            }
        }

        loginButton = (LoginButton) findViewById(R.id.register_facebook);
        loginButton.setSoundEffectsEnabled(false);
        // Login results reach loginCallback through ShareActionProvider's static callback manager.
        loginButton.registerCallback(ShareActionProvider.callbackManager, loginCallback);

        // The same permission goes to the button, so that a login requests it, and into the list
        // that hasPermissions checks against the token.
        final ArrayList<String> requiredPermissions = new ArrayList<>();
        loginButton.setPublishPermissions("publish_actions");
        requiredPermissions.add("publish_actions");

        shareDialog = new ShareToBrandDialog(this, R.layout.dialog_fb_share_to_brand);
        shareDialog.setOnDismissListener(dismissListener);
        shareDialog.setOnCancelListener(cancelListener);

        ensureLoggedIn(requiredPermissions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the last-paused record that onPause sets under the key facebookSharingActivity.
        Globals.getInstance().setLastPausedActivity((String) null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Globals.getInstance().setLastPausedActivity("facebookSharingActivity");
    }

    protected void onLoginResult(LoginResult result, FacebookException error) {
        if (result != null) {
            Log.debug("FacebookSharingActivity", "Fb opened");
            // A successful login that ensureLoggedIn did not start is only logged.
            if (awaitingLogin) {
                awaitingLogin = false;
                if (pendingAction != null) {
                    pendingAction.run();
                }
            }
        } else if (error != null) {
            Log.debug("FacebookSharingActivity", error.getMessage() != null ? error.getMessage() : "Unknown error");
            finish();
        } else {
            Log.debug("FacebookSharingActivity", "Fb Login Cancelled.");
            finish();
        }
    }

    private void ensureLoggedIn(ArrayList<String> requiredPermissions) {
        if (isNetworkConnected()) {
            // Without a valid token holding every required permission, the share is deferred; the
            // button click starts the login flow, and onLoginResult later runs pendingAction.
            if (!hasPermissions(requiredPermissions)) {
                awaitingLogin = true;
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        shareAfterLogin();
                    }
                };

                if (null != loginButton) {
                    loginButton.performClick();
                }
            } else {
                shareAfterLogin();
            }
        } else {
            showMessage(Globals.getInstance().getString(R.string.network_not_available));
            finish();
        }
    }

    private boolean hasPermissions(ArrayList<String> requiredPermissions) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null or expired token fails at once; with a null or empty list, a valid token is
        // enough.
        boolean hasPermissions = (accessToken != null && !accessToken.isExpired());

        if (hasPermissions && requiredPermissions != null && requiredPermissions.size() > 0) {
            Set<String> currentPermissions = accessToken.getPermissions();
            for (String p : requiredPermissions) {
                if (p != null && !p.isEmpty()) {
                    boolean hasPermission = false;

                    for (String cp : currentPermissions) {
                        if (cp != null && !cp.isEmpty() && cp.equals(p)) {
                            hasPermission = true;
                            break;
                        }
                    }

                    // If any of the required permission can't be found, just
                    // require login again.
                    if (!hasPermission) {
                        // Example: publish_actions is required but the token grants only
                        // public_profile, so the token is dropped and false is returned, making
                        // ensureLoggedIn start a fresh login.
                        AccessToken.setCurrentAccessToken(null);
                        return false;
                    }
                }
            }
        }

        return hasPermissions;
    }

    private void shareAfterLogin() {
        // Checked again because this also runs from pendingAction after login, not only straight
        // from ensureLoggedIn.
        if (isNetworkConnected()) {
            if (!shareDialog.isShowing() && "image/*".equals(mimeType)) {
                queryUserProfile(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        String userName = "";
                        // On a failed or null response (null when no page id is configured), the
                        // dialog still opens, with an empty name.
                        if (response != null && null == response.getError()) {
                            // This is the name field of the page node that queryUserProfile
                            // requested.
                            userName = response.getJSONObject().optString("name", "");
                        } else {
                            Log.error("FacebookSharingActivity", "queryUserProfile error = " + (response == null ? "response is null" : response.getError().getErrorMessage()));
                        }

                        FacebookSharingActivity.this.showShareDialog(userName);
                    }
                });
            }
        } else {
            showMessage(Globals.getInstance().getString(R.string.network_not_available));
            finish();
        }
    }

    private void showShareDialog(String userName) {
        ShareDialogConfig config = new ShareDialogConfig.Builder()
                .userName(userName)
                .contentUri(contentUri)
                .fullPostId(getDialogKey())
                .commentsPath(getDialogKey() + "/comments")
                .pageId(ShareTargetPrefs.getPageId())
                .postId(ShareTargetPrefs.getPostId())
                .build();
        shareDialog.setConfig(config);

        shareDialog.show();
        // Forces the soft keyboard visible as soon as the dialog shows.
        shareDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private static String getDialogKey() {
        // For example, page id 123 and post id 456 give 123_456, used as the full post id and,
        // with /comments appended, as the comments path.
        return ShareTargetPrefs.getPageId() + "_" + ShareTargetPrefs.getPostId();
    }

    private void requestGraphPath(String path, GraphRequest.Callback callback) {
        // Asynchronous GET with the current token and no parameters; the callback runs when the
        // response arrives.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                path,
                null,
                HttpMethod.GET,
                callback).executeAsync();
    }

    private void queryUserProfile(@NonNull GraphRequest.Callback callback) {
        // With no page id configured, the callback receives null at once and no request is sent,
        // so shareAfterLogin opens the dialog with an empty name.
        boolean hasNoPageId = TextUtils.isEmpty(ShareTargetPrefs.getPageId());

        if (hasNoPageId) {
            callback.onCompleted(null);
        } else {
            requestGraphPath(ShareTargetPrefs.getPageId(), callback);
        }
    }
}
