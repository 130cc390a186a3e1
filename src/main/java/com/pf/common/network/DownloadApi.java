/*
 * Starts a file download on a NetworkTaskManager. When an output directory is set, it treats the
 * downloaded file as a zip: the zip is unpacked into a tmp folder beside it, the entries are moved
 * into the output directory, and the tmp folder is removed. DownloadRequestBuilder collects the
 * request, and its start builds a FileDownload. The FileDownload submits a MultiPartDownloadTask,
 * chains the unpack and move steps onto the task's future, and feeds the outcome into the
 * DownloadUnit result future that observers wait on. Task progress flows through a listener into
 * notifyProgress, and a builder with shared set also registers the unit in DownloadUnitHolder
 * under its key.
 */
package com.pf.common.network;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.collect.Preconditions;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.guava.ChainedFuture;
import com.pf.common.utility.FileUtility;

import java.io.File;
import java.net.URI;

public final class DownloadApi {
    /**
     * Download unit for one request. Its unit file is the output directory when one is set and the
     * download target otherwise, so finished events name the directory that holds the unpacked
     * content.
     */
    private static final class FileDownload extends DownloadUnit {
        private final DownloadRequestBuilder builder;
        /**
         * Written in submitDownload and read by getProgress from other threads, hence volatile.
         * While it is still null, progress reads 0.
         */
        private volatile MultiPartDownloadTask task;
        private final URI uri;
        /**
         * Temporary unzip folder, set by the first transform and deleted by cleanup on success or
         * failure. It stays null when there is no output directory, so cleanup then deletes
         * nothing.
         */
        private File outputFile;

        private FileDownload(final @NonNull DownloadRequestBuilder builder) {
            super(builder.key, null == builder.outputDir ? builder.file : builder.outputDir);

            this.builder = builder;
            // A request without a URI fails here with IllegalArgumentException, before anything is
            // submitted.
            this.uri = validateUri(builder);
        }

        private static URI validateUri(final DownloadRequestBuilder builder) {
            if (builder.uri == null) {
                throw new IllegalArgumentException("uri can't be null");
            }
            return builder.uri;
        }

        public void start(final @NonNull NetworkTaskManager manager) {
            final ListenableFuture<File> downloadApiFuture = submitDownload(manager);
            // The result future completes only after both transforms have run, so observers get
            // the final directory and never the raw zip. A failure in the task or in either step
            // fails it.
            getResultFuture().setFuture(ChainedFuture.from(downloadApiFuture).transform(new com.google.common.base.Function<File, File>() {
                @Override
                public File apply(final File file) {
                    // Without an output directory the downloaded file is the result unchanged, and
                    // a null file is passed through as well.
                    if (null == builder.outputDir || null == file) {
                        return file;
                    }

                    //一時ディレクトリに Zip を展開し, その後 outputDir に移し替える
                    outputFile = new File(file.getParent() + "/tmp/" + builder.key);
                    UnzipHelper.unzip(file, outputFile);
                    // The zip is removed once unpacked, so only the tmp copy remains.
                    FileUtility.delete(file);
                    return outputFile;
                }
            }).transform(new com.google.common.base.Function<File, File>() {
                @Override
                public File apply(final File inputDir) {
                    if (null == builder.outputDir || null == inputDir) {
                        return inputDir;
                    }

                    //指定されたディレクトリにファイルを書き出す
                    if (!builder.outputDir.exists()) {
                        builder.outputDir.mkdirs();
                    }

                    // Only top-level entries are moved, and each rename carries its whole subtree
                    // with it.
                    for(final File file : inputDir.listFiles()) {
                        final File output = new File(builder.outputDir.getPath() + "/" + file.getName());
                        // An existing entry of the same name is removed first, so the rename has
                        // nothing in its way and the new content replaces the old.
                        if (output.exists()) {
                            FileUtility.delete(output);
                        }
                        if (!file.renameTo(output)) {
                            // A failed rename fails the chain and ends in onFailure below.
                            throw new RuntimeException("rename failed");
                        }
                    }
                    // The tmp folder, now emptied, is removed later by cleanup.
                    return builder.outputDir;
                }
            }).addCallback(new FutureCallback() {
                @Override
                public void onSuccess(final Object result) {
                    onFile((File) result);
                }

                @SuppressWarnings("unused")
                public void onFile(final File file) {
                    cleanup();
                }

                @Override
                public void onFailure(@NonNull final Throwable throwable) {
                    // The download target is deleted whichever step failed, along with any tmp
                    // folder.
                    FileUtility.delete(builder.file);
                    cleanup();
                }

                //一時ディレクトリは最後にまとめて消す
                private void cleanup() {
                    if (null != outputFile) {
                        FileUtility.delete(outputFile);
                    }
                }
            }));
        }

        @Override
        public double getProgress() {
            return task != null ? task.getProgress() : 0D;
        }

        private ListenableFuture<File> submitDownload(final NetworkTaskManager manager) {
            // Copies the request settings onto the task; the URI was already checked in the
            // constructor.
            final MultiPartDownloadTask.MultiPartDownloadBuilder downloadBuilder = new MultiPartDownloadTask.MultiPartDownloadBuilder(uri, builder.file)
                    .setPriority(builder.priority)
                    .setThreads(builder.threads)
                    .setKey(builder.key)
                    .setCallback(builder.callback);
            // Integer.MAX_VALUE is the unset default, so the task builder only sees a limit the
            // request chose.
            if (builder.speedLimit != Integer.MAX_VALUE) {
                downloadBuilder.setSpeedLimit(builder.speedLimit);
            }
            task = downloadBuilder.build();
            // Relays the task's progress to this unit's listeners. The task stops reporting once
            // its own future is done or cancelled.
            task.addProgressListener(new ProgressListener() {
                @Override
                public void onProgress(final @FloatRange(from = 0.0, to = 1.0) double progress) {
                    notifyProgress(progress);
                }
            });

            // Returns the task's own future, which the unpack and move steps are chained onto.
            return manager.submit(task);
        }
    }

    /**
     * Collects one request. Unset fields keep the defaults: no speed limit, NORMAL priority,
     * NULL_KEY and DownloadCallback.NONE.
     */
    public static final class DownloadRequestBuilder {
        private URI uri;
        private File file;
        private File outputDir;
        private int speedLimit = Integer.MAX_VALUE;
        private int threads;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private MultiPartDownloadTask.Key key = DownloadKey.NULL_KEY;
        private DownloadCallback callback = DownloadCallback.NONE;
        private boolean shared;

        public DownloadRequestBuilder setUri(final @NonNull URI uri) {
            this.uri = Preconditions.checkNotNull(uri);
            return this;
        }

        public DownloadRequestBuilder setFile(final @NonNull File file) {
            this.file = Preconditions.checkNotNull(file);
            return this;
        }

        /**
         * 優先度
         *
         * @param priority 優先度
         * @return このオブジェクト
         * @see NetworkTaskManager.TaskPriority
         */
        public DownloadRequestBuilder setPriority(final @NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions.checkNotNull(priority, "priority can't be null");
            return this;
        }

        /**
         * Each call builds and starts a new FileDownload, so calling it twice downloads twice.
         */
        public Download start(final @NonNull NetworkTaskManager manager) {
            final FileDownload download = new FileDownload(this);
            download.start(manager);
            if (shared) {
                // Registration happens after the download has started. register throws
                // IllegalArgumentException for NULL_KEY, which is the default key.
                DownloadUnitHolder.INSTANCE.register(key, download);
            }
            return download;
        }
    }
}
