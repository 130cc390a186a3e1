package com.torletro.beautycircle.utility;

import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.model.network.NetworkUser;

/**
 * Following users as the signed-in user.
 */
public final class FollowHelper {
    private FollowHelper() {
    }

    /**
     * The flag is not used.
     */
    public static PromisedTask<?, ?, Void> follow(String token, long userId, boolean notify) {
        return NetworkUser.follow(token, userId);
    }
}
