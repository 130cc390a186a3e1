package com.pf.common.io;

import android.text.TextUtils;

import com.pf.common.utility.Exceptions;
import com.pf.common.utility.Log;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

public enum IO {
    ;

    /**
     * Null counts as success. Any Throwable from close is logged, and false is returned instead of
     * rethrowing.
     */
    public static boolean closeQuietly(Closeable closeable) {
        boolean success = true;
        try {
            if (closeable != null) {
                closeable.close();
            }
        }
        catch (Throwable e) {
            Log.error("IO", "closeNoThrow", e);
            success = false;
        }

        return success;
    }

    public static boolean closeAll(Closeable... closeables) {
        return closeAllIterable(Arrays.asList(closeables));
    }

    public static boolean closeAllIterable(Iterable<? extends Closeable> closeables) {
        boolean result = true;
        for (Closeable closeable : closeables) {
            boolean iterationResult = closeQuietly(closeable);

            // Every closeable is attempted even after an earlier one fails. The result is true
            // only if all of them succeed.
            result = iterationResult & result;
        }

        return result;
    }

    public static WritableByteChannel newChannel(OutputStream output) {
        WritableByteChannel result;

        if (output instanceof FileOutputStream) {
            // The channel shares its position with the stream, and closing it closes the stream.
            result = ((FileOutputStream)output).getChannel();
        }
        else {
            result = Channels.newChannel(output);
        }

        return result;
    }

    /**
     * Writes buffer to the channel, waiting for and handling incomplete writes until the buffer is completely written
     * or the channel is closed.
     *
     * Expects that the bytebuffer has its position set where data starts in the buffer.
     */
    public static int writeFully(WritableByteChannel writableByteChannel,
                                                ByteBuffer byteBuffer) throws IOException {

        // The return value counts from this position. Example: position 4 with 10 bytes remaining
        // returns 10.
        int byteBufferStart = byteBuffer.position();

        while (byteBuffer.remaining() > 0) {
            final int written = writableByteChannel.write(byteBuffer);
            // A write of 0 also stops the loop, for example on a non-blocking channel that is not
            // ready. The check below then throws.
            if (written <= 0) {
                // No more bytes were written, so don't continue (e.g. the channel is closed)
                break;
            }
        }

        if (byteBuffer.remaining() > 0) {
            throw new IOException("Could not write all bytes.");
        }

        // Only reached when the buffer was written fully.
        return byteBuffer.position() - byteBufferStart;
    }

    /**
     * Copies bytes from the InputStream to the OutputStream, then closes both.
     *
     * @param input The source stream (contents read into output)
     * @param output The target stream, overwritten with patches from input
     * @return true when the copy is complete
     */
    public static boolean copy(InputStream input, OutputStream output) {
        return copyAndMaybeClose(input, output, true /* close streams */);
    }

    public static boolean copyAndMaybeClose(InputStream input, OutputStream output,
                                          boolean close) {
        try {
            final int DEFAULT_BUFFER_SIZE = 8 * 1024;
            final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int bytesRead;
            // Only a negative result ends the loop. A read of 0 bytes just repeats.
            while ( ( bytesRead = input.read( buffer, 0, buffer.length ) ) >= 0 ) {
                output.write( buffer, 0, bytesRead );
            }
            return true;

        }
        catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
        finally {
            // Streams are closed on failure as well as on success. When close is false, the caller
            // owns both streams.
            if (close) {
                IO.closeAll(input, output);
            }
        }
    }

    /**
     * Returns the same slash string but adds trailing slash if missing and it's not an empty string.
     * So: "blah" => "blah/" ... "blah/" => "blah/" ... "" => ""
     */
    public static String withTrailingSlash(String dir) {
        // Null is treated like empty and returns "".
        if (TextUtils.isEmpty(dir)) {
            dir = "";
        }
        else if (!dir.endsWith("/")) {
            dir = dir + "/";
        }
        return dir;
    }

}
