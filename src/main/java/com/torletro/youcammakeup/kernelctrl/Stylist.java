package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.jniproxy.AlignmentData;
import com.torletro.youcammakeup.jniproxy.Image;
import com.torletro.youcammakeup.jniproxy.Venus;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.IntensityRecord;

/**
 * The photo editor's kernel: the photo being edited, its intensity record, and the beautifier
 * features, each of which renders the photo again through the makeup engine when applied.
 */
public final class Stylist {
    private static final Stylist INSTANCE = new Stylist();

    public final StylistFeature eyeEnlarger = new StylistFeature(BeautyMode.EYE_ENLARGER);
    public final StylistFeature faceReshaper = new StylistFeature(BeautyMode.FACE_RESHAPER);
    public final StylistFeature eyeSparkle = new StylistFeature(BeautyMode.EYE_SPARKLE);
    public final StylistFeature eyeBag = new StylistFeature(BeautyMode.EYE_BAG_REMOVAL);
    public final StylistFeature noseEnhance = new StylistFeature(BeautyMode.CONTOUR_NOSE);
    public final StylistFeature shineRemoval = new StylistFeature(BeautyMode.SHINE_REMOVAL);
    public final StylistFeature faceContour = new StylistFeature(BeautyMode.CONTOUR_FACE);

    private final Venus venus = new Venus();
    private final Image result = new Image();
    private final AlignmentData focusView = new AlignmentData();
    private Image source = new Image();
    private IntensityRecord intensityRecord = new IntensityRecord();
    private RenderListener renderListener;

    public interface RenderListener {
        void onRendered(Bitmap result);
    }

    public static Stylist getInstance() {
        return INSTANCE;
    }

    /** Starts editing a photo, with a new intensity record. */
    public synchronized void setImage(Bitmap photo) {
        source = new Image(photo);
        intensityRecord = new IntensityRecord();
        render();
    }

    public synchronized IntensityRecord getIntensityRecord() {
        return intensityRecord;
    }

    /** The photo as the engine last rendered it. */
    public synchronized Bitmap getResult() {
        return result.getBitmap();
    }

    public synchronized void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    private synchronized boolean render() {
        boolean rendered = venus.getMakeupImage(source, result, focusView);
        if (rendered && renderListener != null) {
            renderListener.onRendered(result.getBitmap());
        }
        return rendered;
    }

    public final class StylistFeature {
        private final BeautyMode mode;
        private float intensity = Float.NaN;

        StylistFeature(BeautyMode mode) {
            this.mode = mode;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public float getIntensity() {
            return intensity;
        }

        /**
         * Renders the photo with the feature at this intensity. Unless forced, an unchanged
         * intensity renders nothing and returns false.
         */
        public boolean apply(float intensity, boolean force) {
            if (!force && intensity == this.intensity) {
                return false;
            }
            this.intensity = intensity;
            return render();
        }
    }
}
