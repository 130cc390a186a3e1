// Stand-in for the Facebook SDK's login button (Facebook sign-in is not linked). A click asks for
// a login through startActivityForResult with the action "com.facebook.login.LOGIN" and the asked
// permissions; the result comes back through the CallbackManager the button is registered with:
// RESULT_OK with "access_token", "permissions" and "expires" (epoch ms) is a login, RESULT_OK with
// "error" an error, anything else a cancel. With no app to log in, the login fails at once.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;

public class LoginButton extends Button {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    private String[] permissions = new String[0];
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setPublishPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                            Arrays.asList(data.getStringArrayExtra("permissions")),
                            new Date(data.getLongExtra("expires", Long.MAX_VALUE)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    private void logIn() {
        try {
            ((Activity) getContext()).startActivityForResult(
                    new Intent(ACTION_LOGIN).putExtra("permissions", permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Facebook login is not available"));
            }
        }
    }
}
