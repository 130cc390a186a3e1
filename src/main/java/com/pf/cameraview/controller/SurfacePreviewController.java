package com.pf.cameraview.controller;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a camera's preview on the surface view it is given. The camera opens with the controller,
 * which is then ready until it is released.
 */
public class SurfacePreviewController extends SurfaceCameraController {
    private SurfaceView surfaceView;

    public SurfacePreviewController(int cameraId) {
        camera = Camera.open(cameraId);
        ready = new AtomicBoolean(true);
        releasing = new AtomicBoolean(false);
    }

    public Camera getCamera() {
        return camera;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void startPreviewOn(SurfaceView surfaceView) throws IOException {
        if (isPreviewing()) {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (isPreviewing()) {
            camera.stopPreview();
        }
    }
}
