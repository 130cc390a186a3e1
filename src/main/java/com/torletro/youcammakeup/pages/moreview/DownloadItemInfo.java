/*
 * Mutable holder that pairs a grid position with a download id and that download's
 * DownloadGridItem state, using plain getters and setters that check no value.
 */
package com.torletro.youcammakeup.pages.moreview;

public class DownloadItemInfo {
    private int position;
    /**
     * Boxed, so it stays null until a download id is set.
     */
    private Long downloadId;
    private DownloadGridItem.DownloadState downloadState;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadGridItem.DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadGridItem.DownloadState downloadState) {
        this.downloadState = downloadState;
    }
}
