package com.torletro.beautycircle.utility;

import android.app.Activity;

import com.renvivel.model.network.account.Account;
import com.torletro.beautycircle.R;
import com.renvivel.model.network.account.UserInfo;

import java.util.Locale;

import app.daltarex.DaltaRex;
import signin.SignInStandIn;

/**
 * The app's account and its settings. The signed-in account is the one that the live module holds
 * (DaltaRex); its token is null while nobody is signed in.
 */
public class AccountManager {

    public interface AccountCallback {
        void onAccountReady(String userId);

        void onCancel();

        void onError();
    }

    public interface AccountTokenCallback {
        void onSuccess(String accountToken);

        void onFailure();

        void onCancel();
    }

    /**
     * The locale of the app's content, as "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getAccountToken() {
        return DaltaRex.getAccount().getToken();
    }

    /**
     * Calls back with the signed-in account's token, asking to sign in first when nobody is.
     */
    public static void getAccountToken(Activity activity, final AccountTokenCallback callback) {
        promptSignIn(activity, activity.getString(R.string.bc_sign_in_to_post), new AccountCallback() {
            @Override
            public void onAccountReady(String userId) {
                callback.onSuccess(getAccountToken());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError() {
                callback.onFailure();
            }
        });
    }

    public static Long getUserId() {
        return DaltaRex.getAccount().getUserId();
    }

    /**
     * Calls back at once with the signed-in user; otherwise asks to sign in, under the title, and
     * calls back once signed in.
     */
    public static void promptSignIn(final Activity activity, String title, final AccountCallback callback) {
        if (getAccountToken() != null) {
            callback.onAccountReady(String.valueOf(DaltaRex.getAccount().getUserId()));
            return;
        }
        SignInStandIn.prompt(activity, title, new SignInStandIn.Listener() {
            @Override
            public void onSignedIn(String token, UserInfo user) {
                DaltaRex.setAccount(new Account(activity.getApplicationContext(), token, user));
                callback.onAccountReady(String.valueOf(user.id));
            }

            @Override
            public void onCancelled() {
                callback.onCancel();
            }
        });
    }
}
