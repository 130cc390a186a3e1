package com.torletro.beautycircle.utility;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.PromisedTask;

import java.util.List;

import ycl.livecore.model.network.Key;
import ycl.livecore.model.network.NetworkManager;

/**
 * What the server's init answer tells the launcher about the lives.
 */
public final class LiveInfoProvider {
    private LiveInfoProvider() {
    }

    /** The brands' banners of the init answer, or null when it has none. */
    public static ListenableFuture<List<Key.Init.Response.BrandBanner>> getBrandBanners() {
        final SettableFuture<List<Key.Init.Response.BrandBanner>> banners = SettableFuture.create();
        NetworkManager.begin(NetworkManager.DEFAULT).then(new InitCallback(banners) {
            @Override
            protected void onDone(NetworkManager manager) {
                Key.Init.Response.Misc misc = NetworkManager.initResponse.misc;
                banners.set(misc == null ? null : misc.brandList);
            }
        });
        return banners;
    }

    /** Whether the server offers the live schedule: its init answer names the live list call. */
    public static ListenableFuture<Boolean> isLiveScheduleEnabled() {
        final SettableFuture<Boolean> enabled = SettableFuture.create();
        NetworkManager.begin(NetworkManager.DEFAULT).then(new InitCallback(enabled) {
            @Override
            protected void onDone(NetworkManager manager) {
                Key.Init.Response.Live live = NetworkManager.initResponse.live;
                enabled.set(live != null && live.listLive != null);
            }
        });
        return enabled;
    }

    /** Fails the future when the init call fails. */
    private abstract static class InitCallback extends PromisedTask.TaskCallback<NetworkManager> {
        private final SettableFuture<?> future;

        InitCallback(SettableFuture<?> future) {
            this.future = future;
        }

        @Override
        protected void onError(PromisedTask.TaskError error) {
            future.setException(error);
        }

        @Override
        protected void onCancelled() {
            future.cancel(false);
        }
    }
}
