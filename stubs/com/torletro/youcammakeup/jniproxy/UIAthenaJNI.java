// Stand-in for the brush-mask engine's JNI class (the native engine is not rebuilt): plain Java
// that holds the image and the strokes given to it; no mask is drawn, so getMask returns null.
package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

final class UIAthenaJNI {
    private UIAthenaJNI() {
    }

    private static final class AthenaState {
        Image image;
        final List<float[]> strokePoints = new ArrayList<>();
        boolean inStroke;
        boolean inverted;
    }

    private static AthenaState athena(long cPtr) {
        return NativeHeap.get(cPtr);
    }

    static long new_CUIAthena__SWIG_0() {
        return NativeHeap.alloc(new AthenaState());
    }

    static void delete_CUIAthena(long cPtr) {
        NativeHeap.free(cPtr);
    }

    static boolean CUIAthena_initialize(long cPtr, Athena self, long cImagePtr, Image cImage) {
        athena(cPtr).image = cImage;
        return cImage != null;
    }

    static boolean CUIAthena_clear(long cPtr, Athena self) {
        athena(cPtr).strokePoints.clear();
        athena(cPtr).inverted = false;
        return true;
    }

    static boolean CUIAthena_beginStroke(long cPtr, Athena self, int eType, int nRadius) {
        AthenaState state = athena(cPtr);
        state.inStroke = state.image != null;
        return state.inStroke;
    }

    static boolean CUIAthena_addStrokePoint(long cPtr, Athena self, float fX, float fY) {
        AthenaState state = athena(cPtr);
        if (state.inStroke) {
            state.strokePoints.add(new float[]{fX, fY});
        }
        return state.inStroke;
    }

    static boolean CUIAthena_endStroke(long cPtr, Athena self) {
        AthenaState state = athena(cPtr);
        boolean wasInStroke = state.inStroke;
        state.inStroke = false;
        return wasInStroke;
    }

    static boolean CUIAthena_invert(long cPtr, Athena self) {
        athena(cPtr).inverted = !athena(cPtr).inverted;
        return true;
    }

    static Object CUIAthena_getMask(long cPtr, Athena self, boolean bRawData) {
        return null;
    }
}
