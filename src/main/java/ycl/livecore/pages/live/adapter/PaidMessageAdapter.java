package ycl.livecore.pages.live.adapter;

import ycl.livecore.model.Live;

/**
 * The paid messages of a live (gifts and lines over the video).
 */
public class PaidMessageAdapter {

    /**
     * A tap on the sender of a paid message.
     */
    public interface OnViewerClickListener {
        void onViewerClick(Live.Viewer viewer);
    }
}
