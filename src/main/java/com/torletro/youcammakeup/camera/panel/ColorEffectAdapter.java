package com.torletro.youcammakeup.camera.panel;

/**
 * The camera's colour effects as its effect list shows them.
 */
public final class ColorEffectAdapter {
    private ColorEffectAdapter() {
    }

    /** A colour effect's id and its name. */
    public static final class EffectInfo {
        private final String effectId;
        private final String effectName;

        public EffectInfo(String effectId, String effectName) {
            this.effectId = effectId;
            this.effectName = effectName;
        }

        public String getEffectId() {
            return effectId;
        }

        public String getEffectName() {
            return effectName;
        }
    }
}
