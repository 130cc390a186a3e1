/*
 * Immutable pair of a current and a total count, which toString renders as "current/total", for
 * example "0/1".
 */
package app.daltarex.model.network.downloader;

public class DownloadProgress {
    private final long current;
    private final long total;

    public DownloadProgress(final long current, final long total) {
        this.current = current;
        this.total = total;
    }

    @Override
    public String toString() {
        return current + "/" + total;
    }
}
