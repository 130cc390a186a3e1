/*
 * Base for a download whose outcome is a File. The subclass completes resultFuture and reports
 * progress through notifyProgress, and observers turn both into an RxJava Single. Each observe
 * call attaches its own progress listener and result-future callback, which feed a one-element
 * replay subject. Values below 1 come from the listener, the single value 1 comes only when the
 * result future succeeds, and a failure becomes an error. toResultStream shows every snapshot to
 * the optional consumer and ends the Single with a key/file pair on that 1.
 */
package com.pf.common.network;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.collect.Preconditions;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.DefaultFutureCallback;
import com.pf.common.guava.FutureUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.Collection;

/**
 * {@link File} をダウンロードするユニット.
 */
public abstract class DownloadUnit implements Download {
    /**
     * Completed by the subclass. Its completion alone ends every observer stream, with 1 on
     * success or with the error on failure.
     */
    private final SettableFuture<File> resultFuture = SettableFuture.create();
    /**
     * Copy-on-write, because listeners are added and removed from subscriber and callback threads
     * while notifyProgress may be iterating.
     */
    private final Collection<ProgressListener> progressListeners = Lists.newCopyOnWriteArrayList();
    private final MultiPartDownloadTask.Key key;
    private final File file;

    /**
     * {@link DownloadUnit} を作成する
     *
     * @param key ユニットを一意に示すキー.
     * @param file ダウンロードするファイルを一意に示す
     */
    public DownloadUnit(final @NonNull MultiPartDownloadTask.Key key, final @NonNull File file) {
        this.key = key;
        this.file = file;
    }

    public final MultiPartDownloadTask.Key getKey() {
        return this.key;
    }

    public final File getFile() {
        return this.file;
    }

    public final SettableFuture<File> getResultFuture() {
        return this.resultFuture;
    }

    /**
     * Only createProgressStream adds listeners. Each is removed when its stream finishes or is
     * disposed, or when the result future completes.
     */
    private void addProgressListener(final @NonNull ProgressListener listener) {
        this.progressListeners.add(Preconditions.checkNotNull(listener));
    }

