/*
 * GL query helpers that read a single integer state value or drain the GL error queue with
 * logging. The static block tries to load native libraries when the class is first used, and a
 * failure is only logged.
 */
package com.pf.common.gl;

import android.opengl.GLU;

import com.pf.common.NativeLoader;
import com.pf.common.utility.Log;

import opengl.wrapper.gles.bindings.GlesBindings;

public final class GlUtils {
    static {
        if (! NativeLoader.load()) {
            Log.debug("GLMoreUtils", "Could not load native libraries.");
        }
    }

    public static int getInteger(int parameterId) {
        final int[] result = new int[1];
        GlesBindings.glGetIntegerv(parameterId, result, 0);
        return result[0];
    }

    /**
     * Calls glGetError until it returns 0 and logs each code, since several errors can be queued;
     * the result is false if at least one error was found.
     */
    public static boolean checkGlErrors(String logTag) {
        int error = GlesBindings.glGetError();
        boolean isOk = true;
        if (error != 0) {
            isOk = false;
        }
        while (error != 0) {
            Log.error(logTag, "Unchecked OpenGL error: " + error + ": " + GLU.gluErrorString(error));
            error = GlesBindings.glGetError();
        }
        return isOk;
    }

    public static void assertNoGlErrors(String logTag) {
        boolean isOk = checkGlErrors(logTag);
        if (! isOk) {
            throw new IllegalStateException("There were unchecked GL errors.");
        }
    }

}
