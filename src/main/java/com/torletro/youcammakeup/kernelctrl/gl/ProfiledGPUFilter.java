/*
 * Wraps the GPU image renderer so that every frame draw is timed by a profiler, which test config
 * turns on or off. FACTORY lets code that builds renderers through a factory get this timed
 * subclass.
 */
package com.torletro.youcammakeup.kernelctrl.gl;

import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.pf.common.debug.Profiler;

import javax.microedition.khronos.opengles.GL10;

public class ProfiledGPUFilter extends GPUImageRenderer {
    public static final GPUImageRenderer.Factory FACTORY = new GPUImageRenderer.Factory() {
        @Override
        public GPUImageRenderer create(GPUImageFilter params) {
            return new ProfiledGPUFilter(params);
        }
    };
    private final Profiler drawFrameTimer = Profiler.create(TestConfigHelper.getInstance().isProfilingEnabled(), "YmkGPU.DrawFrame");

    public ProfiledGPUFilter(GPUImageFilter params) {
        super(params);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Profiler.Timer timer = drawFrameTimer.start();
        // The finally block stops the timer even if drawing throws.
        try {
            super.onDrawFrame(gl);
        } finally {
            timer.stop();
        }
    }
}
