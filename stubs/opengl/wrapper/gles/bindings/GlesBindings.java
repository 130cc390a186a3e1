// Stand-in for the native GLES bindings library (opengl.wrapper.gles.bindings), which can't be
// had: the same calls, made through android.opengl.GLES20 on the current GL context.
package opengl.wrapper.gles.bindings;

import android.opengl.GLES20;

public final class GlesBindings {
    private GlesBindings() {
    }

    public static void glGetIntegerv(int pname, int[] params, int offset) {
        GLES20.glGetIntegerv(pname, params, offset);
    }

    public static int glGetError() {
        return GLES20.glGetError();
    }

    public static boolean glIsEnabled(int cap) {
        return GLES20.glIsEnabled(cap);
    }

    public static void glEnable(int cap) {
        GLES20.glEnable(cap);
    }

    public static void glDisable(int cap) {
        GLES20.glDisable(cap);
    }

    public static void glBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        GLES20.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }
}
