/*
 * Static helpers around live fragments from LiveFragmentFactory: two read state off a fragment's
 * view, and two build a banner fragment whose default and live-room actions are app-scheme URIs.
 */
package com.torletro.beautycircle.controller.livebanner;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torletro.beautycircle.AppResources;
import com.pf.common.AppContext;

import app.daltarex.DaltaRexResources;
import app.daltarex.pages.live.fragment.LiveFragmentFactory;

public final class LiveFragmentHelper {

    /**
     * True only when the cover view exists and is INVISIBLE; a GONE or visible cover, a missing
     * view or a null fragment all give false.
     */
    public static boolean isCoverHidden(Fragment fragment) {
        if (fragment != null && fragment.getView() != null) {
            View coverView = fragment.getView().findViewById(DaltaRexResources.id.live_preview_cover);
            return (coverView != null && coverView.getVisibility() == View.INVISIBLE);
        } else {
            return false;
        }
    }

    public static long getVideoFrameTag(Fragment fragment) {
        long videoFrameTag = 0L;
        if (fragment != null && fragment.getView() != null) {
            View videoFrame = fragment.getView();
            // Any failure, such as a missing video frame, a null tag or a tag that is not a Long,
            // is swallowed and leaves the result at 0.
            try {
                videoFrameTag = (long) videoFrame.findViewById(DaltaRexResources.id.video_frame).getTag();
            } catch (Throwable ignore) {
                // ignore
            }
        }
        return videoFrameTag;
    }

    public static Fragment createBannerFragment(@Nullable Uri uri, String endpageUrl, boolean errorBar) {
        // Defaults to the promotion banner container id and to non-adapter mode.
        return createBannerFragment(uri, endpageUrl, errorBar, AppResources.id.live_promotion_banner_fragment_container, false);
    }

    public static Fragment createBannerFragment(@Nullable Uri uri, String endpageUrl, boolean errorBar, int containerViewId, boolean adapterMode) {
        Uri uriEndpageUrl = null;
        // If parsing throws, the default action falls back to a URI built from the app scheme and
        // live schedule host string resources.
        try {
            uriEndpageUrl = Uri.parse(endpageUrl);
        } catch (Throwable ignore) {}
        if (uriEndpageUrl == null) {
            uriEndpageUrl = new Uri.Builder()
                    .scheme(AppContext.getContext().getString(AppResources.string.bc_appscheme))
                    .authority(AppContext.getContext().getString(AppResources.string.bc_host_live_schedule))
                    .build();
        }
        // errorBar is passed on as the disable-live flag and adapterMode as the live-card flag;
        // the live-room action is the app scheme with the live host.
        return LiveFragmentFactory.create(LiveFragmentFactory.AudienceType.BANNER).setRootId(containerViewId).setDefaultCover(uri).setActionDefault(uriEndpageUrl).setActionLiveRoom(
                new Uri.Builder()
                        .scheme(AppContext.getContext().getString(AppResources.string.bc_appscheme))
                        .authority(AppContext.getContext().getString(AppResources.string.bc_host_live))
                        .build()
        ).setDisableLive(errorBar).setLiveCard(adapterMode).build();
    }
}
