/*
 * Supplies the face-reshaper specifics to the seek-bar beautifier panel: analytics tag, title
 * string, beauty mode, stylist feature, and the IntensityRecord field it reads and writes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature;

import com.torletro.youcammakeup.clflurry.FeatureChangeEvent;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.torletro.youcammakeup.clflurry.FeatureOpenEvent;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.IntensityRecord;
import com.torletro.youcammakeup.utility.IntensityUtils;
import com.renvivel.beautycircle.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

public class FaceReshaperPanel extends SeekBarPanel {
    /**
     * The seek-bar position is converted with progressToIntensity before logging, matching the
     * value SeekBarPanel passes to applyIntensity.
     */
    @Override
    protected void logIntensityChange(int index) {
        new FeatureEvent(YMKFeatures.EventFeature.FaceReshaper).send();
        FeatureChangeEvent event = new FeatureChangeEvent(YMKFeatures.EventFeature.FaceReshaper);
        event.setValue(String.valueOf(IntensityUtils.progressToIntensity(index)));
        event.markChanged().send();
    }

    @Override
    void logPanelOpen() {
        new FeatureOpenEvent(YMKFeatures.EventFeature.FaceReshaper).send();
    }

    @Override
    protected void applyIntensity(IntensityRecord record, int intensity) {
        record.setFaceReshaperIntensity(intensity);
    }

    @Override
    protected int getTitleResId() {
        return R.string.beautifier_face_reshape;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_RESHAPER;
    }

    /**
     * The default of -30 is itself negative, so a test of 0 or more would discard it once stored.
     * Here only values of -1000 or lower, or a null record, fall back to -30. Example: stored -30
     * yields -30, and stored -1000 yields -30 through the fallback.
     */
    @Override
    protected float getDefaultIntensity(IntensityRecord record) {
        return record != null && record.getFaceReshaperIntensity() > -1000 ?
                record.getFaceReshaperIntensity() : -30.0f;
    }

    @Override
    Stylist.StylistFeature getStylistFeature() {
        return Stylist.getInstance().faceReshaper;
    }
}
