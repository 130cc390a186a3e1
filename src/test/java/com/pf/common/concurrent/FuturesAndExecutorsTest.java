package com.pf.common.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.guava.ChainedFuture;
import com.pf.common.guava.CompletionCallback;
import com.pf.common.guava.FutureUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuturesAndExecutorsTest {
    @Test
    public void chainedFutureDeliversOnTheMainThread() throws Exception {
        final List<String> calls = new ArrayList<>();
        final SchedulerExecutors.HandlerSchedulerExecutor worker = SchedulerExecutors.create("worker");
        SettableFuture<Integer> source = SettableFuture.create();
        ChainedFuture.from(source)
                .transform(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer n) {
                        return "n=" + n + " on " + Thread.currentThread().getName();
                    }
                })
                .addCallback(new CompletionCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        calls.add(result + ", told on main " + (Looper.myLooper() == Looper.getMainLooper()));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        calls.add("failure");
                    }

                    @Override
                    public void onComplete() {
                        calls.add("complete");
                    }
                });
        final CountDownLatch done = new CountDownLatch(1);
        worker.getHandler().post(() -> {
            source.set(7);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[n=7 on worker, told on main true, complete]", calls.toString());
    }

    @Test
    public void failuresAndSchedules() throws Exception {
        String recovered = ChainedFuture.from(Futures.<String>immediateFailedFuture(new IOException("offline")))
                .catching(IOException.class, new Function<IOException, String>() {
                    @Override
                    public String apply(IOException e) {
                        return "cached";
                    }
                }).get();
        assertEquals("cached", recovered);
        try {
            FutureUtils.getUnchecked(Futures.immediateFailedFuture(new IllegalStateException("boom")));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage()); // the cause, not ExecutionException
        }

        ScheduledFuture<String> later = HandlerExecutor.getMain().schedule(() -> "ran", 100, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(99, TimeUnit.MILLISECONDS);
        assertFalse(later.isDone());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals("ran", later.get());
    }

    @Test
    public void threadFactoryBuilderNamesThreads() {
        ThreadFactory named = new ThreadFactoryBuilder().setName("pool-").build();
        assertEquals("pool-0", named.newThread(() -> { }).getName());
        assertEquals("pool-1", named.newThread(() -> { }).getName());
        // No name given: threads get default names instead of failing.
        assertTrue(new ThreadFactoryBuilder().setPriority(10).build().newThread(() -> { }).getName().startsWith("pool-"));
    }
}
