/*
 * Process-wide registry of shared downloads keyed by MultiPartDownloadTask.Key. register stores a
 * unit and hooks its result future so that the callback's onComplete drops the entry again.
 */
package com.pf.common.network;

import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.DefaultFutureCallback;
import com.pf.common.guava.FutureUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public enum DownloadUnitHolder {
    INSTANCE;

    /**
     * Guarded by the enum instance's monitor. A unit registered under an equal key replaces the
     * earlier entry.
     */
    private final Map<MultiPartDownloadTask.Key, Download> downloadUnits = new HashMap<>();

    public synchronized void register(final @NonNull MultiPartDownloadTask.Key key, final @NonNull DownloadUnit unit) {
        validateKey(key);
        Preconditions.checkNotNull(unit);
        downloadUnits.put(key, unit);
        FutureUtils.addCallbackOn(unit.getResultFuture(), new DefaultFutureCallback() {
            @Override
            public void onSuccess(final Object result) {
                onFile((File) result);
            }

            public void onFile(final File file) {}

            @Override
            public void onFailure(final Throwable throwable) {
            }

            @Override
            public void onComplete() {
                synchronized (DownloadUnitHolder.this) {
                    // Identity check, so an earlier unit finishing does not remove a later unit
                    // registered under the same key.
                    if (downloadUnits.get(key) == unit) {
                        unregister(key);
                    }
                }
            }
        }, CallingThread.ANY);
    }

    private synchronized void unregister(final MultiPartDownloadTask.Key key) {
        downloadUnits.remove(key);
    }

    private void validateKey(final MultiPartDownloadTask.Key key) {
        Preconditions.checkNotNull(key);
        // NULL_KEY is every builder's default and equals only itself, so all default units would
        // share one slot; it is rejected instead.
        if (key == DownloadKey.NULL_KEY) {
            throw new IllegalArgumentException("Don't use NULL key in holder");
        }
    }
}
