/*
 * Supplies the eye-enlarger specifics to the seek-bar beautifier panel: analytics tag, title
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

public class EyeEnlargerPanel extends SeekBarPanel {
    /**
     * The seek-bar position is converted with progressToIntensity before logging. This is the same
     * conversion SeekBarPanel applies before applyIntensity, so the logged value is on the scale
     * that gets stored.
     */
    @Override
    protected void logIntensityChange(int index) {
        new FeatureEvent(YMKFeatures.EventFeature.EyeEnlarger).send();
        FeatureChangeEvent event = new FeatureChangeEvent(YMKFeatures.EventFeature.EyeEnlarger);
        event.setValue(String.valueOf(IntensityUtils.progressToIntensity(index)));
        event.markChanged().send();
    }

    @Override
    void logPanelOpen() {
        new FeatureOpenEvent(YMKFeatures.EventFeature.EyeEnlarger).send();
    }

    @Override
    protected void applyIntensity(IntensityRecord record, int intensity) {
        record.setEyeEnlargerIntensity(intensity);
    }

    @Override
    protected int getTitleResId() {
        return R.string.beautifier_enlarge_eye;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_ENLARGER;
    }

    /**
     * Only values at or below -1000 are treated as unset, so negative intensities are kept. A null
     * record or a value of -1000 or lower gives 30. Example: stored -20 yields -20, and stored
     * -1000 yields 30.
     */
    @Override
    protected float getDefaultIntensity(IntensityRecord record) {
        return record != null && record.getEyeEnlargerIntensity() > -1000 ?
                record.getEyeEnlargerIntensity() : 30.0f;
    }

    @Override
    Stylist.StylistFeature getStylistFeature() {
        return Stylist.getInstance().eyeEnlarger;
    }
}
