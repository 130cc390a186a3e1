/*
 * Compresses bitmaps through native code into a byte channel. The static block loads the native
 * library before any native method runs. encode checks the quality range and non-null arguments,
 * then passes the format's native number to nCompress. Format.isSupported asks native code whether
 * a format can be encoded.
 */
package com.pf.common.utility;

import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.pf.common.NativeLoader;
import com.pf.common.collect.Preconditions;
import com.pf.common.io.IO;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.util.Map;

final class BitmapEncoder {
  static {
    NativeLoader.load();
  }

  // compresses bitmap into the output channel
  private static native void nCompress(Bitmap bitmap, int format, @IntRange(from = 0, to = 100) int quality, WritableByteChannel oc, @Nullable Map<String, ?> options);

  private static native boolean isFormatSupported(int format);

  /**
   * Adapts the stream to a channel with IO.newChannel, so both overloads go through the same
   * checks.
   */
  public static void encode(Bitmap bitmap, Format format, @IntRange(from = 0, to = 100) int quality, OutputStream output, @Nullable Map<String, ?> options) {
    encode(bitmap, format, quality, IO.newChannel(output), options);
  }

  public static void encode(Bitmap bitmap, Format format, @IntRange(from = 0, to = 100) int quality, WritableByteChannel destination, @Nullable Map<String, ?> options) {
    // The range is inclusive: 0 and 100 pass, while -1 or 101 throw before native code is reached.
    if (quality < 0 || quality > 100) {
      throw new IllegalArgumentException("quality must be in [0, 100], but is was " + quality);
    }
    nCompress(Preconditions.checkNotNull(bitmap, "bitmap == null"), format.nativeInt, quality,
        Preconditions.checkNotNull(destination, "outputChannel == null"), options);
  }

  public enum Format {
    /**
     * The native number is the position of JPEG in Bitmap.CompressFormat.
     */
    JPEG(Bitmap.CompressFormat.JPEG.ordinal()),
    ;

    private final int nativeInt;

    Format(int nativeInt) {
      this.nativeInt = nativeInt;
    }

    public boolean isSupported() {
      boolean result;
      // Any throwable from the native check, including a link failure when the native method isn't
      // bound, reports the format as unsupported instead of propagating.
      try {
        result = isFormatSupported(nativeInt);
      } catch (Throwable t) {
        result = false;
      }
      return result;
    }
  }
}
