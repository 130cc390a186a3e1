package com.pf.common.io;

/**
 * Marker interface.
 */
public interface IoMarker {
}
