// Stand-in for the GPU filter module's GL view (the module, a renderer, is not rebuilt): a frame
// with its own "GL" thread, on which queued events and frame draws run in order. Nothing is drawn
// on screen.
package com.torletro.clgpuimage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GPUImageBaseView extends FrameLayout {
    protected GPUImage gpuImage = new GPUImage(this);
    private final Handler glHandler;

    public GPUImageBaseView(Context context) {
        this(context, null);
    }

    public GPUImageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    public void queueEvent(Runnable runnable) {
        glHandler.post(runnable);
    }

    public void requestRender() {
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                gpuImage.getRenderer().onDrawFrame(null);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        glHandler.getLooper().quitSafely();
    }
}
