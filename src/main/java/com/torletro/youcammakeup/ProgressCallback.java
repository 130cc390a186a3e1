/*
 * Declares begin, finish and abort notifications for the progress of an operation.
 */
package com.torletro.youcammakeup;

/**
 * Callbacks for progress notifications.
 */
@Deprecated
public interface ProgressCallback {
    @Deprecated
    void onBegin();

    @Deprecated
    void onFinish();

    @Deprecated
    void onAbort();
}
