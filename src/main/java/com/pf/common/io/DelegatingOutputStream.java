/*
 * Forwards every OutputStream operation, including flush and close, to the stream returned by
 * delegate(), which is looked up again on each call; WrappingOutputStream supplies a fixed target
 * given at construction.
 */
package com.pf.common.io;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DelegatingOutputStream extends OutputStream {

    @Override
    public void close() throws IOException {
        delegate().close();
    }

    @Override
    public void flush() throws IOException {
        delegate().flush();
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        // Forwarding the whole-array call, instead of inheriting OutputStream's default, lets the
        // delegate's own bulk write handle it.
        delegate().write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        delegate().write(buffer, offset, length);
    }

    @Override
    public void write(int oneByte) throws IOException {
        delegate().write(oneByte);
    }

    protected abstract OutputStream delegate();

    public static class WrappingOutputStream extends DelegatingOutputStream {

        private final OutputStream target;

        public WrappingOutputStream(OutputStream target) {
            this.target = target;
        }

        @Override
        protected OutputStream delegate() {
            return target;
        }
    }
}
