package com.torletro.beautycircle.controller.live.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ycl.livecore.model.Live;
import ycl.livecore.utility.LivePreviewImageManager;

/**
 * Makes the preview of a live that runs in a list: its snapshots played as an animation
 * (LivePreviewImageManager), filling the container that it is put in.
 */
public final class LivePreviewFactory {
    private LivePreviewFactory() {
    }

    public static Fragment create(Live.GetLiveInfoResponse info, int containerId) {
        Fragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_LIVE_ID", info.liveId);
        fragment.setArguments(args);
        return fragment;
    }

    public static class PreviewFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView preview = new ImageView(inflater.getContext());
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LivePreviewImageManager.loadPreview(getArguments().getLong("ARG_LIVE_ID"), preview);
            return preview;
        }
    }
}
