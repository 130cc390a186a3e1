/*
 * Reads GL capability values once per process, in the static initializer: the maximum texture size
 * and the GLES version. The fetch runs on a new thread that builds a temporary EGL display,
 * context and 1x1 pbuffer surface, queries GLES20 and releases everything, and the initializer
 * waits for that thread to end. The version string is parsed into an int with the major number
 * from bit 16 up and the minor number below it, and the ES 3.0 and 3.1 flags follow from that int.
 * When the fetch or the parse fails, the version stays 0 and both flags are false.
 */
package com.pf.common.gl;

import android.opengl.GLES20;

import com.google.common.primitives.Ints;
import com.pf.common.utility.Exceptions;
import com.pf.common.utility.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class GlVersion {

    public final static int maxTextureSize;
    public final static int glVersion;
    public final static boolean supportsEs30;
    public final static boolean supportsEs31;

    static {
        GlVersionFetcher fetcher = new GlVersionFetcher();
        // Stays 0 if the fetch failed before the array was written.
        maxTextureSize = fetcher.maxTextureSizeResult[0];

        int ver = 0;
        try {
            ver = parseGlVersion(fetcher.glVersionString);
        } catch (Throwable e) {
            Log.warn("GLInfo", "parseGLVersion failed", e);
        }
        glVersion = ver;
        // Example: "OpenGL ES 3.1" parses to 0x30001 and passes both checks, while "ES 3.0" gives
        // 0x30000 and passes only the first.
        supportsEs30 = glVersion >= 0x30000;
        supportsEs31 = glVersion >= 0x30001;
    }

    private static int parseGlVersion(String versionString) {
        int glVersion = 0;
        if (versionString != null) {
            Log.info("GLInfo", "glVersion(String)=" + versionString);

            Pattern pattern = Pattern.compile("ES ?(\\d+)(?:\\.(\\d+))?");
            Matcher matcher = pattern.matcher(versionString);
            if (matcher.find()) {
                // For example, "ES 2.0" gives 2 << 16 = 0x20000 before the minor is added. A major
                // number too large for an int makes parseInt throw, and the static block catches
                // that and keeps 0.
                glVersion = Integer.parseInt(matcher.group(1)) << 16;
                if (matcher.groupCount() >= 2) {
                    String minorVerStr = matcher.group(2);
                    // The minor group is null when there is no ".n" part, so "ES 3" gives 0x30000.
                    if (minorVerStr != null) {
                        // tryParse returns null instead of throwing when the digits overflow an
                        // int, and the minor is then skipped.
                        Integer minorVer = Ints.tryParse(minorVerStr);
                        if (minorVer != null) {
                            glVersion |= minorVer;
                        }
                    }
                }
                Log.info("GLInfo", "glVersion(hex)=" + Integer.toHexString(glVersion));
            }
        }
        return glVersion;
    }

    private static final class GlVersionFetcher implements Runnable {

        String glVersionString;
        int[] maxTextureSizeResult = new int[1];

        /**
         * An interrupt while waiting for the fetch thread is rethrown through
         * Exceptions.propagate.
         */
        GlVersionFetcher() {
            // GLES context must be made current on the same thread that fetches the info
            Thread thread = new Thread(this);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw Exceptions.propagate(e);
            }
        }

        /**
         * Any Throwable from setup or the queries is only logged at debug level, which leaves
         * glVersionString null; the helper is released whether or not the queries succeeded.
         */
        @Override
        public void run() {
            EglHelper eglHelper = null;
            try {
                eglHelper = new EglHelper();

                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSizeResult, 0);
                glVersionString = GLES20.glGetString(GLES20.GL_VERSION);
            } catch (Throwable t) {
                Log.debug("GLInfo", "", t);
            } finally {
                if (eglHelper != null) {
                    eglHelper.release();
                }
            }
        }
    }

    private static final class EglHelper {
        EGLDisplay display = EGL10.EGL_NO_DISPLAY;
        EGLSurface surface = EGL10.EGL_NO_SURFACE;
        EGLContext context = EGL10.EGL_NO_CONTEXT;
        EGL10 egl = (EGL10) EGLContext.getEGL();

        EglHelper() {
            display = EGL10.EGL_NO_DISPLAY;
            surface = EGL10.EGL_NO_SURFACE;
            context = EGL10.EGL_NO_CONTEXT;
            this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY) {
                throw new RuntimeException();
            }
            int[] version = new int[2];
            if (!this.egl.eglInitialize(display, version)) {
                throw new RuntimeException();
            }
            try {
                int[] configSpec = {
                    EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};
                int[] num_config = new int[1];
                // The first call passes no array and only learns how many configs match; the
                // second call fills an array of that size.
                if (!this.egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
                    throw new RuntimeException();
                }
                int numConfigs = num_config[0];
                EGLConfig[] configs = new EGLConfig[numConfigs];
                if (!this.egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) {
                    throw new RuntimeException();
                }
                // With zero matches this index throws ArrayIndexOutOfBoundsException, which is a
                // RuntimeException, so the catch below still releases.
                EGLConfig config = configs[0];
                int[] attrib_list = {0x3098, 2, EGL10.EGL_NONE};
                this.context = this.egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
                if (this.context == EGL10.EGL_NO_CONTEXT) {
                    throw new RuntimeException();
                }
                int[] surfaceAttribs = {
                    EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
                this.surface = this.egl.eglCreatePbufferSurface(display, config, surfaceAttribs);
                if (this.surface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException();
                }
                if (!this.egl.eglMakeCurrent(display, this.surface, this.surface, this.context)) {
                    throw new RuntimeException();
                }
            } catch (RuntimeException e) {
                // Destroys whatever was created before the failure, then rethrows.
                release();
                throw e;
            }
        }

        /**
         * Each step runs only for objects that exist, so this also works after a partial setup;
         * the display is unbound from any current context and then terminated.
         */
        void release() {
            if (this.surface != EGL10.EGL_NO_SURFACE) {
                this.egl.eglDestroySurface(display, this.surface);
            }
            if (this.context != EGL10.EGL_NO_CONTEXT) {
                this.egl.eglDestroyContext(display, this.context);
            }
            if (this.display != EGL10.EGL_NO_DISPLAY) {
                this.egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                this.egl.eglTerminate(display);
            }
        }
    }
}
