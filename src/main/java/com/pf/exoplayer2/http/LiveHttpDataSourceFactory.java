package com.pf.exoplayer2.http;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Makes the HTTP data sources of the live player, each with the same user agent, timeouts and
 * redirect rule.
 */
public class LiveHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    @Nullable private final TransferListener<? super DataSource> listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    public LiveHttpDataSourceFactory(String userAgent, @Nullable TransferListener<? super DataSource> listener,
            int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, listener, connectTimeoutMillis, readTimeoutMillis,
                allowCrossProtocolRedirects);
    }
}
