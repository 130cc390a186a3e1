package com.torletro.beautycircle.controller.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

import com.torletro.beautycircle.utility.AccountManager;

/**
 * The app's accounts in Android's account list: the signed-in user's account, named by the user's
 * id, whose auth token is the user's token.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adds the signed-in user's account; fails while nobody is signed in.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        if (AccountManager.getAccountToken() == null) {
            return error("not signed in");
        }
        Account account = new Account(String.valueOf(AccountManager.getUserId()), accountType);
        android.accounts.AccountManager.get(context).addAccountExplicitly(account, null, null);
        return result(account);
    }

    /**
     * The token of the signed-in user, for that user's account only.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        String token = AccountManager.getAccountToken();
        if (token == null || !account.name.equals(String.valueOf(AccountManager.getUserId()))) {
            return error("not signed in as " + account.name);
        }
        Bundle result = result(account);
        result.putString(android.accounts.AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(android.accounts.AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    private static Bundle result(Account account) {
        Bundle result = new Bundle();
        result.putString(android.accounts.AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    private static Bundle error(String message) {
        Bundle result = new Bundle();
        result.putInt(android.accounts.AccountManager.KEY_ERROR_CODE, android.accounts.AccountManager.ERROR_CODE_BAD_REQUEST);
        result.putString(android.accounts.AccountManager.KEY_ERROR_MESSAGE, message);
        return result;
    }
}
