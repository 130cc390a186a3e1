/*
 * Callback that receives a download's progress as a fraction from 0 to 1.
 */
package com.pf.common.network;

import android.support.annotation.FloatRange;

public interface ProgressListener {
    /**
     * ダウンロードの進捗
     *
     * @param progress 進捗
     */
    void onProgress(@FloatRange(from = 0.0, to = 1.0) final double progress);
}
