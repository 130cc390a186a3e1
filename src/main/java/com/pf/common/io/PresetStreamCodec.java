package com.pf.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflate presets: DEFAULT balances size and speed, ALTERNATE favours speed, BASIC leaves the
 * stream unencoded.
 */
public enum PresetStreamCodec implements StreamCodec {
    DEFAULT(Deflater.DEFAULT_COMPRESSION),
    ALTERNATE(Deflater.BEST_SPEED),
    BASIC(Deflater.NO_COMPRESSION);

    private final int level;

    PresetStreamCodec(int level) {
        this.level = level;
    }

    @Override
    public OutputStream wrap(OutputStream output) {
        // Closing the returned stream finishes the deflate data and closes output.
        return level == Deflater.NO_COMPRESSION ? output
                : new DeflaterOutputStream(output, new Deflater(level), true) {
                    @Override
                    public void close() throws IOException {
                        try {
                            super.close();
                        } finally {
                            def.end();
                        }
                    }
                };
    }
}
