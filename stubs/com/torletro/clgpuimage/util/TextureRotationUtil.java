// Stand-in for the GPU filter module's texture coordinates (the module, a renderer, is not
// rebuilt): the quad's texture corners for a rotation and flips.
package com.torletro.clgpuimage.util;

import com.torletro.clgpuimage.Rotation;

public final class TextureRotationUtil {
    /** Bottom-left, bottom-right, top-left, top-right of the texture, unrotated. */
    private static final float[] NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] r = NO_ROTATION.clone();
        for (int turn = 0; turn < rotation.ordinal(); turn++) {
            // A quarter turn moves each corner to the next one clockwise.
            r = new float[]{r[2], r[3], r[6], r[7], r[0], r[1], r[4], r[5]};
        }
        for (int i = 0; i < r.length; i += 2) {
            if (flipHorizontal) {
                r[i] = 1f - r[i];
            }
            if (flipVertical) {
                r[i + 1] = 1f - r[i + 1];
            }
        }
        return r;
    }
}
