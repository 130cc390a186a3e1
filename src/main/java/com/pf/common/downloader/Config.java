package com.pf.common.downloader;

/**
 * Connection settings shared by every download. A failed connection makes later attempts wait
 * twice as long, up to MAX_CONNECT_TIMEOUT, and from then on retry rounds run on fewer threads.
 */
enum Config {
    INSTANCE;

    private static final int DEFAULT_CONNECT_TIMEOUT = 10_000;
    private static final int MAX_CONNECT_TIMEOUT = 60_000;

    private volatile int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    int getConnectTimeout() {
        return connectTimeout;
    }

    synchronized void onConnectFailed(int timeout) {
        connectTimeout = Math.min(Math.max(connectTimeout, timeout * 2), MAX_CONNECT_TIMEOUT);
    }

    boolean shouldReducePoolSize() {
        return connectTimeout > DEFAULT_CONNECT_TIMEOUT;
    }
}
