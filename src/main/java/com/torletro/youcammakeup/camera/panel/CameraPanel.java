package com.torletro.youcammakeup.camera.panel;

import com.pf.ymk.model.YMKPrimitiveData;

/**
 * The camera's makeup panels.
 */
public final class CameraPanel {
    private CameraPanel() {
    }

    /** Told the item, such as a look, that the camera now shows; null when none. */
    public interface OnItemChangeListener {
        void onItemChange(YMKPrimitiveData.Item item);
    }
}
