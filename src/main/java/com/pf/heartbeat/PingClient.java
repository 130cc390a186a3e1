package com.pf.heartbeat;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PingClient {
    /**
     * One service is built per timeout and keyed by its seconds, so these values are both the
     * attempt order and the SparseArray keys.
     */
    private static final List<Integer> retrySeconds = ImmutableList.a(3, 6, 21);
    private final SparseArray<PingService> services;

    interface PingService {
        @retrofit2.b.f(a = "init?os=Android")
        io.reactivex.n<retrofit2.l<String>> initRequest(@retrofit2.b.u Map<String, String> params);
    }

    private static final class InstanceHolder {
        final static PingClient INSTANCE = new PingClient();
    }

    /**
     * Each client gets the same value for both timeouts passed to its builder.
     */
    private PingClient() {
        services = new SparseArray<>();

        for (int seconds : retrySeconds) {
            okhttp3.w_2 client = createHttpClient(seconds);
            retrofit2.m retrofit = createRetrofit(client).a();
            PingService service = retrofit.a(PingService.class);

            services.put(seconds, service);
        }
    }

    private static retrofit2.m.a_2 createRetrofit(okhttp3.w_2 client) {
        return new retrofit2.m.a_2()
                .a(client)
                .a("https://mobile-api-01.heartbeat.example/api/")
                .a(retrofit2.adapter.rxjava2.g.a())
                .a(retrofit2.a.a.c.a());
    }

    private static okhttp3.w_2 createHttpClient(long timeoutSeconds) {
        return new okhttp3.w_2.a_2()
                .a(timeoutSeconds, TimeUnit.SECONDS)
                .b(timeoutSeconds, TimeUnit.SECONDS)
                .a();
    }

    public static io.reactivex.n<retrofit2.l<String>> fetchInit(@NonNull final Map<String, String> params) {
        // A fresh queue per call gives each fetch at most three attempts: 3 s, then 6 s, then 21
        // s. It is polled in the Callable so each new attempt takes the next timeout.
        final Queue<Integer> retryQueue = new ArrayDeque<>(retrySeconds);
        com.google.common.base.k.a(params, "data can't be null");

        return io.reactivex.n.a(new Callable<io.reactivex.r<retrofit2.l<String>>>() {
            @Override
            public io.reactivex.r<retrofit2.l<String>> call() throws Exception {
                Integer retryTime = retryQueue.poll();
                return InstanceHolder.INSTANCE.services
                        .get(retryTime)
                        .initRequest(params);
            }
        }).a(new io.reactivex.b.f<retrofit2.l<String>, retrofit2.l<String>>() {
            @Override
            public retrofit2.l<String> a(retrofit2.l<String> response) throws Exception {
                // Only a text equal to "success", ignoring case, passes. A null text is passed as
                // "" because the exception requires a non-null text. After the third failure the
                // queue is empty and the error reaches the subscriber.
                String text = response.d();
                if (!"success".equalsIgnoreCase(text)) {
                    throw new PfWorkManager.BadResponseTextException(text == null ? "" : text);
                }
                return response;
            }
        }).a(new io.reactivex.b.h<Throwable>() {
            @Override
            public boolean a(Throwable throwable) throws Exception {
                // Retry while another timeout is left in the queue
                return !retryQueue.isEmpty();
            }
        });
    }
}
