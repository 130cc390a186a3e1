// Stand-in for the native GLES compatibility calls library (opengl.compat.gles.calls), which can't
// be had: the same calls, made through android.opengl.GLES20 on the current GL context.
package opengl.compat.gles.calls;

import android.opengl.GLES20;

public final class GlCalls {
    private GlCalls() {
    }

    public static void glDeleteTextures(int n, int[] textures, int offset) {
        GLES20.glDeleteTextures(n, textures, offset);
    }
}
