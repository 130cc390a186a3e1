// Stand-in for the retouch engine's JNI class (the native engine is not rebuilt): plain Java that
// holds a crop's left, top, width, height and angle, and writes them to and reads them from a
// comma-separated string; a change of resolution is not rebuilt and reports false.
package com.torletro.youcammakeup.jniproxy;

import java.util.Arrays;

final class UIImageRetouchJNI {
    private UIImageRetouchJNI() {
    }

    /** left, top, width, height, angle */
    private static float[] crop(long cPtr) {
        return NativeHeap.get(cPtr);
    }

    static long new_CropRotateParam__SWIG_0() {
        return NativeHeap.alloc(new float[5]);
    }

    static long CropRotateParam_SWIGUpcast(long cPtr) {
        return cPtr;
    }

    static void delete_CropRotateParam(long cPtr) {
        NativeHeap.free(cPtr);
    }

    static boolean CropRotateParam_Compare(long cPtr, CropRotateParam self, long pPtr, RetouchParam p) {
        return p instanceof CropRotateParam && Arrays.equals(crop(cPtr), crop(pPtr));
    }

    static void CropRotateParam_InitFrom(long cPtr, CropRotateParam self, long pPtr, RetouchParam p) {
        if (p instanceof CropRotateParam) {
            System.arraycopy(crop(pPtr), 0, crop(cPtr), 0, 5);
        }
    }

    static String CropRotateParam_EncodeString(long cPtr, CropRotateParam self) {
        float[] c = crop(cPtr);
        return (int) c[0] + "," + (int) c[1] + "," + (int) c[2] + "," + (int) c[3] + "," + c[4];
    }

    static void CropRotateParam_DecodeString(long cPtr, CropRotateParam self, String strFileName) {
        String[] parts = strFileName.split(",");
        float[] c = crop(cPtr);
        for (int i = 0; i < c.length && i < parts.length; i++) {
            c[i] = Float.parseFloat(parts[i].trim());
        }
    }

    static boolean CropRotateParam_ChangeResolution(long cPtr, CropRotateParam self, int width, int height) {
        return false;
    }

    static int CropRotateParam_nLeft_get(long cPtr, CropRotateParam self) {
        return (int) crop(cPtr)[0];
    }

    static int CropRotateParam_nTop_get(long cPtr, CropRotateParam self) {
        return (int) crop(cPtr)[1];
    }

    static int CropRotateParam_nWidth_get(long cPtr, CropRotateParam self) {
        return (int) crop(cPtr)[2];
    }

    static int CropRotateParam_nHeight_get(long cPtr, CropRotateParam self) {
        return (int) crop(cPtr)[3];
    }

    static float CropRotateParam_fAngle_get(long cPtr, CropRotateParam self) {
        return crop(cPtr)[4];
    }
}
