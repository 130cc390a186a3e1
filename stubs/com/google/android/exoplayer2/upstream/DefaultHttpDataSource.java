// Stand-in for ExoPlayer 2.8's DefaultHttpDataSource (not served): a GET over HttpURLConnection
// with the given user agent and timeouts, following up to 20 redirects (to another protocol only
// when allowed). A connection or answer that fails is an HttpDataSourceException of TYPE_OPEN
// ("Unable to connect to <uri>"), an answer other than 2xx an InvalidResponseCodeException, and a
// read that fails one of TYPE_READ whose message is its cause's (such as
// "java.net.SocketTimeoutException: Read timed out").
package com.google.android.exoplayer2.upstream;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements HttpDataSource {
    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private DataSpec dataSpec;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public DefaultHttpDataSource(String userAgent, @Nullable TransferListener<? super DataSource> listener,
            int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        int responseCode;
        try {
            URL url = new URL(dataSpec.uri.toString());
            for (int redirects = 0; ; redirects++) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(connectTimeoutMillis);
                connection.setReadTimeout(readTimeoutMillis);
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setInstanceFollowRedirects(false);
                responseCode = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (responseCode / 100 != 3 || location == null || redirects == 20) {
                    break;
                }
                URL next = new URL(url, location);
                if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                    break;
                }
                connection.disconnect();
                url = next;
            }
            if (responseCode / 100 == 2) {
                inputStream = connection.getInputStream();
            }
        } catch (IOException e) {
            close();
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec,
                    HttpDataSourceException.TYPE_OPEN);
        }
        if (inputStream == null) {
            close();
            throw new InvalidResponseCodeException(responseCode, dataSpec);
        }
        int length = connection.getContentLength();
        return length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            int n = inputStream.read(buffer, offset, readLength);
            return n == -1 ? C.RESULT_END_OF_INPUT : n;
        } catch (IOException e) {
            throw new HttpDataSourceException(e.toString(), e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // the connection goes below either way
            }
            inputStream = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
