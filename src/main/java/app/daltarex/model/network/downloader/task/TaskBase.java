/*
 * Base for tasks whose outcome is delivered through a Guava SettableFuture created for each
 * instance; subclasses implement execute and complete the future.
 */
package app.daltarex.model.network.downloader.task;

import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskBase<Result> {
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    protected final SettableFuture<Result> future;

    {
        future = SettableFuture.create();
    }

    public abstract void execute();

    /**
     * Fails the future with the error's cause, the exception given to ResponseError, not the
     * wrapper itself.
     */
    public void fail(final ResponseError error) {
        future.setException(error.getCause());
    }

    public final ListenableFuture<Result> getFuture() {
        return future;
    }

}
