package com.torletro.beautycircle.utility;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.model.network.NetworkCredit;

import ycl.livecore.model.network.NetworkManager;

/**
 * Whether the server runs the point (coin) system: it answers the point system's check with the
 * coins that a user starts with.
 */
public final class PointHelper {
    private PointHelper() {
    }

    public static ListenableFuture<Boolean> isPointSystemAvailable() {
        final SettableFuture<Boolean> future = SettableFuture.create();
        NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask.TaskCallback<NetworkManager>() {
            @Override
            protected void onDone(NetworkManager manager) {
                NetworkCredit.getPointSystem().then(new PromisedTask.TaskCallback<NetworkCredit.PointSystem>() {
                    @Override
                    protected void onDone(NetworkCredit.PointSystem pointSystem) {
                        future.set(pointSystem != null && pointSystem.credit != null);
                    }

                    @Override
                    protected void onError(int errorCode) {
                        future.set(false);
                    }
                });
            }

            @Override
            protected void onError(int errorCode) {
                future.set(false);
            }
        });
        return future;
    }
}
