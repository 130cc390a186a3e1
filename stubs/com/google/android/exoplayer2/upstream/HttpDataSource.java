// Stand-in for ExoPlayer 2.8's HttpDataSource (not served): a DataSource over HTTP, and its errors.
package com.google.android.exoplayer2.upstream;

import android.support.annotation.Nullable;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    class HttpDataSourceException extends IOException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;

        public final int type;
        public final DataSpec dataSpec;

        public HttpDataSourceException(String message, @Nullable IOException cause, DataSpec dataSpec, int type) {
            super(message, cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
            super("Response code: " + responseCode, null, dataSpec, TYPE_OPEN);
            this.responseCode = responseCode;
        }
    }
}
