package com.pf.cameraview.utils;

import com.pf.cameraview.controller.CameraController;

/**
 * Told on the main thread how a camera release ended.
 */
public interface CameraTaskCallback {
    void onReleased(CameraController controller);

    void onError(Throwable throwable, int attempt);
}
