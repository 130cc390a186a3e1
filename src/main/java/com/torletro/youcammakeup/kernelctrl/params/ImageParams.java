/*
 * A deprecated interface that only holds Settings2, a plain bag of public mutable fields
 * describing one image's view state. Settings2 has no methods, defaults or checks, so each field
 * starts at Java's zero or null until callers set it.
 */
package com.torletro.youcammakeup.kernelctrl.params;

import android.graphics.Matrix;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageViewer;

@Deprecated
public interface ImageParams {
    class Settings2 {
        public long sessionId;
        public UIImageOrientation orientation;
        public DevelopSetting developSetting;
        public ImageViewer.ViewerInfo.ViewMode viewMode;
        public int width, height;
        public int zoom, minZoom, maxZoom;
        public ImageViewer.ImagePoint centerPoint, startPoint, endPoint;
        public Matrix matrix;
        public float scaleX, scaleY;
        public int rotation;
        public int offsetX, offsetY;
    }

}
