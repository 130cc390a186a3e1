/*
 * Camera preview view built on GPUImageBaseView; it exposes the inherited gpuImage and forwards
 * camera-frame and frame-rate listeners to it.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageBaseView;
import com.torletro.clgpuimage.GPUImageRenderer;

public class GPUImageCameraView extends GPUImageBaseView {
    public GPUImageCameraView(Context context) {
        super(context);
    }

    public GPUImageCameraView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setOnCameraFrameAvailableListener(GPUImageRenderer.OnCameraFrameAvailableListener listener) {
        // Dereferences gpuImage directly, so it must already be set when this is called.
        this.gpuImage.setOnCameraFrameAvailableListener(listener);
    }

    public GPUImage getGPUImage() {
        return this.gpuImage;
    }

    public void setRenderFrameRateListener(GPUImageRenderer.RenderFrameRateListener listener) {
        GPUImageRenderer renderer;
        // If gpuImage or its renderer is null, the listener is skipped and not kept for later.
        if (this.gpuImage != null && (renderer = this.gpuImage.getRenderer()) != null) {
            renderer.setRenderFrameRateListener(listener);
        }
    }
}
