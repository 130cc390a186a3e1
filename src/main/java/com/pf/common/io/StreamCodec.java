package com.pf.common.io;

import java.io.OutputStream;

/**
 * Wraps an output stream in an encoding stream, or returns the same stream unwrapped if no encoding
 * should be applied.
 */
public interface StreamCodec {

    /**
     * Wrap the stream in an encoding stream. Clients should assume that the returned stream may be the same
     * object as the passed in stream.
     * @param output The source stream.
     * @return The next stream in this chain.
     */
    OutputStream wrap(OutputStream output);
}
