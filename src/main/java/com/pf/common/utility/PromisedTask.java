package com.pf.common.utility;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One step of a chain of tasks, in the manner of AsyncTask: run() works on a background thread,
 * and onResult, onError and onCancelled are called on the main thread. then() hands this step's
 * result to the next step; an error or a cancel is handed on to every step that follows.
 */
public abstract class PromisedTask<Param, Progress, Result> {

    public static final Executor EXECUTOR = Executors.newCachedThreadPool(new NamedDaemonFactory());

    private final SettableFuture<Result> future = SettableFuture.create();
    private final List<PromisedTask<? super Result, ?, ?>> nextTasks = new ArrayList<>();

    protected abstract Result run(Param param) throws TaskError;

    /**
     * Main thread: the step has its result.
     */
    protected void onResult(Result result) {
    }

    protected void onError(TaskError error) {
        onError(error.errorCode);
    }

    protected void onError(int errorCode) {
        Log.debug("PromisedTask", getClass().getName() + " error " + errorCode);
    }

    protected void onCancelled(int code) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    protected void onProgress(int progress) {
    }

    public final PromisedTask<Param, Progress, Result> execute(Param param) {
        return executeOn(EXECUTOR, param);
    }

    public final PromisedTask<Param, Progress, Result> executeOn(Executor executor, final Param param) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(param);
            }
        });
        return this;
    }

    /**
     * The next step runs with this step's result as soon as it is there, at once when it already
     * is. The next step is returned, so that steps chain.
     */
    public final <R> PromisedTask<?, ?, R> then(PromisedTask<? super Result, ?, R> next) {
        synchronized (nextTasks) {
            if (!future.isDone()) {
                nextTasks.add(next);
                return next;
            }
        }
        handOn(next);
        return next;
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    protected final void reportError(int errorCode) {
        fail(new TaskError().setCode(errorCode));
    }

    /**
     * Ends this step and the steps after it with an error; a step that has already ended keeps its
     * outcome.
     */
    protected final void fail(final TaskError error) {
        if (future.setException(error)) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    onError(error);
                }
            });
            handOnAll();
        }
    }

    public final void cancel(final int code) {
        cancelCode = code;
        if (future.cancel(false)) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    onCancelled(code);
                }
            });
            handOnAll();
        }
    }

    private volatile int cancelCode;

    private void perform(Param param) {
        if (future.isDone()) {
            return;
        }
        final Result result;
        try {
            result = run(param);
        } catch (TaskError e) {
            fail(e);
            return;
        } catch (Throwable t) {
            Log.error("PromisedTask", getClass().getName(), t);
            fail(new TaskError().setError(t));
            return;
        }
        if (future.set(result)) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            });
            handOnAll();
        }
    }

    private void handOnAll() {
        List<PromisedTask<? super Result, ?, ?>> tasks;
        synchronized (nextTasks) {
            tasks = new ArrayList<>(nextTasks);
            nextTasks.clear();
        }
        for (PromisedTask<? super Result, ?, ?> next : tasks) {
            handOn(next);
        }
    }

    private <P> void handOn(PromisedTask<P, ?, ?> next) {
        if (future.isCancelled()) {
            next.cancel(cancelCode);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            P result = (P) future.get();
            next.execute(result);
        } catch (ExecutionException e) {
            next.fail((TaskError) e.getCause());
        } catch (InterruptedException e) {
            next.fail(new TaskError().setError(e));
        }
    }

    public static class TaskError extends Exception {
        public int errorCode;
        private String message;

        public TaskError setCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public TaskError setError(Throwable error) {
            if (error != null) {
                initCause(error);
            }
            return this;
        }

        public TaskError withMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public String getMessage() {
            return message != null ? message : "error " + errorCode + (getCause() != null ? ": " + getCause() : "");
        }
    }

    /**
     * The last step of a chain: it receives the result of the step before it on the main thread.
     */
    public abstract static class TaskCallback<T> extends PromisedTask<T, Void, T> {
        @Override
        protected T run(T param) {
            return param;
        }

        @Override
        protected void onResult(T result) {
            onDone(result);
        }

        protected void onDone(T result) {
        }
    }

    private static class NamedDaemonFactory implements java.util.concurrent.ThreadFactory {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PromisedTask-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    }
}
