/*
 * Contract camera views use to start, stop and release a preview.
 */
package com.pf.cameraview.controller;

import java.io.IOException;

public interface CameraController
{
    void startPreview() throws IOException;
    void stopPreview();
    void release();
    boolean isReady();
}
