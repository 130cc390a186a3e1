package com.renvivel.model.network.account;

import android.content.Context;

/**
 * The signed-in account as the live module sees it: the token of its requests and the user. The
 * token and the user are null while nobody is signed in.
 */
public class Account {
    private final Context context;
    private final String token;
    private final UserInfo userInfo;

    public Account(Context context, String token, UserInfo userInfo) {
        this.context = context;
        this.token = token;
        this.userInfo = userInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Long getUserId() {
        return userInfo != null ? userInfo.id : null;
    }
}
