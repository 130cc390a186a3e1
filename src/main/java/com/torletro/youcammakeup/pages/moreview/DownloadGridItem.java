package com.torletro.youcammakeup.pages.moreview;

/**
 * An item of a download grid; DownloadItemInfo keeps its download state. The app names none of
 * the states.
 */
public final class DownloadGridItem {
    private DownloadGridItem() {
    }

    public enum DownloadState {
    }
}
