package com.renvivel.model.network.account;

import android.net.Uri;

import com.renvivel.model.Model;

/**
 * A user as the server describes one.
 */
public class UserInfo extends Model {
    public long id;
    public String displayName;
    public Uri avatarUrl;
    public Boolean isFollowing;
    public CreditInfo credit;

    public static class CreditInfo extends Model {
        public Long credit;
        public Long timeLimitCoin;
    }

    public boolean isFollowing() {
        return Boolean.TRUE.equals(isFollowing);
    }
}
