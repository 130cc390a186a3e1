/*
 * Shows recording progress as a sector view whose image is the capture-in-progress button
 * drawable.
 */
package com.torletro.youcammakeup.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.renvivel.beautycircle.R;

import w.SectorShapeView;

/**
 * Draw recording progress with a partial circle
 */
public class LiveRecordingProgressView extends SectorShapeView {
    public LiveRecordingProgressView(Context context) {
        super(context);
        initBitmap();
    }

    public LiveRecordingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    public LiveRecordingProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmap();
    }

    public LiveRecordingProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBitmap();
    }

    /**
     * Every constructor calls this after super(). In edit mode, used by layout previews, the
     * resource decode is skipped and no bitmap is set.
     */
    private void initBitmap() {
        if (!isInEditMode()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_video_capture_ing);
            setBitmap(bitmap);
        }
    }
}
