/*
 * Single-instance codec that wraps an output stream in a GZIP compressor; the IOException the
 * constructor can raise while writing the header is rethrown unchecked.
 */
package com.pf.common.io;

import com.pf.common.utility.Exceptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public enum GZIPStreamCodec implements StreamCodec {

    INSTANCE;

    @Override
    public OutputStream wrap(OutputStream output) {
        try {
            return new GZIPOutputStream(output);
        }
        catch (IOException e) {
            throw Exceptions.propagate(e);
        }
    }

    @Override
    public String toString() {
        return "GZIPStreamCodec";
    }
}
