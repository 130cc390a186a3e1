/*
 * Supplies the nose-enhance specifics to the shared beautifier panel: analytics feature tag, title
 * string, beauty mode, stylist feature, and the IntensityRecord field it reads and writes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature;

import com.torletro.youcammakeup.clflurry.FeatureChangeEvent;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.torletro.youcammakeup.clflurry.FeatureOpenEvent;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.IntensityRecord;
import com.renvivel.beautycircle.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

public class NoseEnhancePanel extends BeautifierPanel {

    /**
     * Sends a plain feature event, then a change event carrying the passed value unchanged and
     * marked as changed.
     */
    @Override
    protected void logIntensityChange(int index) {
        new FeatureEvent(YMKFeatures.EventFeature.NoseEnhance).send();
        FeatureChangeEvent event = new FeatureChangeEvent(YMKFeatures.EventFeature.NoseEnhance);
        event.setValue(String.valueOf(index));
        event.markChanged().send();
    }

    @Override
    void logPanelOpen() {
        new FeatureOpenEvent(YMKFeatures.EventFeature.NoseEnhance).send();
    }

    @Override
    protected void applyIntensity(IntensityRecord record, int intensity) {
        record.setNoseEnhanceIntensity(intensity);
    }

    @Override
    protected int getTitleResId() {
        return R.string.beautifier_contour_nose;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.CONTOUR_NOSE;
    }

    /**
     * A stored value of 0 or more is reused; a null record or a negative value gives 35. Example:
     * stored -5 yields 35, and stored 20 yields 20.
     */
    @Override
    protected float getDefaultIntensity(IntensityRecord record) {
        return record != null && record.getNoseEnhanceIntensity() >= 0 ?
                record.getNoseEnhanceIntensity() : 35.0f;
    }

    @Override
    Stylist.StylistFeature getStylistFeature() {
        return Stylist.getInstance().noseEnhance;
    }
}
