package com.torletro.youcammakeup.kernelctrl.gl;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.torletro.clgpuimage.OpenGlUtils;
import com.pf.common.gl.GlUtils;
import com.pf.common.utility.Bitmaps;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A helper class to load a {@link Bitmap} as an OpenGL texture.
 */
public final class GLBitmapHolder {
    private int textureId = -1;
    /** Set once the bitmap is uploaded; while set, loadTexture does not upload it again. */
    private boolean textureDirty;
    private final AtomicReference<Runnable> pendingUpdate = new AtomicReference<>();
    @Nullable
    private Bitmap bitmap;

    public int getTextureId() {
        return textureId;
    }

    /**
     * Sets the Bitmap to upload to the GL texture on the next load.
     * @param bitmap the bitmap to upload, or null.
     */
    public void setBitmap(@Nullable final Bitmap bitmap) {
        pendingUpdate.set(new Runnable() {
            @Override
            public void run() {
                GLBitmapHolder.this.bitmap = bitmap;
                textureDirty = false;
                if (bitmap == null) {
                    // Without a bitmap the texture goes too, so nothing is drawn from it.
                    release();
                }
            }
        });
    }

    private void loadTexture() {
        final Runnable update = pendingUpdate.getAndSet(null);
        if (update != null) {
            update.run();
        }
        if (!textureDirty && bitmap != null) {
            textureId = OpenGlUtils.loadTexture(bitmap, textureId, false);
            textureDirty = true;
            GlUtils.assertNoGlErrors("GLBitmapHolder.loadTexture");
        }
    }

    /** Force to upload newest texture to GPU, into a new texture once the old one is deleted. */
    public void refresh() {
        release();
        loadTexture();
    }

    /**
     * Upload the bitmap to GPU;
     * return the GL texture ID to be available.
     * Note that the context of GL has to be current for this thread.
     */
    public int getLoadedTextureId() {
        loadTexture();
        return getTextureId();
    }

    /**
     * Release associating GL texture.
     * Note that the context of GL has to be current for this thread.
     */
    public void release() {
        if (textureId != -1) {
            opengl.compat.gles.calls.GlCalls.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        reset();
    }

    private void reset() {
        textureId = -1;
        textureDirty = false;
    }

    @Override
    public String toString() {
        return "GLBitmapHolder@" + Integer.toHexString(hashCode()) + " [bitmap=" + Bitmaps.describe(bitmap) +
                ", texture=" + textureId + "]";
    }
}
