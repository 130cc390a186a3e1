package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.clgpuimage.CLMakeupLiveFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplyEffectCtrlTest {
    private final MakeupState state = MakeupState.getCurrent();
    private final List<YMKPrimitiveData.MakeupColor> rose = Collections.singletonList(new YMKPrimitiveData.MakeupColor(0xFFD23C5A, 60, 0));
    private CLMakeupLiveFilter filter;
    private ApplyEffectCtrl ctrl;

    @Before
    public void twoFaceCamera() {
        state.reset();
        filter = new CLMakeupLiveFilter(true, 2, 900, 600, 2, new PointF[4], 200, 200, 300, 300,
                CLMakeupLiveFilter.FilterCapacityMode.YOUCAM_MAKEUP_MODE, 4);
        ctrl = new MakeupCameraController(new GPUImageCameraView(RuntimeEnvironment.getApplication()), filter, false, false).getApplyEffectCtrl();
        state.setRawData(BeautyMode.LIP_STICK, YMKPrimitiveData.LipstickStyle.defaultStyle());
    }

    private ApplyEffectCtrl.Effect lipstick(boolean sharedLook) {
        return ctrl.fromMode(BeautyMode.LIP_STICK, sharedLook).setPatternId("gloss").setPaletteId("rose").setColors(rose).build();
    }

    private static int kernelCalls(String call) {
        int calls = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MakeupKernel")) {
            calls += item.msg.startsWith(call) ? 1 : 0;
        }
        return calls;
    }

    @Test
    public void eachFaceOfTheFilterIsMadeUpAndNoMore() {
        ApplyEffectCtrl.Effect shared = lipstick(true);
        ApplyEffectCtrl.Effect own = lipstick(false);
        assertTrue(shared.isPrepared() && own.isPrepared());
        shared.apply();
        own.apply();
        // Two faces, each given its intensity once by each effect.
        assertEquals(4, kernelCalls("setLipstickIntensity"));
        assertTrue(filter.isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK, 1));
        assertEquals("gloss", state.getPrimaryName(BeautyMode.LIP_STICK));
    }

    @Test
    public void aLookTurnsOffTheModesItLacksAndBecomesTheMode() {
        state.addMode(BeautyMode.BLUSH);
        filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH, -1, true);
        YMKPrimitiveData.Look look = new YMKPrimitiveData.Look("natural", "Natural", 5f, 60, Collections.singletonList(
                new YMKPrimitiveData.Effect(BeautyMode.LIP_STICK, "gloss", "rose", rose, -1, -1, null, null, null)));
        ApplyEffectCtrl.Effect effect = ctrl.fromLook(look).build();
        effect.apply();
        assertSame(look, state.getMode());
        assertSame(look, effect.getLook());
        assertTrue(state.isModeActive(BeautyMode.LIP_STICK));
        assertFalse(state.isModeActive(BeautyMode.BLUSH));
        assertFalse(filter.isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH, 0));
        assertEquals(60, state.getPrimaryLevel());

        // The current selection is rebuilt from the modes that are on.
        ApplyEffectCtrl.Effect again = ctrl.createLook(Collections.singletonList(BeautyMode.LIP_STICK));
        assertTrue(again.isPrepared());
        assertFalse(ctrl.createLook(Collections.singletonList(BeautyMode.BLUSH)).isPrepared());
    }

    @Test
    public void unpreparedEffectsSwitchTheirModeOffAndUnsupportedOnesAreRefused() {
        // A blush needs its two mask images; without them every face fails.
        state.putMasks("soft", Collections.<YMKPrimitiveData.Mask>emptyList());
        state.addMode(BeautyMode.BLUSH);
        ApplyEffectCtrl.Effect blush = ctrl.fromMode(BeautyMode.BLUSH).setPatternId("soft").setPaletteId("p").setColors(rose).build();
        assertFalse(blush.isPrepared());
        blush.apply();
        assertFalse(state.isModeActive(BeautyMode.BLUSH));
        assertSame(YMKPrimitiveData.Look.EMPTY, state.getMode());

        // A reshape needs an intensity other than 0.
        assertFalse(ctrl.fromMode(BeautyMode.FACE_RESHAPER).setReshapeIntensity(0).build().isPrepared());
        ApplyEffectCtrl.Effect reshape = ctrl.fromMode(BeautyMode.FACE_RESHAPER).setReshapeIntensity(30).build();
        reshape.apply();
        assertEquals(30, state.getIntensity(BeautyMode.FACE_RESHAPER));

        // Lipstick needs its style, and every mode its colours.
        state.setRawData(BeautyMode.LIP_STICK, null);
        assertFalse(lipstick(true).isPrepared());
        assertFalse(ctrl.fromMode(BeautyMode.SKIN_TONER).setPaletteId("p").build().isPrepared());
        try {
            ctrl.fromMode(BeautyMode.TEETH_WHITENER).build();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
