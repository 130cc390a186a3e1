package com.torletro.youcammakeup.unit;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvivel.beautycircle.R;

/**
 * A panel's seek bar and its value label. A drag reports each step with fromPointer true, and its
 * release reports the final value with fromPointer false, under the busy indicator if one is set.
 */
public abstract class SeekBarUnit {
    private final SeekBar seekBar;
    private final TextView progressText;
    private BusyDialogFactory busyIndicator;
    private boolean tracking;

    private SeekBarUnit(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.beautifierSeekBar);
        progressText = (TextView) view.findViewById(R.id.beautifierValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showProgressText(progress);
                SeekBarUnit.this.onProgressChanged(progress, fromUser, tracking);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                BusySession session = busyIndicator != null ? busyIndicator.show() : BusySession.EMPTY;
                try {
                    SeekBarUnit.this.onProgressChanged(bar.getProgress(), true, false);
                } finally {
                    session.close();
                }
            }
        });
    }

    protected abstract void onProgressChanged(int progress, boolean fromUser, boolean fromPointer);

    protected void showProgressText(int progress) {
        progressText.setText(String.valueOf(progress));
    }

    public void setBusyIndicator(BusyDialogFactory busyIndicator) {
        this.busyIndicator = busyIndicator;
    }

    public void setProgressBackgroundColor(int color) {
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        showProgressText(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * Binds the seek bar in a panel's view; subclasses take its changes.
     */
    public abstract static class SeekBarBuilder extends SeekBarUnit {
        public SeekBarBuilder(View view) {
            super(view);
        }
    }
}
