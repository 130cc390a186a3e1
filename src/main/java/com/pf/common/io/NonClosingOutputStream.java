package com.pf.common.io;

import java.io.OutputStream;

/**
 * An output stream that can be used as a facade for a block of code that expects to close the stream but not in the
 * case of the block.
 */
public class NonClosingOutputStream extends DelegatingOutputStream.WrappingOutputStream {

    /**
     * The wrapped stream stays owned by the caller, who must flush and close it.
     */
    public NonClosingOutputStream(OutputStream output) { super(output); }

    @Override
    public final void close() {
        // pretend we close
    }
}
