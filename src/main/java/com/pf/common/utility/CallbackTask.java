/*
 * Extends AsyncTask so that a subclass puts its work in compute and learns the outcome through
 * onSuccess, onError, onCancelled(Result) and onFinished, which by default forward to a Callback.
 * doInBackground catches any Throwable from compute and stores it. onPostExecute then takes
 * onSuccess or onError and ends with onFinished even if those throw. Without a callback, the
 * default EmptyCallback rethrows errors.
 */
package com.pf.common.utility;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public abstract class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
    {
    private static final Callback<?> NO_OP_CALLBACK = new EmptyCallback<Object>();

    /**
     * Written by doInBackground when compute fails; onPostExecute reads it to choose the error
     * path.
     */
    private Throwable error;
    private Callback<Result> callback;

    public CallbackTask()
        {
        // One shared no-op instance is cast to this task's type; it never touches the result, so
        // it serves every task.
        this.callback = (Callback<Result>) NO_OP_CALLBACK;
        }

    @Override
    protected final Result doInBackground(Params... params)
        {
        try
            {
            return compute(params);
            }
        catch (Throwable t)
            {
            error = t;
            // A null result with error set makes onPostExecute call onError rather than onSuccess.
            return null;
            }
        }

    protected abstract Result compute(Params... params) throws Throwable;

    @Override
    protected final void onPostExecute(Result result)
        {
        try
            {
            if (error == null)
                {
                onSuccess(result);
                }
            else
                {
                try
                    {
                    onError(error);
                    }
                catch (Throwable t)
                    {
                    // Anything thrown by onError, including the error that EmptyCallback rethrows,
                    // is rethrown through Exceptions.propagate after the finally block runs
                    // onFinished.
                    throw Exceptions.propagate(t);
                    }
                }
            }
        finally
            {
            // The finally block makes onFinished run whether onSuccess or onError returned or
            // threw.
            onFinished(result);
            }
        }

    @Override
    protected final void onCancelled()
        {
        // Cancellation is handled in onCancelled(Result).
        }

    protected void onSuccess(Result result)
        {
        callback.onSuccess(this, result);
        }

    protected void onError(Throwable t) throws Throwable
        {
        callback.onError(this, t);
        }

    @Override
    protected void onCancelled(Result result)
        {
        callback.onCancelled2(this, result);
        // A cancelled task does not reach onPostExecute, so onFinished is called here instead.
        onFinished(result);
        }

    protected void onFinished(Result result)
        {
        callback.onFinished(this, result);
        }

    public CallbackTask<Params, Progress, Result> executeWith(Callback<Result> callback, Params... params)
        {
        return executeWith(callback, AsyncTask.THREAD_POOL_EXECUTOR, params);
        }

    public CallbackTask<Params, Progress, Result> executeWith(Callback<Result> callback, Executor executor,
                                                              Params... params)
        {
        // A null callback keeps the current one, which is NO_OP_CALLBACK unless set earlier.
        if (callback != null)
            {
            this.callback = callback;
            }
        executeOnExecutor(executor, params);
        return this;
        }

    public static interface Callback<Result>
        {
        void onSuccess(CallbackTask<?, ?, Result> task, Result result);
        void onError(CallbackTask<?, ?, Result> task, Throwable t) throws Throwable;
        void onCancelled2(CallbackTask<?, ?, Result> task, Result result);
        void onFinished(CallbackTask<?, ?, Result> task, Result result);
        }

    public static class EmptyCallback<Result> implements Callback<Result>
        {
        @Override
        public void onSuccess(CallbackTask<?, ?, Result> task, Result result)
            {
            // Do nothing
            }

        @Override
        public void onError(CallbackTask<?, ?, Result> task, Throwable t) throws Throwable
            {
            // Rethrows, so with no callback set, a failure in compute surfaces as an exception
            // from onPostExecute.
            throw t;
            }

        @Override
        public void onCancelled2(CallbackTask<?, ?, Result> task, Result result)
            {
            // Do nothing
            }

        @Override
        public void onFinished(CallbackTask<?, ?, Result> task, Result result)
            {
            // Do nothing
            }
        }
    }
