// Stand-in for the GPU filter module's renderer (the module, a renderer, is not rebuilt): no GL.
// A frame is the current image, or the last camera preview frame, drawn through the filter in
// plain Java; each drawn frame goes to the frame callback and counts towards the frame rate.
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class GPUImageRenderer implements Camera.PreviewCallback {
    /** The full-viewport quad: bottom-left, bottom-right, top-left, top-right. */
    public static final float[] DEFAULT_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    public interface Factory {
        GPUImageRenderer create(GPUImageFilter params);
    }

    public interface FrameCallback<T> {
        void onFrame(T frame);
    }

    public interface OnCameraFrameAvailableListener {
        void onCameraFrameAvailable();
    }

    public interface RenderFrameRateListener {
        void onRenderFrameRate(float framesPerSecond);
    }

    /** A drawn frame: its size and when it was drawn. */
    public static final class FrameData {
        public final int width;
        public final int height;
        public final long timestampNanos;

        public FrameData(int width, int height, long timestampNanos) {
            this.width = width;
            this.height = height;
            this.timestampNanos = timestampNanos;
        }
    }

    private volatile GPUImageFilter filter;
    private volatile Bitmap image;
    private volatile Bitmap output;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile FrameCallback<? super FrameData> frameCallback;
    private volatile OnCameraFrameAvailableListener cameraFrameListener;
    private volatile RenderFrameRateListener frameRateListener;
    private long rateStartNanos;
    private int rateFrames;
    private Rotation rotation = Rotation.NORMAL;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
    }

    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap;
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
    }

    public void deleteImage() {
        image = null;
    }

    public void setFrameCallback(FrameCallback<? super FrameData> callback) {
        frameCallback = callback;
    }

    public void setOnCameraFrameAvailableListener(OnCameraFrameAvailableListener listener) {
        cameraFrameListener = listener;
    }

    public void setRenderFrameRateListener(RenderFrameRateListener listener) {
        frameRateListener = listener;
    }

    /** A camera preview frame becomes the next frame to draw. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        OnCameraFrameAvailableListener listener = cameraFrameListener;
        if (listener != null) {
            listener.onCameraFrameAvailable();
        }
    }

    public void onDrawFrame(GL10 gl) {
        if (image != null && filter != null) {
            output = filter.draw(image);
        }
        long now = SystemClock.elapsedRealtimeNanos();
        FrameCallback<? super FrameData> callback = frameCallback;
        if (callback != null) {
            callback.onFrame(new FrameData(frameWidth, frameHeight, now));
        }
        if (rateFrames++ == 0) {
            rateStartNanos = now;
        } else if (now - rateStartNanos >= 1000000000L) {
            RenderFrameRateListener listener = frameRateListener;
            if (listener != null) {
                listener.onRenderFrameRate((rateFrames - 1) * 1e9f / (now - rateStartNanos));
            }
            rateFrames = 1;
            rateStartNanos = now;
        }
    }

    /** The last frame drawn from an image, or null. */
    Bitmap getOutput() {
        return output;
    }
}
