/*
 * Callback that ProgressTask invokes on the main thread with each published progress value.
 */
package app.daltarex.model.network.downloader;

public interface ProgressListener {
    void onProgress(double progress);
}
