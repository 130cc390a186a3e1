/*
 * Snapshot holders that copy beauty settings out of the shared MakeupState singleton (getInstance,
 * not getCurrent) into plain fields, refreshed each time update() is called. FaceBeautyState
 * copies the face-reshape and eye-enlarge switches with their intensities. EyebrowState is a
 * single shared instance holding colour, shade and pattern. It looks the pattern up again only
 * when the eyebrow primary name changes, and it falls back to its defaults whenever the eyebrow
 * mode is off.
 */
package com.pf.makeupcam.camera;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import android.support.annotation.Keep;
import lombok.Getter;

public interface BeautyStateSource {

    void update();

    @Keep
    final class FaceBeautyState implements BeautyStateSource {

        public static final FaceBeautyState NULL = new FaceBeautyState();

        boolean is_face_reshape_enabled;
        int face_reshape_intensity;

        boolean is_enlarge_eye_enabled;
        int enlarge_eye_intensity;

        FaceBeautyState() {}

        @Override
        public void update() {
            MakeupState state = MakeupState.getInstance();
            is_face_reshape_enabled = state.isModeActive(BeautyMode.FACE_RESHAPER);
            // An active mode with no stored intensity yields -1000 from getIntensity. An inactive
            // mode is forced to 0 here, so stale intensities never leak out.
            face_reshape_intensity = is_face_reshape_enabled ? state.getIntensity(BeautyMode.FACE_RESHAPER) : 0;
            is_enlarge_eye_enabled = state.isModeActive(BeautyMode.EYE_ENLARGER);
            enlarge_eye_intensity = is_enlarge_eye_enabled ? state.getIntensity(BeautyMode.EYE_ENLARGER) : 0;
        }
    }

    final class EyebrowState implements BeautyStateSource {
        public static final EyebrowState INSTANCE = new EyebrowState();

        @Getter
        private int colorValue;

        @Getter
        private int shade;

        @Getter
        private YMKPrimitiveData.Pattern effect;

        private EyebrowState() {
            reset();
        }

        /**
         * Defaults shared by construction and by update when eyebrows are off. Because effect
         * starts as NONE, it is never null when update reads its name.
         */
        private void reset() {
            colorValue = 0;
            shade = 0;
            effect = YMKPrimitiveData.Pattern.NONE;
        }

        @Override
        public void update() {
            MakeupState state = MakeupState.getInstance();
            if (state.isModeActive(BeautyMode.EYE_BROW)) {
                YMKPrimitiveData.MakeupColor color = state.getFirstEyebrowColor(BeautyMode.EYE_BROW);
                // With no stored colour, the default intensity for EYE_BROW (the
                // EyebrowMode.ORIGINAL value) is used as the colour.
                colorValue = color != null ? MakeupState.getEyebrowColorValue(color) : (int) MakeupState.getDefaultIntensity(BeautyMode.EYE_BROW);
                shade = state.getPrimaryLevel();
                String name = state.getPrimaryName(BeautyMode.EYE_BROW);
                // The pattern is fetched only when the name differs from the cached one. A null
                // name never equals, so the lookup runs again, but getEffect(null) returns null
                // and the effect stays NONE.
                if (!effect.getName().equals(name)) {
                    YMKPrimitiveData.Pattern newEffect = state.getEffect(name);
                    effect = newEffect == null ? YMKPrimitiveData.Pattern.NONE : newEffect;
                }
            } else {
                reset();
            }
        }
    }
}
