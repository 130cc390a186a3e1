// Stand-in for the GPU filter module's quality check filter (the module, a renderer, is not
// rebuilt): the test image is a ramp of every byte value, and the result must give each back.
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CLCheckGPUQualityFilter extends GPUImageFilter {
    public enum CheckQualityType {
        BYTE_TO_FLOAT_MAPPING
    }

    public CLCheckGPUQualityFilter(CheckQualityType type) {
    }

    /** 256 pixels in a row, grey from 0 to 255. */
    public static Bitmap createTestBitmap(CheckQualityType type) {
        Bitmap bitmap = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 256; x++) {
            bitmap.setPixel(x, 0, Color.rgb(x, x, x));
        }
        return bitmap;
    }

    /** Every byte value came back within one step. */
    public static boolean checkResult(Bitmap result) {
        for (int x = 0; x < 256; x++) {
            int pixel = result.getPixel(x, 0);
            if (Math.abs(Color.red(pixel) - x) > 1 || Math.abs(Color.green(pixel) - x) > 1 || Math.abs(Color.blue(pixel) - x) > 1) {
                return false;
            }
        }
        return true;
    }
}
