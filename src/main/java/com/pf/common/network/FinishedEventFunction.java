/*
 * Guava function that ignores its input file and builds a FinishedEvent from unit's key and file.
 * unit must be set before apply.
 */
package com.pf.common.network;

import android.support.annotation.Nullable;

import com.google.common.base.Function;

import java.io.File;

class FinishedEventFunction implements Function<File, KeyValuePair.KeyFilePair> {
    DownloadUnit unit;

    @Nullable
    @Override
    public KeyValuePair.KeyFilePair apply(final File file) {
        return new DownloadUnit.FinishedEvent(unit.getKey(), unit.getFile());
    }
}
