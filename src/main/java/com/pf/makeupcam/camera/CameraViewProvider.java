package com.pf.makeupcam.camera;

/**
 * Exposes the GPUImageCameraView owned by an implementation, such as MakeupCameraController.
 */
public interface CameraViewProvider {
    GPUImageCameraView getView();
}
