/*
 * Wraps a LiveRecordingFilter in a small recording state machine. toggle() moves STOP to START,
 * START or RESUME to PAUSE, and PAUSE to RESUME, passing each change to the filter. finish() stops
 * and notifies the listener, while cancel() stops and leaves the status UNKNOWN. Settings from
 * setInfo() go to the filter on start, and the same filter is also exposed as the renderer's frame
 * callback.
 */
package com.torletro.youcammakeup.video;

import com.torletro.clgpuimage.GPUImageRenderer;

public final class RecordingCtrl {
    public static enum Status {
        START, PAUSE, RESUME, STOP, UNKNOWN;

        /**
         * PAUSE does not count as running, even though recording has not been stopped.
         */
        public boolean isRunning() {
            return this == START || this == RESUME;
        }

        public boolean isUnknown() {
            return this == UNKNOWN;
        }
    }

    public static interface RecordingListener {
        void onRecordingStarted();

        void onRecordingFinished();
    }

    private final LiveRecordingFilter filter = new LiveRecordingFilter();
    private Status status; // manage the states
    private LiveRecordingFilter.RecordingInfo filterInfo; // record setting
    private RecordingListener listener;

    /**
     * Starts as STOP, so the first toggle() starts recording. toggle() starts recording only from
     * STOP, so a cancelled controller ignores toggle() until finish() has set STOP.
     */
    public RecordingCtrl() {
        status = Status.STOP;
    }

    public void setRecordingListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void setInfo(LiveRecordingFilter.RecordingInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public int getWidth() {
        // -1 here, 0 never, and an empty label from getLabel() mean setInfo() has not supplied
        // settings or was given null.
        return filterInfo == null ? -1 : filterInfo.getWidth();
    }

    public int getHeight() {
        return filterInfo == null ? -1 : filterInfo.getHeight();
    }

    public String getLabel() {
        return filterInfo == null ? "" : filterInfo.getLabel();
    }

    public void reset() {
        // Changes only the status; the filter is not stopped here.
        status = Status.UNKNOWN;
    }

    public void toggle() {
        if (status == Status.STOP)
            startRecording();
        else if (status == Status.START || status == Status.RESUME)
            pauseRecording();
        else if (status == Status.PAUSE)
            resumeRecording();
    }

    /**
     * Only this path notifies the listener that recording ended; cancel() stops the filter without
     * notifying.
     */
    public void finish() {
        stopRecording();
        if (listener != null)
            listener.onRecordingFinished();
    }

    public void cancel() {
        stopRecording();
        reset();
    }

    private void startRecording() {
        // The status is set before the filter starts and the listener runs, so a listener that
        // calls getStatus() sees START.
        status = Status.START;
        filter.start(filterInfo);
        if (listener != null)
            listener.onRecordingStarted();
    }

    private void pauseRecording() {
        status = Status.PAUSE;
        filter.pause();
    }

    private void resumeRecording() {
        status = Status.RESUME;
        filter.resume();
    }

    private void stopRecording() {
        status = Status.STOP;
        filter.stop();
    }

    public Status getStatus() {
        return status;
    }

    public void prepare() {
        filter.prepare();
    }

    public boolean isReady() {
        return filter.isReady();
    }

    public LiveRecordingFilter getFilter() {
        return filter;
    }

    public void enableFilter() {
        filter.enable();
    }

    public void disableFilter() {
        filter.disable();
    }

    /**
     * Returns the same filter instance, typed as the renderer's frame callback, so frames
     * delivered to it reach the recorder.
     */
    public GPUImageRenderer.FrameCallback<? super GPUImageRenderer.FrameData> getFilterOutput() {
        return filter;
    }

    public void setFrameListener(LiveRecordingFilter.FrameListener frameListener) {
        filter.setFrameListener(frameListener);
    }

    public void setPreviewListener(LiveRecordingFilter.PreviewListener previewListener) {
        filter.setPreviewListener(previewListener);
    }
}
