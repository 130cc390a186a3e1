// Stand-in for the GPU filter module's beauty filter (the module, a renderer, is not rebuilt):
// the colour effects it offers.
package com.torletro.clgpuimage;

public interface IBeautyFilter2 {
    enum EffectMode {
        PORTRAIT_CANDY, PORTRAIT_AESTHETIC, PORTRAIT_GENTLE, PORTRAIT_COOL, PORTRAIT_RETRO, PORTRAIT_FOREST,
        PORTRAIT_FRESH, PORTRAIT_ELEGANT, PORTRAIT_SOFTLIGHT, PORTRAIT_VINTAGE, PORTRAIT_BLACK_WHITE, PORTRAIT_RED,
        PORTRAIT_WARM, PORTRAIT_LIGHT
    }
}
