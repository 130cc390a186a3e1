/*
 * Builds the Retrofit client for the init endpoint. createRetrofitBuilder puts an OkHttp client
 * behind a fixed base URL, with the RxJava2 call adapter and the scalars converter so bodies
 * arrive as String. withServerSetting adds an interceptor that can redirect every call, and
 * InitApi describes the single GET request.
 */
package com.pf.heartbeat;

import io.reactivex.Observable;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.util.Map;

final class RetrofitApiClient
{
    final Retrofit retrofit;

    final InitApi api;

    /**
     * Builds a new Retrofit and OkHttpClient on every call; nothing is shared between callers.
     */
    static InitApi getApi()
    {
        return new RetrofitApiClient().api;
    }

    /**
     * Returned unbuilt so callers can still change it; build() fixes the client and base URL.
     */
    static Retrofit.Builder createRetrofitBuilder()
    {
        return new Retrofit.Builder()
                    .client(withServerSetting(new OkHttpClient.Builder()).build())
                    .baseUrl("https://mobile-api.example/api/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
    }

    /**
     * When the setting "beautycircle.server" names a server, each call goes to that server, with
     * the same path and query; otherwise to the host named in the code.
     */
    static OkHttpClient.Builder withServerSetting(OkHttpClient.Builder builder)
    {
        return builder.addInterceptor(new Interceptor()
        {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException
            {
                Request request = chain.request();
                // Read per request, so setting the property takes effect on the next call without
                // rebuilding the client.
                String server = System.getProperty("beautycircle.server");
                if (server != null)
                {
                    // Only scheme, host and port are taken. A setting with scheme http and port
                    // 8080 sends the call to its host on port 8080 over http, still with /api/init
                    // and the same query. Any path in the setting is dropped, and a value
                    // HttpUrl.get cannot parse throws IllegalArgumentException.
                    HttpUrl to = HttpUrl.get(server);
                    request = request.newBuilder()
                            .url(request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build())
                            .build();
                }
                return chain.proceed(request);
            }
        });
    }

    /**
     * Creates the InitApi proxy once per client; Retrofit validates the interface's annotations
     * here.
     */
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
     * The relative path resolves against the base URL to .../api/init?os=Android. Entries of the
     * QueryMap are appended to that query, and the scalars converter returns the body as a String.
     */
    interface InitApi
    {
        @retrofit2.http.GET("init?os=Android")
        Observable<Response<String>> requestInit(@retrofit2.http.QueryMap Map<String, String> params);
    }
}
