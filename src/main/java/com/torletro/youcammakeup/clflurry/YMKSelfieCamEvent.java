/*
 * Keeps selfie-camera event state in static fields; setEffectInfo copies the id and name out of
 * the given EffectInfo.
 */
package com.torletro.youcammakeup.clflurry;

import android.support.annotation.NonNull;

import com.torletro.youcammakeup.camera.panel.ColorEffectAdapter.EffectInfo;

public class YMKSelfieCamEvent extends BaseEvent {
    public static enum Source {
        TUTORIAL("tutorial"), LAUNCHER_TILE("launcher_tile"), DEEP_LINK("deeplink") {
        }
        ;
        private final String name;

        Source(String s) {
            name = s;
        }
    }

    private static Source source = Source.LAUNCHER_TILE;
    private static String category = "", subCategory = "";
    private static String effectId;
    private static String effectName;

    /**
     * effectInfo must be non-null; each call overwrites both fields, even when a getter returns
     * null.
     */
    public static void setEffectInfo(@NonNull EffectInfo effectInfo) {
        effectId = effectInfo.getEffectId();
        effectName = effectInfo.getEffectName();
    }

    protected YMKSelfieCamEvent() {
        super(null);
    }
}
