/*
 * Runs one multi-part download as a NetworkTask. The constructor builds a MultiPartTaskManager
 * through DownloadSupport, tagged with the task's own future, and run drives it through
 * downloadFile. downloadFile starts the manager, polls it every 100 ms to publish progress to
 * listeners, and returns the downloaded file once the manager's future is done. On a pause, the
 * loop unwinds and the manager's parts are taken out of the downloader by that tag and kept in
 * pausedTasks. When the executor runs the task again, those parts are resubmitted instead of
 * starting over. DownloadCallback is told of each stage: created, result, completed, aborted,
 * error and cleanup.
 */
package com.pf.common.network;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.collect.Preconditions;
import com.pf.common.downloader.MultiPartTaskBuilder;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.Priority;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Exceptions;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class MultiPartDownloadTask extends NetworkTask<File> {
    @Override
    protected File doWork() {
        return downloadFile();
    }

    /**
     * Written only by the worker in downloadFile and read by getProgress on other threads. It
     * keeps the last polled value, which is 1 after a successful run.
     */
    private volatile double progress;
    /**
     * Null until the first run starts the manager; a non-null value on a later run marks a resume
     * after a pause.
     */
    private volatile ListenableFuture<MultiPartTaskManager.DownloadResult> downloadFuture;
    /**
     * Guarded by this task's monitor. notifyListeners works on a copy, so listeners run outside
     * the lock and others may be added meanwhile.
     */
    private final List<ProgressListener> listeners = new ArrayList<>();
    private final MultiPartTaskManager taskManager;
    private final File file;
    private final DownloadCallback callback;
    private final Key key;
    /**
     * Parts taken out of the downloader at a pause, kept until the next run hands them back.
     */
    private volatile Collection<Runnable> pausedTasks;

    /**
     * キー
     * <P>
     * {@link MultiPartDownloadBuilder#setKey(MultiPartDownloadTask.Key)} でセットされるオブジェクト.
     * </P>
     * <P>
     * {@link #hashCode()}, {@link #equals(Object)} が適切に実装されている必要がある.
     * </P>
     * <P>
     * キーが {@link com.pf.common.network.DownloadKey#NULL_KEY} のユニットは {@link DownloadUnitHolder} に登録できない.
     * </P>
     *
     * @see com.pf.common.network.DownloadKey
     * @see DownloadUnitHolder
     */
    public static abstract class Key {

    }

    /**
     * super runs first, so the future returned by getFuture already exists when createTaskManager
     * uses it as the tag.
     */
    private MultiPartDownloadTask(final MultiPartDownloadBuilder builder) {
        super(builder.priority);
        this.file = builder.file;
        this.key = builder.key;
        this.taskManager = createTaskManager(builder);
        this.callback = builder.callback;
        // onCreated fires once per built task, before the task ever runs.
        this.callback.onCreated();
    }

    protected File downloadFile() {
        try {
            checkAborted();
            // The first run starts the manager. A rerun after a pause resubmits the parts taken
            // out then, keeping the progress already made.
            if (downloadFuture == null) {
                downloadFuture = taskManager.start();
            }
            else {
                DownloadSupport.resumeTasks(pausedTasks);
            }
            // Starting from the manager's own figure lets a manager that already reports exactly 1
            // skip the loop.
            this.progress = taskManager.getProgress();

            // Exact comparison: pollProgress returns exactly 1D once the manager's future is done.
            // If the manager's figure reaches 1 first, the get below waits for the future.
            while (this.progress != 1D) {
                //プログレスをリスナーに通知する
                this.progress = pollProgress();
                notifyListeners(this.progress);
                // A pause or cancel from another thread is noticed here, within about one 100 ms
                // poll.
                checkAborted();
            }

            // get rethrows a failed download as an ExecutionException, which the last catch
            // handles.
            final MultiPartTaskManager.DownloadResult result = downloadFuture.get();

            callback.onResult(result);
            File file = result.file;
            callback.onCompleted();

            return file;
        } catch (AbortByPausedException e) {
            // Paused: the parts tagged with this task's future leave the downloader and are kept
            // for the rerun. NetworkTask.run treats the rethrown AbortByPausedException as a
            // pause, not a failure.
            callback.onAborted();
            pausedTasks = DownloadSupport.takePausedTasks(getFuture());
            throw Exceptions.propagate(e);
        }
        catch(AbortByDoneException e) {
            // Cancelled: if the manager was ever started, its future is cancelled with
            // interruption.
            callback.onAborted();
            if (downloadFuture != null) {
                downloadFuture.cancel(true);
            }
            throw Exceptions.propagate(e);
        } catch (Throwable th) {
            //ダウンロード or チェック中にエラー
            final Throwable cause = th.getCause();
            // Example: a part fails and get throws an ExecutionException whose cause is a
            // DownloadErrorException. onErrorReport then gets its report before onError gets the
            // wrapper.
            if(cause instanceof MultiPartTaskManager.DownloadErrorException){
                MultiPartTaskManager.DownloadErrorException exception = (MultiPartTaskManager.DownloadErrorException) cause;
                callback.onErrorReport(exception.report);
            }
            callback.onError(th);

            // Rethrown so that NetworkTask.run fails the task's future with it.
            throw Exceptions.propagate(th);
        }
    }

    @FloatRange(from = 0D, to = 1D)
    private double pollProgress() {
        double progress;
        try{
            // Waits at most 100 ms. Returning at all means the manager's future is done, so
            // progress is exactly 1.
            downloadFuture.get(100L, TimeUnit.MILLISECONDS);
            progress = 1D;
        } catch (final TimeoutException ignore) {
            progress = taskManager.getProgress();
        } catch (final Throwable th) {
            // Failure or cancellation of the manager's future leaves the loop here and reaches
            // downloadFile's last catch.
            throw Exceptions.propagate(th);
        }
        return progress;
    }

    private MultiPartTaskManager createTaskManager(final MultiPartDownloadBuilder builder) {
        // Parts are tagged with this task's future, the same object takePausedTasks receives at a
        // pause. They run at BACKGROUND priority in the downloader whatever the task's own
        // priority is.
        final MultiPartTaskBuilder taskBuilder = DownloadSupport.getScheduler()
                .setTag(getFuture())
                .setPriority(Priority.BACKGROUND)
                .setSource(builder.uri, builder.file);
        // The default of 0, and negative values, leave the task builder's own part count. The
        // downloader has no speed limit, so speedLimit goes nowhere.
        if (builder.threads > 0) {
            taskBuilder.setPartCount(builder.threads);
        }
        // Handed to the downloader as the part start listener. Once it succeeds, the callback
        // reports onAborted if the task was paused or cancelled by then, and calls onCleanup in
        // every case; a failed completion calls neither.
        final SettableFuture<Void> completion = SettableFuture.create();
        FutureUtils.addCallback(completion, new FutureCallback() {
            @Override
            public void onSuccess(final Object result) {
                onFinished((Void) result);
            }

            @SuppressWarnings("unused")
            public void onFinished(final Void result) {
                try {
                    checkAborted();
                } catch (final AbortByPausedException e) {
                    //途中で中止
                    callback.onAborted();
                } catch(final AbortByDoneException e) {
                    //キャンセル済み
                    callback.onAborted();
                } catch(final Throwable th) {
                    //その他はエラーとして扱う
                    throw Exceptions.propagate(th);
                } finally {
                    //後始末
                    callback.onCleanup();
                }
            }

            @Override
            public void onFailure(@NonNull final Throwable error) {
                return;
            }
        });
        taskBuilder.setPartStartListener(completion);
        return taskBuilder.build();
    }

    public double getProgress() {
        return this.progress;
    }

    public void addProgressListener(final ProgressListener listener) {
        synchronized (this) {
            this.listeners.add(listener);
        }
    }

    private List<ProgressListener> copyListeners(){
        synchronized (this) {
            return new ArrayList<>(this.listeners);
        }
    }

    private void notifyListeners(final double progress) {
        // The task's future is only set after doWork returns, so inside the polling loop these
        // checks mainly silence notifications after a cancel.
        if (getFuture().isCancelled()) {
            return;
        }
        if(getFuture().isDone()) {
            return;
        }
        for(final ProgressListener listener : copyListeners()) {
            listener.onProgress(progress);
        }
    }

    /**
     * {@link MultiPartDownloadTask} をビルドするための {@link MultiPartDownloadBuilder}.
     *
     */
    public static final class MultiPartDownloadBuilder {
        private final URI uri;
        private final File file;
        private int speedLimit = Integer.MAX_VALUE;
        private int threads;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private Key key = DownloadKey.NULL_KEY;
        private DownloadCallback callback = DownloadCallback.NONE;

        /**
         * {@link MultiPartDownloadBuilder} を生成する
         *
         * @param uri ダウンロード元の URI
         * @param file ダウンロードしたファイルを格納するための {@link File}
         */
        public MultiPartDownloadBuilder(final @NonNull URI uri, final @NonNull File file) {
            this.uri = Preconditions.checkNotNull(uri, "uri can't be null");
            this.file = Preconditions.checkNotNull(file, "file can't be null");
        }

        /**
         * スレッド個数の設定
         *
         * @param threads スレッド個数
         * @return このオブジェクト
         */
        public MultiPartDownloadBuilder setThreads(final int threads) {
            this.threads = threads;
            return this;
        }

        public MultiPartDownloadBuilder setSpeedLimit(final int speedLimit) {
            this.speedLimit = speedLimit;
            return this;
        }

        /**
         * 優先度
         *
         * @param priority 優先度
         * @return このオブジェクト
         * @see NetworkTaskManager.TaskPriority
         */
        public MultiPartDownloadBuilder setPriority(final @NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions.checkNotNull(priority, "priority can't be null");
            return this;
        }

        /**
         * このオブジェクトに対応する {@link Key} を設定する
         *
         * @param key {@link Key}
         * @return このオブジェクト
         */
        public MultiPartDownloadBuilder setKey(final @NonNull Key key) {
            this.key = Preconditions.checkNotNull(key, "key can't be null");
            return this;
        }

        /**
         * ダウンロードの経過状態を通知する {@link DownloadCallback} を設定する
         *
         * @param callback ダウンロードの状態変化を通知する {@link DownloadCallback}
         * @return このオブジェクト
         */
        public MultiPartDownloadBuilder setCallback(final DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 登録された情報に従ってダウンロードタスクを構築する
         *
         * @return ダウンロードタスク
         */
        public MultiPartDownloadTask build() {
            return new MultiPartDownloadTask(this);
        }
    }

}
