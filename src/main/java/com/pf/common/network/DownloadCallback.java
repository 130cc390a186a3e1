package com.pf.common.network;

import com.pf.common.downloader.MultiPartTaskManager;

/**
 * Tells of the stages of a MultiPartDownloadTask; each method does nothing unless overridden.
 */
public abstract class DownloadCallback {
    public static final DownloadCallback NONE = new DownloadCallback() {
    };

    /** The task has been built. */
    public void onCreated() {
    }

    /** The transfer has finished, with the report of its parts. */
    public void onResult(MultiPartTaskManager.DownloadResult result) {
    }

    /** The file is ready; called after onResult. */
    public void onCompleted() {
    }

    /** The task was paused or cancelled. */
    public void onAborted() {
    }

    /** The transfer failed, with the report of its parts; called before onError. */
    public void onErrorReport(MultiPartTaskManager.DownloadResult report) {
    }

    public void onError(Throwable error) {
    }

    /** The first part has started; called after onAborted when the task was stopped by then. */
    public void onCleanup() {
    }
}
