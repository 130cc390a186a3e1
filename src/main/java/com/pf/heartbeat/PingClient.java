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
    private static final List<Integer> retrySeconds = ImmutableList.of(3, 6, 21);
    private final SparseArray<PingService> services;

    interface PingService {
        @retrofit2.http.GET("init?os=Android")
        io.reactivex.Observable<retrofit2.Response<String>> initRequest(@retrofit2.http.QueryMap Map<String, String> params);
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
            okhttp3.OkHttpClient client = createHttpClient(seconds);
            retrofit2.Retrofit retrofit = createRetrofit(client).build();
            PingService service = retrofit.create(PingService.class);

            services.put(seconds, service);
        }
    }

    private static retrofit2.Retrofit.Builder createRetrofit(okhttp3.OkHttpClient client) {
        return new retrofit2.Retrofit.Builder()
                .client(client)
                .baseUrl("https://mobile-api-01.heartbeat.example/api/")
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
    }

    private static okhttp3.OkHttpClient createHttpClient(long timeoutSeconds) {
        return RetrofitApiClient.withServerSetting(new okhttp3.OkHttpClient.Builder())
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public static io.reactivex.Observable<retrofit2.Response<String>> fetchInit(@NonNull final Map<String, String> params) {
        // A fresh queue per call gives each fetch at most three attempts: 3 s, then 6 s, then 21
        // s. It is polled in the Callable so each new attempt takes the next timeout.
        final Queue<Integer> retryQueue = new ArrayDeque<>(retrySeconds);
        com.google.common.base.Preconditions.checkNotNull(params, "data can't be null");

        return io.reactivex.Observable.defer(new Callable<io.reactivex.ObservableSource<retrofit2.Response<String>>>() {
            @Override
            public io.reactivex.ObservableSource<retrofit2.Response<String>> call() throws Exception {
                Integer retryTime = retryQueue.poll();
                return InstanceHolder.INSTANCE.services
                        .get(retryTime)
                        .initRequest(params);
            }
        }).map(new io.reactivex.functions.Function<retrofit2.Response<String>, retrofit2.Response<String>>() {
            @Override
            public retrofit2.Response<String> apply(retrofit2.Response<String> response) throws Exception {
                return checkResponse(response);
            }
        }).retry(new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable throwable) throws Exception {
                return hasRetryLeft(retryQueue, throwable);
            }
        });
    }

    static retrofit2.Response<String> checkResponse(retrofit2.Response<String> response) {
        // Only a text equal to "success", ignoring case, passes. A null text is passed as "" because
        // the exception requires a non-null text. After the third failure the queue is empty and
        // the error reaches the subscriber.
        String text = response.body();
        if (!"success".equalsIgnoreCase(text)) {
            throw new PfWorkManager.BadResponseTextException(text == null ? "" : text);
        }
        return response;
    }

    static boolean hasRetryLeft(Queue<?> retryQueue, Throwable throwable) {
        // Retry while another timeout is left in the queue
        return !retryQueue.isEmpty();
    }
}
