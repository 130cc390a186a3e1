/*
 * Saves and restores the GL blending setup: the enable flag plus separate source and destination
 * factors for colour and alpha. create captures the current state, applies the requested one and
 * returns the captured copy, so the caller can later call apply() on it to put the context back.
 * All reads and writes go to whichever GL context is current on the calling thread.
 */
package com.pf.common.gl;

import android.opengl.GLES20;

import opengl.wrapper.gles.bindings.GlesBindings;

public final class BlendState {

    private final boolean blendEnabled;
    private final int srcRgb;
    private final int dstRgb;
    private final int srcAlpha;
    private final int dstAlpha;

    private BlendState(boolean blendEnabled, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        this.blendEnabled = blendEnabled;
        this.srcRgb = srcRgb;
        this.dstRgb = dstRgb;
        this.srcAlpha = srcAlpha;
        this.dstAlpha = dstAlpha;
    }

    public static BlendState create(boolean blendEnabled, int srcFunc, int dstFunc) {
        // The same factor pair is used for both RGB and alpha.
        return create(blendEnabled, srcFunc, dstFunc, srcFunc, dstFunc);
    }

    public static BlendState create(boolean blendEnabled, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        // The capture must come before applyState so that the returned object holds the old
        // values, not the new ones.
        BlendState previousState = BlendState.capture();
        applyState(blendEnabled, srcRgb, dstRgb, srcAlpha, dstAlpha);
        return previousState;
    }

    /** Capture current context states */
    public static BlendState capture() {
        return new BlendState(
            GlesBindings.glIsEnabled(GLES20.GL_BLEND),
            GlUtils.getInteger(GLES20.GL_BLEND_SRC_RGB),
            GlUtils.getInteger(GLES20.GL_BLEND_DST_RGB),
            GlUtils.getInteger(GLES20.GL_BLEND_SRC_ALPHA),
            GlUtils.getInteger(GLES20.GL_BLEND_DST_ALPHA));
    }

    public void apply() {
        applyState(this.blendEnabled, this.srcRgb, this.dstRgb, this.srcAlpha, this.dstAlpha);
    }

    private static void applyState(boolean blendEnabled, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (blendEnabled) {
            GlesBindings.glEnable(GLES20.GL_BLEND);
        } else {
            GlesBindings.glDisable(GLES20.GL_BLEND);
        }
        GlesBindings.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }
}
