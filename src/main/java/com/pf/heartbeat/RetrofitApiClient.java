package com.pf.heartbeat;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.Map;

/**
 * Holds the Retrofit instance and the InitApi built from it.
 */
final class RetrofitApiClient
{
    final Retrofit retrofit;

    final InitApi api;

    /**
     * Builds a new Retrofit instance on every call. Nothing is cached.
     */
    static InitApi getApi()
    {
        return new RetrofitApiClient().api;
    }

    static Retrofit.Builder createRetrofitBuilder()
    {
        // Retrofit requires the base URL to end with "/". The relative path in InitApi is resolved
        // against it.
        return new Retrofit.Builder()
                    .baseUrl("https://mobile-api.example/api/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
    }

    RetrofitApiClient(final Retrofit retrofit)
    {
        this.retrofit = retrofit;
        this.api      = retrofit.create(InitApi.class);
    }

    RetrofitApiClient()
    {
        this(createRetrofitBuilder().build());
    }

    /**
     * The os=Android query is fixed in the path. Each params entry adds one more query value.
     */
    interface InitApi
    {
        @retrofit2.http.GET("init?os=Android")
        Observable<Response<String>> requestInit(@retrofit2.http.QueryMap Map<String, String> params);
    }
}
