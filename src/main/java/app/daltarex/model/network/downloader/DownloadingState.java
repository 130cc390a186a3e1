/*
 * Immutable snapshot pairing a download phase with its progress; tasks replace the whole object
 * rather than change it.
 */
package app.daltarex.model.network.downloader;

public class DownloadingState {

    public enum State {
        Waiting,
        Running,
        None
    }

    private static String TAG = "DownloadingState";

    private final State state;
    private final DownloadProgress progress;

    /**
     * Progress of 0 out of 1, used for tasks that are waiting or have just started running.
     */
    public static final DownloadProgress INITIAL_PROGRESS =
            new DownloadProgress(0, 1);

    public DownloadingState(final State state, final DownloadProgress progress) {
        this.state = state;
        this.progress = progress;
    }

}
