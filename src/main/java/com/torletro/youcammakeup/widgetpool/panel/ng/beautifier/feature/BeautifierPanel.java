package com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pf.ymk.model.BeautyMode;
import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.IntensityRecord;
import com.torletro.youcammakeup.unit.SeekBarUnit;

/**
 * A beautifier feature's panel: a title and a seek bar. Moving the bar writes the feature's value
 * into the edit's intensity record and applies it through the editor's kernel; the final value of
 * a change is logged. The default bar runs from 0 to 100 and its position is the intensity.
 */
public abstract class BeautifierPanel extends Fragment {
    protected SeekBarUnit seekBarUnit;
    private boolean ready;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_beautifier, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.beautifierTitle)).setText(getTitleResId());
        initSeekBar();
        ready = true;
        logPanelOpen();
        updateEffect(true, false);
    }

    @Override
    public void onDestroyView() {
        ready = false;
        super.onDestroyView();
    }

    protected void initSeekBar() {
        seekBarUnit = new SeekBarUnit.SeekBarBuilder(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean fromPointer) {
                if (fromUser && isReady()) {
                    applyIntensity(getIntensityRecord(), progress);
                    updateEffect(false, !fromPointer);
                }
            }
        };
        int defaultIntensity = (int) getDefaultIntensity(getIntensityRecord());
        seekBarUnit.setMax(100);
        seekBarUnit.setProgress(defaultIntensity);
        applyIntensity(getIntensityRecord(), defaultIntensity);
    }

    /** True once the seek bar is set up, until the view goes. */
    protected boolean isReady() {
        return ready;
    }

    protected IntensityRecord getIntensityRecord() {
        return Stylist.getInstance().getIntensityRecord();
    }

    /**
     * Applies the record's value of this feature through the kernel; forced, it renders even an
     * unchanged value. A committed change is logged with the bar's position.
     */
    protected void updateEffect(boolean force, boolean commit) {
        getStylistFeature().apply(getDefaultIntensity(getIntensityRecord()), force);
        if (commit) {
            logIntensityChange(seekBarUnit.getProgress());
        }
    }

    protected abstract void applyIntensity(IntensityRecord record, int intensity);

    /** The record's value of this feature, or the feature's default when the record has none. */
    protected abstract float getDefaultIntensity(IntensityRecord record);

    protected abstract void logIntensityChange(int index);

    abstract void logPanelOpen();

    abstract Stylist.StylistFeature getStylistFeature();

    protected abstract int getTitleResId();

    public abstract BeautyMode getBeautyMode();
}
