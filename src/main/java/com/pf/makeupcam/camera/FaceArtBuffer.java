package com.pf.makeupcam.camera;

import android.graphics.Point;
import android.graphics.PointF;

import android.support.annotation.Keep;

/**
 * Mutable holder for one or two face-art image buffers, with their sizes, strides, anchor points,
 * intensity and blend settings, all kept in public fields for other code to read and fill.
 * AllocByteArray sizes only the first buffer at four bytes per pixel and reallocates it only when
 * the dimensions change.
 */
@Keep
public final class FaceArtBuffer {
    public byte[] data = null;
    public byte[] data_2 = null;
    public Point face_art_roi = new Point(0, 0);
    public PointF anchor_point_left = new PointF(285, 288);
    public PointF anchor_point_top = new PointF(459, 213);
    public PointF anchor_point_right = new PointF(633, 288);
    public PointF anchor_point_bottom = new PointF(459, 363);

    public int width = 0;
    public int height = 0;
    public int stride = 0;

    public int width_2 = 0;
    public int height_2 = 0;
    public int stride_2 = 0;

    public int intensity = 0;
    public int blend_mode = 6;
    public boolean is_enable = false;

    /**
     * For 100 by 50 this sets the stride to 400 and allocates 20000 bytes. A call with the same
     * size keeps the existing array and its contents. The second buffer's fields are never touched
     * here.
     */
    public void AllocByteArray(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            this.stride = width * 4;
            this.data = new byte[width * height * 4];
        }
    }
}
