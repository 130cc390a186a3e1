/*
 * Gives the network package one lazily built multipart DownloadManager, created with 8 as its
 * first argument and threads named MultipartDownloader. It hands out task builders and takes out
 * or resubmits tasks by tag.
 */
package com.pf.common.network;

import android.support.annotation.NonNull;

import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.downloader.DownloadManager;
import com.pf.common.downloader.MultiPartTaskBuilder;

import java.util.Collection;

final class DownloadSupport {
    private static final class DownloaderHolder {
        /**
         * The holder class is initialised by the JVM on the first getDownloader call, so the
         * manager is built once and only when first needed.
         */
        static final DownloadManager DOWNLOADER = new DownloadManager(8, NamedThreadFactory.withName("MultipartDownloader"));
    }

    private static DownloadManager getDownloader() {
        return DownloaderHolder.DOWNLOADER;
    }

    @NonNull
    static MultiPartTaskBuilder getScheduler() {
        return getDownloader().newTaskBuilder();
    }

    static Collection<Runnable> takePausedTasks(final @NonNull Object tag) {
        // The collection returned here is what MultiPartDownloadTask keeps at a pause and later
        // passes to resumeTasks.
        return getDownloader().cancelKey(tag);
    }

    static void resumeTasks(final @NonNull Collection<Runnable> canceledTasks) {
        getDownloader().resubmit(canceledTasks);
    }
}
