/*
 * Downloads a resource with an HTTP GET into a local file and completes the task's future with
 * that file. execute runs the whole transfer on the calling thread: it marks the task running,
 * opens the connection, rejects 4xx and 5xx responses, and streams the body to disk while
 * publishing fractional progress. Before the result is set, it invalidates queued progress
 * messages. Cancellation of the future is polled between blocking steps and before each buffer
 * read, and a thrown exception deletes the file and fails the future.
 */
package app.daltarex.model.network.downloader.task;

import android.support.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.CancellationException;

import app.daltarex.model.network.downloader.DownloadingState;

public class DownloadTask extends ProgressTask<File> {
    private final URI uri;
    private final File file;
    private final int connectTimeout;
    private final int readTimeout;

    /**
     * Uses 30-second connect and read timeouts.
     */
    public DownloadTask(@NonNull final URI url, @NonNull final File file) {
        super();
        this.uri = url;
        this.file = file;
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
    }

    /**
     * Timeouts are in milliseconds as passed to HttpURLConnection, where zero means waiting
     * without limit.
     */
    public DownloadTask(@NonNull final URI url, @NonNull final File file,
                        final int connectTimeout, final int readTimeout) {
        super();
        this.uri = url;
        this.file = file;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public void execute() {
        HttpURLConnection conn = null;
        int fileLength = 0;
        int totalBytesRead = 0;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        setState(new DownloadingState(DownloadingState.State.Running, DownloadingState.INITIAL_PROGRESS));
        try {
            final String requestUrl = uri.toString();
            if (requestUrl == null) {
                future.setException(new RuntimeException("Bad request url."));
                return;
            }

            conn  = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Cancellation is checked after each step that may block, so a cancelled task does no
            // further network work.
            if (future.isCancelled()) {
                future.setException(new CancellationException());
                return;
            }

            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            final int responseCode = conn.getResponseCode();
            if (future.isCancelled()) {
                future.setException(new CancellationException());
                return;
            }

            // Fails the future with code and message, for example "404 Not Found"; any other code
            // goes on to read the body.
            if (responseCode >= 400 && responseCode < 600) {
                future.setException(new RuntimeException(responseCode + " " + conn.getResponseMessage()));
                return;
            }

            // Download the response body to the file
            is = conn.getInputStream();
            // getContentLength returns -1 when the server does not state a length.
            fileLength = conn.getContentLength();
            // The buffer is a hundredth of the length, clamped to 512 to 4096 bytes: 100000 gives
            // 1000, 1000000 gives 4096, and an unknown length of -1 gives 0 and so 512.
            final byte[] buffer = new byte[Math.max(Math.min(4096, fileLength / 100), 512)];
            int read;

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            while (!future.isCancelled() && (read = is.read(buffer)) >= 0) {
                bos.write(buffer, 0, read);
                totalBytesRead += read;
                // Progress is published only when the length is known, as a fraction such as 2048
                // of 8192 giving 0.25.
                if (fileLength > 0) {
                    publishProgress(1f * totalBytesRead / fileLength);
                }
            }
            if (future.isCancelled()) {
                future.setException(new CancellationException());
                return;
            }
            bos.flush();

            // Invalidates progress messages still queued on the main thread, so no listener sees
            // progress after the result is set.
            cancelPendingUpdates();
            future.set(file);

        } catch (final Exception ex) {
            // Removes the partially written file before the failure is reported.
            file.delete();
            future.setException(ex);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (final IOException ignored) {
            }

            if (conn != null) {
                conn.disconnect();
            }
            if (future.isCancelled()) {
                future.setException(new CancellationException());
            }
        }
    }
}