    /**
     * Every attached listener receives each call, including the one createProgressStream makes
     * when a new observer subscribes.
     */
    protected void notifyProgress(final @FloatRange(from = 0D, to = 1D) double progress) {
        for (final ProgressListener listener : progressListeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    public io.reactivex.Single<KeyValuePair.KeyFilePair> observe() {
        // With both arguments null, progress goes to a no-op consumer and is not moved to another
        // scheduler.
        return observeWith(null, null);
    }

    /**
     * @param progressConsumer プログレスの発着先
     * @param scheduler プログレスの配送先
     * @return ダウンロード結果
     */
    public io.reactivex.Single<KeyValuePair.KeyFilePair> observeWith(@Nullable Consumer<KeyValuePair.KeyDoublePair> progressConsumer, @Nullable Scheduler scheduler) {
        // A null consumer is replaced so doOnNext always has a target.
        if (null == progressConsumer) {
             progressConsumer = new NoOpConsumer();
        }

        final Observable<ProgressEvent> progressStream = createProgressStream(this);
        return toResultStream(progressStream, progressConsumer, scheduler);
    }

    private static io.reactivex.Single<KeyValuePair.KeyFilePair> toResultStream(
            Observable<ProgressEvent> progressStream,
            Consumer<KeyValuePair.KeyDoublePair> progressConsumer,
            @Nullable Scheduler scheduler) {
        // Subscription happens on the io scheduler. Without a scheduler, values arrive on
        // whichever thread emits them: the task's worker or the future callback.
        progressStream = progressStream.subscribeOn(io.reactivex.schedulers.Schedulers.io());
        if (null != scheduler) {
            progressStream = progressStream.observeOn(scheduler);
        }
        // Each progress value is wrapped as a snapshot, shown to the consumer, and dropped unless
        // it equals 1. The first 1 becomes the Single's result, and an error from the subject
        // becomes the Single's error.
        return progressStream
                .map(new Function<DownloadUnit.ProgressEvent, KeyValuePair.KeyDoublePair>() {
                    @Override
                    public KeyValuePair.KeyDoublePair apply(final DownloadUnit.ProgressEvent progressEvent) throws Exception {
                        return new ProgressSnapshot(progressEvent);
                    }
                })
                .doOnNext(progressConsumer)
                .filter(new io.reactivex.functions.Predicate<KeyValuePair.KeyDoublePair>() {
                    @Override
                    public boolean test(final KeyValuePair.KeyDoublePair keyDoublePair) throws Exception {
                        // Exact comparison works because only the result-future callback emits
                        // exactly 1D. Example: the task reports 0.4, 0.9 and 1.0; the subject gets
                        // 0.4 and 0.9, and 1.0 arrives only after unpacking and moving have
                        // finished.
                        return keyDoublePair.getValue() == 1D;
                    }
                })
                .map(new Function<KeyValuePair.KeyDoublePair, KeyValuePair.KeyFilePair>() {
                    @Override
                    public KeyValuePair.KeyFilePair apply(final KeyValuePair.KeyDoublePair keyDoublePair) throws Exception {
                        // The cast holds because every item here was built as a ProgressSnapshot
                        // by the first map.
                        return new FinishedEvent(((ProgressSnapshot)keyDoublePair).source);
                    }
                }).firstOrError();
    }

    private static Observable<ProgressEvent> createProgressStream(final DownloadUnit unit) {
        // A one-element replay lets a late subscriber still see the latest value, such as the
        // final 1. Serialization is needed because the task thread and the future callback thread
        // both emit.
        final io.reactivex.subjects.Subject subject = ReplaySubject.createWithSize(1).toSerialized();
        final ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(final double progress) {
                // Values of 1 from the task are dropped, so the final 1 waits for the result
                // future, which completes after the unpack and move steps.
                if (progress < 1D) {
                    //100% 以外を通知
                    subject.onNext(new ProgressEvent(unit.getKey(), progress, unit.getFile()));
                }
            }
        };
        unit.addProgressListener(listener);
        FutureUtils.addCallbackOn(unit.getResultFuture(), new DefaultFutureCallback() {
            @Override
            public void onSuccess(final Object result) {
                onFile((File) result);
            }

            @SuppressWarnings("unused")
            public void onFile(final File file) {
                //100% を通知する
                unit.progressListeners.remove(listener);
                // With the listener already removed, no value below 1 can follow this final 1.
                subject.onNext(new ProgressEvent(unit.getKey(), 1D, unit.getFile()));
                subject.onComplete();
            }

            @Override
            public void onFailure(final Throwable error) {
                unit.progressListeners.remove(listener);
                subject.onError(error);
            }
        }, CallingThread.ANY);
        // Pushes the current progress so the subject has a starting value. This goes through
        // notifyProgress, so every other attached listener receives it again too.
        unit.notifyProgress(unit.getProgress());
        return subject.doFinally(new Action() {
            @Override
            public void run() throws Exception {
                unit.progressListeners.remove(listener);
            }
        });
    }

    private static final class NoOpConsumer implements Consumer<KeyValuePair.KeyDoublePair> {

        @Override
        public void accept(final KeyValuePair.KeyDoublePair keyDoublePair) throws Exception {

        }
    }

    /**
     * Carries the file alongside key and progress, so the final map can still build a
     * FinishedEvent.
     */
    private static final class ProgressEvent {
        private final MultiPartDownloadTask.Key key;
        private final double progress;
        private final File file;

        ProgressEvent(final MultiPartDownloadTask.Key key, final double progress, final File file) {
            this.key = key;
            this.progress = progress;
            this.file = file;
        }
    }

    /**
     * Keeps its source event, so the file survives the mapping to a KeyDoublePair.
     */
    private static final class ProgressSnapshot extends KeyValuePair.KeyDoublePair {
        private final ProgressEvent source;

        ProgressSnapshot(final ProgressEvent progressEvent) {
            super(progressEvent.key, progressEvent.progress);
            this.source = progressEvent;
        }
    }

    static final class FinishedEvent extends KeyValuePair.KeyFilePair {
        FinishedEvent(final ProgressEvent progressEvent) {
            super(progressEvent.key, progressEvent.file);
        }

        /**
         * Used by FinishedEventFunction, which has a unit but no progress event.
         */
        FinishedEvent(final MultiPartDownloadTask.Key key, final File file) {
            super(key, file);
        }
    }
}
