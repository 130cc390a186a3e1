package com.torletro.youcammakeup.kernelctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.BiMap;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youcammakeup.kernelctrl.filter.MakeupLiveFilterFactory;
import com.torletro.youcammakeup.kernelctrl.gl.ProfiledGPUFilter;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveFilterAndProfilingTest {
    @Test
    public void theLiveFilterIsMadeWithWarpOnAndItsEffectMap() {
        CLMakeupLiveFilter filter = MakeupLiveFilterFactory.createMakeupLiveFilter();
        assertEquals(1, filter.getMaxFaceCount());
        assertTrue(filter.isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.OBJECT3D_WARP, 0));

        BiMap<DevelopSetting.GPUImageFilterParamType, IBeautyFilter2.EffectMode> map =
                (BiMap<DevelopSetting.GPUImageFilterParamType, IBeautyFilter2.EffectMode>) MakeupLiveFilterFactory.effectModeMap;
        assertEquals(DevelopSetting.GPUImageFilterParamType.values().length, map.size());
        assertSame(IBeautyFilter2.EffectMode.PORTRAIT_BLACK_WHITE, map.get(DevelopSetting.GPUImageFilterParamType.CLBlackWhiteColor));
        assertSame(DevelopSetting.GPUImageFilterParamType.CLSoftlightColor, map.inverse().get(IBeautyFilter2.EffectMode.PORTRAIT_SOFTLIGHT));
    }

    @Test
    public void framesAreTimedInTheLogOnlyWithProfilingOn() {
        ProfiledGPUFilter.FACTORY.create(new GPUImageFilter()).onDrawFrame(null);
        assertTrue(ShadowLog.getLogsForTag("Profiler").isEmpty());

        PreferenceHelper.putBoolean("PROFILING", true);
        ProfiledGPUFilter renderer = (ProfiledGPUFilter) ProfiledGPUFilter.FACTORY.create(new GPUImageFilter());
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(2, ShadowLog.getLogsForTag("Profiler").size());
        assertTrue(ShadowLog.getLogsForTag("Profiler").get(1).msg.matches("YmkGPU\\.DrawFrame: [0-9.]+ ms, average [0-9.]+ ms of 2"));
    }
}
