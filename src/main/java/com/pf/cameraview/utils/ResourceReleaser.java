package com.pf.cameraview.utils;

/**
 * Frees what a camera controller holds besides the camera.
 */
public interface ResourceReleaser {
    void release();
}
