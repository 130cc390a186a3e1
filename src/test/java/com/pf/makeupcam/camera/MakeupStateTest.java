package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeupStateTest {
    private final MakeupState state = MakeupState.getCurrent();
    private final YMKPrimitiveData.MakeupColor rose = new YMKPrimitiveData.MakeupColor(0xFFD23C5A, 60, 0);

    @Before
    public void freshState() {
        state.reset();
    }

    private static YMKPrimitiveData.Effect effect(BeautyMode mode, String pattern, String palette, YMKPrimitiveData.MakeupColor... colors) {
        return new YMKPrimitiveData.Effect(mode, pattern, palette, Arrays.asList(colors), -1, -1, null, null, null);
    }

    @Test
    public void snapshotsCopyTheReshapeAndEyebrowSelection() {
        assertSame(MakeupState.getInstance(), state);
        state.addMode(BeautyMode.FACE_RESHAPER);
        state.setIntensity(BeautyMode.FACE_RESHAPER, 30);
        state.setIntensity(BeautyMode.EYE_ENLARGER, 20);
        BeautyStateSource.FaceBeautyState.NULL.update();
        assertTrue(BeautyStateSource.FaceBeautyState.NULL.is_face_reshape_enabled);
        assertEquals(30, BeautyStateSource.FaceBeautyState.NULL.face_reshape_intensity);
        assertFalse(BeautyStateSource.FaceBeautyState.NULL.is_enlarge_eye_enabled);
        assertEquals(0, BeautyStateSource.FaceBeautyState.NULL.enlarge_eye_intensity);

        YMKPrimitiveData.Pattern arch = new YMKPrimitiveData.Pattern("arch", YMKPrimitiveData.FaceArtType.TWO_D, YMKPrimitiveData.SecondLayer.NO);
        state.putEffect("arch", arch);
        state.addMode(BeautyMode.EYE_BROW);
        state.setPrimaryName(BeautyMode.EYE_BROW, "arch");
        state.setEyebrowColor(BeautyMode.EYE_BROW, new YMKPrimitiveData.MakeupColor(0xFF332211, 7, 0));
        state.setPrimaryLevel(4);
        BeautyStateSource.EyebrowState brow = BeautyStateSource.EyebrowState.INSTANCE;
        brow.update();
        assertEquals(7, brow.getColorValue());
        assertEquals(4, brow.getShade());
        assertSame(arch, brow.getEffect());
        state.removeMode(BeautyMode.EYE_BROW);
        brow.update();
        assertSame(YMKPrimitiveData.Pattern.NONE, brow.getEffect());
        assertEquals(0, brow.getColorValue());
    }

    @Test
    public void eyebrowDefaultsAndANamelessBrowKeepNoPattern() {
        int original = YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue();
        assertEquals(original, (int) MakeupState.getDefaultIntensity(BeautyMode.EYE_BROW));
        assertEquals(75f, MakeupState.getDefaultIntensity(BeautyMode.EYE_LASHES), 0f);
        assertEquals(original, MakeupState.getEyebrowColorValue(new YMKPrimitiveData.MakeupColor(0xFF000000)));
        assertEquals(5, MakeupState.getEyebrowColorValue(new YMKPrimitiveData.MakeupColor(0xFF000000, 5, 0)));

        // An active brow with no colour and no name falls back to the defaults and no pattern.
        state.addMode(BeautyMode.EYE_BROW);
        BeautyStateSource.EyebrowState.INSTANCE.update();
        assertEquals(original, BeautyStateSource.EyebrowState.INSTANCE.getColorValue());
        assertSame(YMKPrimitiveData.Pattern.NONE, BeautyStateSource.EyebrowState.INSTANCE.getEffect());
    }

    @Test
    public void resetKeepsIntensitiesOnly() {
        state.setIntensity(BeautyMode.BLUSH, 40);
        state.addMode(BeautyMode.BLUSH);
        state.setLabel("look");
        state.setMode(YMKPrimitiveData.Look.EMPTY);
        state.reset();
        assertEquals(40, state.getIntensity(BeautyMode.BLUSH));
        assertEquals(-1000, state.getIntensity(BeautyMode.HAIR_DYE));
        assertFalse(state.hasActiveModes());
        assertEquals("", state.getLabel());
        assertEquals(-1f, state.getStrength(), 0f);
        assertSame(YMKPrimitiveData.MakeupMode.DEFAULT, state.getMode());
    }

    @Test
    public void effectChangesComparePatternsColoursAndTheModesLeftOn() {
        state.addMode(BeautyMode.LIP_STICK);
        state.setPrimaryName(BeautyMode.LIP_STICK, "gloss");
        state.setEyebrowColors(BeautyMode.LIP_STICK, Collections.singletonList(rose));
        assertFalse(MakeupState.hasEffectChanges(Collections.singletonList(effect(BeautyMode.LIP_STICK, "GLOSS", null, rose))));
        assertTrue(MakeupState.hasEffectChanges(Collections.singletonList(effect(BeautyMode.LIP_STICK, "matte", null, rose))));
        assertTrue(MakeupState.hasEffectChanges(Collections.singletonList(
                effect(BeautyMode.LIP_STICK, "gloss", null, new YMKPrimitiveData.MakeupColor(0xFFD23C5A, 50, 0)))));
        // The lipstick left out turns off; reshape modes left out stay.
        assertTrue(MakeupState.hasEffectChanges(Collections.<YMKPrimitiveData.Effect>emptyList()));
        state.removeMode(BeautyMode.LIP_STICK);
        state.addMode(BeautyMode.FACE_RESHAPER);
        assertFalse(MakeupState.hasEffectChanges(Collections.<YMKPrimitiveData.Effect>emptyList()));

        // Eye shadow: the palette counts when both sides have one, then the colours one by one.
        state.setSecondaryName(BeautyMode.EYE_SHADOW, "smoky");
        state.setEyebrowColors(BeautyMode.EYE_SHADOW, Collections.singletonList(rose));
        List<YMKPrimitiveData.Effect> same = Collections.singletonList(effect(BeautyMode.EYE_SHADOW, null, "smoky", rose));
        state.addMode(BeautyMode.EYE_SHADOW);
        assertFalse(MakeupState.hasEffectChanges(same));
        assertTrue(MakeupState.hasEffectChanges(Collections.singletonList(effect(BeautyMode.EYE_SHADOW, null, "nude", rose))));
        assertTrue(MakeupState.hasEffectChanges(Collections.singletonList(effect(BeautyMode.EYE_SHADOW, null, null, rose, rose))));
        assertFalse(MakeupState.hasEffectChanges(Collections.singletonList(effect(BeautyMode.EYE_SHADOW, null, null,
                new YMKPrimitiveData.MakeupColor(0xFFD23C5A, 10, 3)))));
    }
}
