/*
 * Collects the settings for one multi-part download through chained setters, each returning the
 * same builder, and build() hands the whole builder to a MultiPartTaskManager. The executor comes
 * from the constructor; DownloadManager passes its single executor to every builder it creates.
 * The other fields start at the defaults written here and are package-private, so code in the
 * package can read them directly.
 */
package com.pf.common.downloader;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.collect.Preconditions;

import java.io.File;
import java.net.URI;

public final class MultiPartTaskBuilder {
    /**
     * uri and file stay null until setSource is called; build() does not require that call first.
     */
    URI uri;
    File file;
    /**
     * Defaults to 0, which setFileSize also accepts; only negative sizes are rejected.
     */
    int fileSize;
    Object tag;
    Priority priority = Priority.FOREGROUND;
    /**
     * No setter in this builder changes partSize, so it keeps this value unless package code
     * assigns the field directly.
     */
    long partSize = 262144L;
    /**
     * Stays null unless setPartStartListener is called.
     */
    SettableFuture<Void> partStartListener;
    int retryCount = 2;
    final TaskExecutor executor;
    /**
     * Taken from DownloadManager, or from setPartCount, and validated again here, because the
     * constructor is reachable from anywhere in the package.
     */
    int partCount;

    /**
     * Package-private, so outside code gets builders only through
     * DownloadManager.newTaskBuilder().
     */
    MultiPartTaskBuilder(
        @NonNull final TaskExecutor executor,
        @IntRange(from = 1, to = Integer.MAX_VALUE) final int partCount) {
        if (partCount < 1) {
            throw new IllegalArgumentException("partCount=" + partCount + " < 1");
        }
        this.executor = executor;
        this.partCount = partCount;
    }

    /**
     * The most parts, and so threads, that one download is split into; at least 1.
     */
    public MultiPartTaskBuilder setPartCount(@IntRange(from = 1, to = Integer.MAX_VALUE) final int partCount) {
        if (partCount < 1) {
            throw new IllegalArgumentException("partCount=" + partCount + " < 1");
        }
        this.partCount = partCount;
        return this;
    }

    public MultiPartTaskBuilder setSource(
        @NonNull final URI uri,
        @NonNull final File file) {
        this.uri = uri;
        this.file = file;
        return this;
    }

    public MultiPartTaskBuilder setFileSize(@IntRange(from = 0, to = Integer.MAX_VALUE) final int fileSize) {
        if (fileSize < 0) {
            throw new IllegalArgumentException("fileSize=" + fileSize + " < 0");
        }
        this.fileSize = fileSize;
        return this;
    }

    /**
     * Unlike priority and the listener, a null tag is accepted and stored.
     */
    public MultiPartTaskBuilder setTag(@Nullable final Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * A null priority is refused, so the FOREGROUND default can only be replaced by a real value.
     */
    public MultiPartTaskBuilder setPriority(@NonNull final Priority priority) {
        this.priority = Preconditions.checkNotNull(priority, "priority == null");
        return this;
    }

    public MultiPartTaskBuilder setPartStartListener(@NonNull final SettableFuture<Void> partStartListener) {
        this.partStartListener = Preconditions.checkNotNull(partStartListener, "onPartStart == null");
        return this;
    }

    /**
     * How often a failed part is tried again. Stored as given, without any range check; the
     * default is 2.
     */
    public MultiPartTaskBuilder setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * Each call creates a new manager from the builder's current field values.
     */
    public MultiPartTaskManager build() {
        return new MultiPartTaskManager(this);
    }
}
