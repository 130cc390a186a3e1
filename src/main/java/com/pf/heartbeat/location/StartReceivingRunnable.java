package com.pf.heartbeat.location;

/**
 * Starts location updates before running the future, so the blocking poll can receive fixes.
 */
final class StartReceivingRunnable implements Runnable {
    private final LocationProvider provider;

    private StartReceivingRunnable(LocationProvider inProvider) {
        this.provider = inProvider;
    }

    public static Runnable create(LocationProvider inProvider) {
        return new StartReceivingRunnable(inProvider);
    }

    @Override
    public void run() {
        this.provider.startReceiving();
        // The poll runs on its own thread, keeping the handler thread free for the completion
        // callback.
        new Thread(this.provider.future).start();
    }
}
