/*
 * Runtime error that wraps a response status and the exception behind a failed request, with the
 * exception also set as its cause.
 */
package app.daltarex.model.network.downloader.task;

import ycl.livecore.model.network.NetworkManager;

public class ResponseError extends RuntimeException {
    private final NetworkManager.ResponseStatus mStatus;
    private final Exception mException;

    public ResponseError(final NetworkManager.ResponseStatus status, final Exception exception) {
        super("status: " + status, exception);
        mStatus = status;
        mException = exception;
    }

    @Override
    public String toString() {
        // A non-OK status wins, then the wrapped exception; a null status with an exception, as
        // TaskExecutor builds, prints just the exception.
        if (mStatus != null && mStatus != NetworkManager.ResponseStatus.OK) {
            return "mStatus is not OK: " + mStatus;
        } else if (mException != null) {
            return mException.toString();
        } else {
            return "Both mStatus and mException are null";
        }
    }
}
