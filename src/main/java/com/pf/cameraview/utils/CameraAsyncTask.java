package com.pf.cameraview.utils;

import android.os.Handler;
import android.os.Looper;

import com.pf.common.concurrent.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Camera work off the main thread: doInBackground runs on the camera task thread, one task after
 * another, and its result or error comes back on the main thread.
 */
public abstract class CameraAsyncTask {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(NamedThreadFactory.withName("CameraAsyncTask"));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract Object doInBackground(Object[] params) throws Throwable;

    protected abstract void onSuccess(Object result);

    protected abstract void onError(Throwable throwable);

    public void execute(final Object... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = doInBackground(params);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(result);
                        }
                    });
                } catch (final Throwable t) {
                    MAIN.post(new Runnable() {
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
