package com.pf.heartbeat;

/**
 * Marker type for objects published through {@link PfWorkManager#events}.
 */
public interface PingEvent {
}
