/*
 * Immutable key/value pair whose parts are checked non-null. It has a key/file form for finished
 * downloads and a key/fraction form for progress; their package-private constructors leave
 * creation to this package.
 */
package com.pf.common.network;

import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;

import java.io.File;

public class KeyValuePair<K, V> {
    final K key;
    final V value;

    KeyValuePair(final @NonNull K key, final @NonNull V value) {
        this.key = Preconditions.checkNotNull(key);
        this.value = Preconditions.checkNotNull(value);
    }

    public final V getValue() {
        return value;
    }

    public static class KeyFilePair extends KeyValuePair<MultiPartDownloadTask.Key, File> {
        KeyFilePair(final @NonNull MultiPartDownloadTask.Key key, final @NonNull File value) {
            super(key, value);
        }

        public File getFile() {
            return value;
        }
    }

    public static class KeyDoublePair extends KeyValuePair<MultiPartDownloadTask.Key, Double> {
        /**
         * The value is a boxed Double, and DownloadUnit's comparison with 1D unboxes it.
         */
        KeyDoublePair(final @NonNull MultiPartDownloadTask.Key key, final @NonNull Double value) {
            super(key, value);
        }
    }
}
