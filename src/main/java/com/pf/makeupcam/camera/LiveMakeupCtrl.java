package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.KernelManager;

import java.nio.ByteBuffer;

/**
 * Joins the live filter with the camera view that draws through it and with the makeup kernel:
 * its ApplyEffectCtrl makes up as many faces as the filter takes.
 */
public class LiveMakeupCtrl {
    private final CLMakeupLiveFilter liveFilter;
    private final ApplyEffectCtrl applyEffectCtrl;
    private volatile Camera.Size previewSize;

    public LiveMakeupCtrl(CameraViewProvider viewProvider, CLMakeupLiveFilter liveFilter, boolean isSlimMode, boolean is4K) {
        this.liveFilter = liveFilter;
        viewProvider.getView().getGPUImage().setFilter(liveFilter);
        this.applyEffectCtrl = new ApplyEffectCtrl(this, liveFilter.getMaxFaceCount());
    }

    public ApplyEffectCtrl getApplyEffectCtrl() {
        return applyEffectCtrl;
    }

    public CLMakeupLiveFilter getLiveFilter() {
        return liveFilter;
    }

    /** The kernel's live makeup is started before any of its models are prepared. */
    public void ensureKernelReady() {
        KernelManager.getKernel().startLive(liveFilter.getMaxFaceCount());
    }

    /** The camera's preview size, once the preview runs; null before. */
    @Nullable
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Camera.Size previewSize) {
        this.previewSize = previewSize;
    }

    /** The bitmap's pixels as RGBA bytes, row after row. */
    @NonNull
    public static byte[] bitmapToBytes(@NonNull Bitmap bitmap) {
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(rgba.getWidth() * rgba.getHeight() * 4);
        rgba.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
