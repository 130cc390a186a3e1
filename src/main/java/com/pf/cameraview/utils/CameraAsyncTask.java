package com.pf.cameraview.utils;

import com.pf.common.AppContext;
import com.pf.common.concurrent.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Camera work off the main thread: doInBackground runs on the camera task thread, one task after
 * another, and its result or error comes back on the main thread.
 */
public abstract class CameraAsyncTask {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(NamedThreadFactory.withName("CameraAsyncTask"));

    protected abstract Object doInBackground(Object[] params) throws Throwable;

    protected abstract void onSuccess(Object result);

    protected abstract void onError(Throwable throwable);

    public void execute(final Object... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = doInBackground(params);
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(result);
                        }
                    });
                } catch (final Throwable t) {
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(t);
                        }
                    });
                }
            }
        });
    }
}
