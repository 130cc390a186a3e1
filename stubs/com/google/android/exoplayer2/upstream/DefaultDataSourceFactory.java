// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory (not served). The app plays only network
// URIs, so every data source is the base factory's (ExoPlayer's would also read files and assets).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.support.annotation.Nullable;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, @Nullable TransferListener<? super DataSource> listener,
            DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseDataSourceFactory.createDataSource();
    }
}
