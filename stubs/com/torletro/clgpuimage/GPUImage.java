// Stand-in for the GPU filter module's image pipeline (the module, a renderer, is not rebuilt):
// it holds the renderer, hands the camera's preview frames to it and asks its view to draw each.
package com.torletro.clgpuimage;

import android.hardware.Camera;

public class GPUImage {
    private final GPUImageBaseView view;
    private final GPUImageRenderer renderer;

    GPUImage(GPUImageBaseView view) {
        this.view = view;
        this.renderer = new GPUImageRenderer(new GPUImageFilter());
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
    }

    public void setOnCameraFrameAvailableListener(GPUImageRenderer.OnCameraFrameAvailableListener listener) {
        renderer.setOnCameraFrameAvailableListener(listener);
    }

    /** Each preview frame of the camera is drawn on the view's GL thread. */
    public void setUpCamera(Camera camera) {
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                renderer.onPreviewFrame(data, camera);
                view.requestRender();
            }
        });
    }
}
