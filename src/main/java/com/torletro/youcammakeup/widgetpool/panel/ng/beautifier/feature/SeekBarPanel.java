/*
 * Sets up the seek bar for features whose intensity converts to and from a 0 to 200 bar position
 * through IntensityUtils. User moves on a ready panel write the converted intensity into the
 * IntensityRecord and refresh the effect. The shown text is the converted intensity, not the raw
 * position. At setup the bar starts at the feature's default intensity, which is also written back
 * to the record.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature;

import com.torletro.youcammakeup.unit.BusyDialogFactory;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.utility.IntensityUtils;
import com.torletro.youcammakeup.utility.ResourceUtils;
import com.renvivel.beautycircle.R;

import w.dialogs.BusyIndicatorDialog;

public abstract class SeekBarPanel extends BeautifierPanel {

    @Override
    protected void initSeekBar() {
        // Changes not flagged as from the user, or arriving before the panel is ready, are
        // ignored. The second updateEffect argument is true when the change did not come from the
        // pointer.
        seekBarUnit = new SeekBarUnit.SeekBarBuilder(getView()) {
            @Override
            protected void onProgressChanged(int index, boolean fromUser, boolean fromPointer) {
                if (fromUser && SeekBarPanel.this.isReady()) {
                    SeekBarPanel.this.applyIntensity(SeekBarPanel.this.getIntensityRecord(),
                            IntensityUtils.progressToIntensity(index));
                    SeekBarPanel.this.updateEffect(false, !fromPointer);
                }
            }

            // Converts the raw position, so the text shows an intensity.
            @Override
            protected void showProgressText(int progress) {
                super.showProgressText(IntensityUtils.progressToIntensity(progress));
            }
        };

        seekBarUnit.setBusyIndicator(BusyDialogFactory.from(SeekBarPanel.this)
                .setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        // The default is truncated to int for both the bar and the record, so the two agree. For
        // example, 30.7 becomes 30 in both.
        float defaultIntensity = getDefaultIntensity(getIntensityRecord());
        seekBarUnit.setProgressBackgroundColor(ResourceUtils.getColor(R.color.seek_bar_progress_bg_feature_room));
        // Positions run from 0 to 200, and the max is set before the initial progress is placed on
        // that range.
        seekBarUnit.setMax(200);
        seekBarUnit.setProgress(IntensityUtils.intensityToProgress((int) defaultIntensity));
        // The record gets the default directly, so it holds the starting intensity even if the bar
        // is never moved.
        applyIntensity(getIntensityRecord(), (int) defaultIntensity);
    }
}
