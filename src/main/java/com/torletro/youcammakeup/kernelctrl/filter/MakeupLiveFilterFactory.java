/*
 * Builds the live makeup filter used by the camera. Before building it, an off-screen GPU check
 * renders a test bitmap and judges the read-back pixels. That verdict and a thread count chosen by
 * platform level go to the filter constructor, and 3D object warping is then switched on. A fixed
 * two-way table links develop-setting colour types to portrait effect modes.
 */
package com.torletro.youcammakeup.kernelctrl.filter;

import android.graphics.Bitmap;
import android.os.Build;

import com.torletro.clgpuimage.CLCheckGPUQualityFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.clgpuimage.PixelBuffer;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;
import com.google.common.collect.ImmutableBiMap;
import com.pf.makeupcam.camera.EyeModel;

import java.util.Map;

public class MakeupLiveFilterFactory {
    /**
     * ImmutableBiMap's build() rejects any repeated key or value, so each colour type maps to
     * exactly one portrait mode and back. The table cannot be modified, and get returns null for
     * any type not listed.
     */
    public static final Map<DevelopSetting.GPUImageFilterParamType, IBeautyFilter2.EffectMode> effectModeMap =
            ImmutableBiMap.<DevelopSetting.GPUImageFilterParamType, IBeautyFilter2.EffectMode>builder()
                    .put(DevelopSetting.GPUImageFilterParamType.CLCandyColor,         IBeautyFilter2.EffectMode.PORTRAIT_CANDY)
                    .put(DevelopSetting.GPUImageFilterParamType.CLAestheticColor,     IBeautyFilter2.EffectMode.PORTRAIT_AESTHETIC)
                    .put(DevelopSetting.GPUImageFilterParamType.CLGentleColor,        IBeautyFilter2.EffectMode.PORTRAIT_GENTLE)
                    .put(DevelopSetting.GPUImageFilterParamType.CLCoolColor,          IBeautyFilter2.EffectMode.PORTRAIT_COOL)
                    .put(DevelopSetting.GPUImageFilterParamType.CLRetroColor,         IBeautyFilter2.EffectMode.PORTRAIT_RETRO)
                    .put(DevelopSetting.GPUImageFilterParamType.CLForestColor,        IBeautyFilter2.EffectMode.PORTRAIT_FOREST)
                    .put(DevelopSetting.GPUImageFilterParamType.CLFreshColor,         IBeautyFilter2.EffectMode.PORTRAIT_FRESH)
                    .put(DevelopSetting.GPUImageFilterParamType.CLElegantColor,       IBeautyFilter2.EffectMode.PORTRAIT_ELEGANT)
                    .put(DevelopSetting.GPUImageFilterParamType.CLSoftlightColor,     IBeautyFilter2.EffectMode.PORTRAIT_SOFTLIGHT)
                    .put(DevelopSetting.GPUImageFilterParamType.CLVintageColor,       IBeautyFilter2.EffectMode.PORTRAIT_VINTAGE)
                    .put(DevelopSetting.GPUImageFilterParamType.CLBlackWhiteColor,    IBeautyFilter2.EffectMode.PORTRAIT_BLACK_WHITE)
                    .put(DevelopSetting.GPUImageFilterParamType.CLRedColor,           IBeautyFilter2.EffectMode.PORTRAIT_RED)
                    .put(DevelopSetting.GPUImageFilterParamType.CLWarmColor,          IBeautyFilter2.EffectMode.PORTRAIT_WARM)
                    .put(DevelopSetting.GPUImageFilterParamType.CLLightColor,         IBeautyFilter2.EffectMode.PORTRAIT_LIGHT)
                    .build();

    /**
     * Each call runs the GPU check again and returns a new filter, which the caller then owns.
     */
    public static CLMakeupLiveFilter createMakeupLiveFilter() {
        final boolean checkGpuQuality = checkGpuQuality();
        CLMakeupLiveFilter filter = new CLMakeupLiveFilter(
                checkGpuQuality, 1, 900, 600, 2, EyeModel.EYE_POINTS,
                200, 200, 300, 300,
                CLMakeupLiveFilter.FilterCapacityMode.YOUCAM_MAKEUP_MODE, getFilterThreadCount());

        // The warp feature is enabled after construction, so callers get the filter with it
        // already on.
        filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.OBJECT3D_WARP, -1, true);
        return filter;
    }

    private static int getFilterThreadCount() {
        // Example: API 19 gives 2 threads, while API 21 (Lollipop) or later gives 4.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 2 : 4;
    }

    /**
     * Renders a test bitmap off-screen and checks the byte-to-float mapping result.
     *
     * @return whether the GPU passes the byte-to-float mapping quality check
     */
    private static boolean checkGpuQuality() {
        final Bitmap b = CLCheckGPUQualityFilter.createTestBitmap(CLCheckGPUQualityFilter.CheckQualityType.BYTE_TO_FLOAT_MAPPING);
        final CLCheckGPUQualityFilter filter =
                new CLCheckGPUQualityFilter(CLCheckGPUQualityFilter.CheckQualityType.BYTE_TO_FLOAT_MAPPING);

        final GPUImageRenderer gpuImage = new GPUImageRenderer(filter);
        // Normal rotation with no flips keeps the read-back pixels in the same layout as the test
        // bitmap.
        gpuImage.setRotation(Rotation.NORMAL, false, false);

        // No context is shared (EGL10.EGL_NO_CONTEXT, which the host's EGL can't give): the
        // off-screen buffer makes its own.
        final PixelBuffer renderer = new PixelBuffer(b.getWidth(), b.getHeight(), null);
        renderer.setRenderer(gpuImage);

        gpuImage.setImageBitmap(b, false);
        // The pixels are read back before any GL object is freed, since the check needs the
        // rendered output.
        final Bitmap colorBar = renderer.getBitmap();
        // Resources are released in a fixed order: the filter, then the renderer's image, then the
        // off-screen buffer.
        filter.destroy();
        gpuImage.deleteImage();
        renderer.destroy();

        // The verdict comes only from the read-back bitmap, after all GL resources are gone.
        return CLCheckGPUQualityFilter.checkResult(colorBar);
    }
}
