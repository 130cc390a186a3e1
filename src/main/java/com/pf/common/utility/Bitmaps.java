/*
 * Creates, copies, crops and encodes Android bitmaps. The creation helpers route platform results
 * through checkCreated, which turns a null result into BitmapCreateError. Encoding goes through
 * BitmapCodec: its static fields hold ready instances. CompressProfile.of picks between platform
 * compression and the native BitmapEncoder for JPEG. Raw writes a header followed by the locked
 * pixel memory, and StreamCodecWrapper feeds another encoder's output through a StreamCodec such
 * as GZIP. BitmapCodec.encode(bitmap, stream, close) is the shared entry point that optionally
 * closes the stream after the subclass encoder returns or throws.
 */
package com.pf.common.utility;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pf.common.NativeLoader;
import com.pf.common.io.GZIPStreamCodec;
import com.pf.common.io.IO;
import com.pf.common.io.NonClosingOutputStream;
import com.pf.common.io.PresetStreamCodec;
import com.pf.common.io.StreamCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;

public final class Bitmaps {
  /**
   * A single shared instance, configured in the static block below; any change to it affects every
   * caller that passes it.
   */
  public static final Options decodeOptions = new Options();

  static {
    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    decodeOptions.inMutable = true;
    decodeOptions.inPreferQualityOverSpeed = true;

    // A missing library is only logged here; lockPixels and unlockPixels, and therefore Raw.write,
    // rely on it.
    if (!NativeLoader.isLoaded()) {
      Log.debug("Bitmaps", "Could not load native libraries.");
    }
  }

  /**
   * Raw.write pairs each call with unlockPixels in a finally block, so the pixels are unlocked
   * even when writing fails.
   */
  public static native ByteBuffer lockPixels(Bitmap bitmap);

  public static native void unlockPixels(Bitmap bitmap);

  @SuppressWarnings("UnusedDeclaration")
  public static Decoder fromFile(final String path) {
    // The returned decoder ignores insets and decodes the whole file with the given options;
    // BitmapFactory.decodeFile returns null when the file can't be decoded.
    return new Decoder() {
      @Override
      @Nullable
      public Bitmap decode(@Nullable Rect insets, @Nullable Options options) {
        return BitmapFactory.decodeFile(path, options);
      }

      @Override
      public String toString() {
        return "Bitmaps.Decoder.FilePath [pathName=" + path + "]";
      }
    };
  }

  // BitmapCreateError is an OutOfMemory error
  @NonNull
  public static Bitmap crop(Bitmap src, int x, int y, int width, int height) throws BitmapCreateError {
    // Size and offset go into the error text, e.g. crop(src, 10, 20, 100, 50) reports
    // "100x50+10+20".
    return checkCreated(Bitmap.createBitmap(src, x, y, width, height), width + "x" + height + "+" + x + "+" + y);
  }

  // BitmapCreateError is an OutOfMemory error
  @NonNull
  public static Bitmap copy(Bitmap src) throws BitmapCreateError {
    Bitmap copy = Bitmap.createBitmap(src);
    // Bitmap.createBitmap(src) may hand back src itself; an explicit immutable copy with the same
    // config then makes sure the caller never receives src, and a null copy still becomes
    // BitmapCreateError.
    if (copy == src) {
      copy = src.copy(src.getConfig(), false);
    }
    return checkCreated(copy, "src:" + describe(src));
  }

  // BitmapCreateError is an OutOfMemory error
  @SuppressWarnings("UnusedDeclaration")
  @NonNull
  public static Bitmap cropWithMatrix(Bitmap src, int x, int y, int width, int height, Matrix matrix, boolean filter) throws BitmapCreateError {
    return checkCreated(Bitmap.createBitmap(src, x, y, width, height, matrix, filter), width + "x" + height + "+" + x + "+" + y + " matrix:" + matrix + " filter:" + filter);
  }

  // BitmapCreateError is an OutOfMemory error
  @NonNull
  public static Bitmap create(int width, int height, Bitmap.Config config) throws BitmapCreateError {
    return checkCreated(Bitmap.createBitmap(width, height, config), width + "x" + height + " " + config);
  }


  /**
   * Because BitmapCreateError extends OutOfMemoryError, callers that catch out-of-memory failures
   * also catch this null-result case.
   */
  private static Bitmap checkCreated(Bitmap bitmap, String params) throws BitmapCreateError {
    if (bitmap == null) {
      throw new BitmapCreateError("Bitmap.createBitmap() returns null: " + params);
    }
    return bitmap;
  }

  public static void compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality, OutputStream stream) {
    // A profile is built on each call through CompressProfile.of, so the JPEG encoder choice
    // applies here too, and the stream is always closed afterwards.
    CompressProfile.of(format, quality).encode(bitmap, stream, true);
  }

  /**
   * Tolerates null, for logs and error messages; e.g. a 100x50 ARGB_8888 bitmap yields its
   * toString followed by "[100x50, config=ARGB_8888, ...]".
   */
  public static String describe(Bitmap b) {
    String desc;

    if (b == null) {
      desc = "null";
    } else {
      desc = b + " [" + b.getWidth() + "x" + b.getHeight() + ", config=" + b.getConfig() + ", hasAlpha=" + b.hasAlpha() + ", isRecycled=" + b.isRecycled() + ", isMutable=" + b.isMutable() + "]";
    }

    return desc;
  }

  public static boolean isUsable(Bitmap bitmap) {
    return bitmap != null && !bitmap.isRecycled();
  }

  public interface Decoder {
    @Nullable
    Bitmap decode(@Nullable Rect insets, @Nullable Options options);
  }

  @SuppressWarnings("UnusedDeclaration")
  public static final class Raw {
    public static final RawCodec instance = new RawCodec();

    /**
     * Closes os itself when close is true, even if the channel write throws; with close false the
     * caller keeps ownership of os.
     */
    public static void write(Bitmap bitmap, final OutputStream os, boolean close) {
      try {
        @SuppressWarnings("resource")
        WritableByteChannel wc = IO.newChannel(os);
        write(bitmap, wc, close);
      } finally {
        if (close) {
          IO.closeQuietly(os);
        }
      }
    }

    /**
     * Writes the header and then the locked pixel buffer. Any failure, checked or not, is rethrown
     * through Exceptions.propagate, and the channel is closed afterwards when close is true.
     */
    public static void write(Bitmap bitmap, WritableByteChannel os, boolean close) {
      try {
        // Building the header first means an unsupported config fails before any byte is written.
        AndroidBitmap.BitmapHeader header = new AndroidBitmap.BitmapHeader(bitmap);
        IO.writeFully(os, header.toHeaderBuffer());

        final ByteBuffer pixels = lockPixels(bitmap);
        try {
          IO.writeFully(os, pixels);
        } finally {
          unlockPixels(bitmap);
        }
      } catch (Throwable t) {
        throw Exceptions.propagate(t);
      } finally {
        if (close) {
          IO.closeQuietly(os);
        }
      }
    }

    private static class AndroidBitmap {
      /**
       * Maps Bitmap.Config values to the numbers stored in the header's format field. NONE has a
       * null config, so a bitmap whose getConfig() returns null maps to NONE.
       */
      enum Format {
        NONE(0, null),
        RGBA_8888(1, Bitmap.Config.ARGB_8888),
        RGB_565(4, Bitmap.Config.RGB_565),
        RGBA_4444(7, Bitmap.Config.ARGB_4444),
        A_8(8, Bitmap.Config.ALPHA_8),
        ;

        final int nativeValue;
        final Bitmap.Config config;

        Format(int nativeValue, Bitmap.Config config) {
          this.nativeValue = nativeValue;
          this.config = config;
        }

        /**
         * Compares by identity in declaration order; a config with no entry throws
         * IllegalArgumentException.
         */
        public static Format fromConfig(Bitmap.Config config) {
          for (Format format : values()) {
            if (format.config == config) {
              return format;
            }
          }

          throw new IllegalArgumentException();
        }
      }

      static class BitmapHeader {
        final int width;
        final int height;
        final int rowBytes;
        final Format format;

        BitmapHeader(Bitmap bitmap) {
          width = bitmap.getWidth();
          height = bitmap.getHeight();
          rowBytes = bitmap.getRowBytes();
          format = Format.fromConfig(bitmap.getConfig());
        }

        ByteBuffer toHeaderBuffer() {
          final int headerSize = 28; // 7 ints

          // Native byte order, so the header's ints are laid out the way the device encodes them.
          ByteBuffer header = ByteBuffer.allocateDirect(headerSize).order(ByteOrder.nativeOrder());
          // Six ints are written: a fixed magic, the fixed value 20, width, height, rowBytes and
          // the format number. allocateDirect zero-fills, so the seventh int stays zero.
          header.putInt(0x504D4241); // magic
          header.putInt(20);
          header.putInt(width);
          header.putInt(height);
          header.putInt(rowBytes);
          header.putInt(format.nativeValue);

          ((Buffer) header).clear();

          // clear has reset position to 0 and limit to 28, so writeFully sends all seven ints, not
          // just what follows the last put.
          return header;
        }
      }
    }

    /**
     * Never closes the stream itself; that is left to BitmapCodec.encode(bitmap, o, close).
     */
    private static class RawCodec extends BitmapCodec implements Codec {
      @Override
      public void encode(Bitmap bitmap, OutputStream o) {
        Raw.write(bitmap, o, false);
      }

      @Override
      public String toString() {
        return "AndroidBitmapRawCodec";
      }
    }
  }

  public static class BitmapCreateError extends OutOfMemoryError {
    public BitmapCreateError(String detailMessage) {
      super(detailMessage);
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  public interface Encoder {
    void encode(Bitmap bitmap, OutputStream os);
  }

  /**
   * A marker sub-interface; it is implemented by RawCodec, GzipCodec, ConfiguredStreamCodec and
   * PngCompressProfile.
   */
  public interface Codec extends Encoder {
  }

  public static class CodecWrapper extends BitmapCodec {
    private final Encoder codec;

    public CodecWrapper(Encoder codec) {
      // Rejects null up front, so encode never meets a missing delegate later.
      if (codec == null) {
        throw new NullPointerException("codec == null");
      }
      this.codec = codec;
    }

    @Override
    public void encode(Bitmap bitmap, OutputStream os) {
      codec.encode(bitmap, os);
    }
  }

  public static class GzipCodec extends StreamCodecWrapper implements Codec {
    /**
     * This field and BitmapCodec's static block read each other during class initialization.
     * Whichever class initializes first sees the other field still null and creates the instance,
     * and the other then reuses it, so both refer to one GzipCodec.
     */
    public static final GzipCodec INSTANCE = BitmapCodec.GZIP != null ? (GzipCodec) BitmapCodec.GZIP : new GzipCodec();

    private GzipCodec() {
      // Compresses Raw's header-plus-pixels output with GZIPStreamCodec.
      super(GZIPStreamCodec.INSTANCE, RAW);
    }
  }

  public static class StreamCodecWrapper extends CodecWrapper {
    private final StreamCodec streamCodec;

    public StreamCodecWrapper(StreamCodec streamCodec, Encoder codec) {
      super(codec);

      if (streamCodec == null) {
        throw new NullPointerException("streamCodec == null");
      }
      this.streamCodec = streamCodec;
    }

    @Override
    public void encode(Bitmap bitmap, OutputStream o) {
      // The codec's stream is closed after encoding even when it throws. The caller's stream goes
      // in behind NonClosingOutputStream, and closing it is left to BitmapCodec.encode(bitmap, o,
      // close).
      OutputStream streamer = streamCodec.wrap(new NonClosingOutputStream(o));

      try {
        super.encode(bitmap, streamer);
      } finally {
        IO.closeQuietly(streamer);
      }
    }

    @Override
    public String toString() {
      return "StreamCodecWrapper [mStreamCodec=" + streamCodec + "]";
    }
  }

  public static class ConfiguredStreamCodec extends StreamCodecWrapper implements Codec {
    public ConfiguredStreamCodec(PresetStreamCodec streamCodec) {
      // Streams Raw output through a preset stream codec.
      super(streamCodec, RAW);
    }
  }

  public abstract static class BitmapCodec implements Encoder {
    public static final BitmapCodec RAW;
    public static final BitmapCodec PNG_LOSSLESS;
    public static final BitmapCodec JPEG_90;
    public static final BitmapCodec JPEG_80;
    public static final BitmapCodec JPEG_50;
    public static final BitmapCodec STREAM_CODEC_DEFAULT;
    public static final BitmapCodec STREAM_CODEC_ALT;
    public static final BitmapCodec STREAM_CODEC_BASIC;
    public static final BitmapCodec GZIP;

    static {
      PNG_LOSSLESS = CompressProfile.of(CompressFormat.PNG, 100);
      JPEG_90 = CompressProfile.of(CompressFormat.JPEG, 90);
      JPEG_80 = CompressProfile.of(CompressFormat.JPEG, 80);
      JPEG_50 = CompressProfile.of(CompressFormat.JPEG, 50);

      // RAW must be set before GZIP: creating a GzipCodec passes RAW to CodecWrapper, whose null
      // check would otherwise throw.
      RAW = Raw.instance;
      STREAM_CODEC_DEFAULT = new ConfiguredStreamCodec(PresetStreamCodec.DEFAULT);
      STREAM_CODEC_ALT = new ConfiguredStreamCodec(PresetStreamCodec.ALTERNATE);
      STREAM_CODEC_BASIC = new ConfiguredStreamCodec(PresetStreamCodec.BASIC);
      GZIP = GzipCodec.INSTANCE != null ? GzipCodec.INSTANCE : new GzipCodec();
    }

    /**
     * Static initializers run in textual order, so PNG_LOSSLESS is already set here; placed above
     * the static block, DEFAULT would be null.
     */
    public static final BitmapCodec DEFAULT = PNG_LOSSLESS;

    /**
     * Opens the file for writing and always closes it after encoding; a FileNotFoundException from
     * opening is rethrown unchecked through Exceptions.propagate.
     */
    public final void encode(Bitmap bitmap, File f) {
      try {
        encode(bitmap, new FileOutputStream(f), true);
      } catch (FileNotFoundException e) {
        throw Exceptions.propagate(e);
      }
    }

    /**
     * With close true, the stream is closed quietly even when the subclass encoder throws.
     */
    public final void encode(Bitmap bitmap, OutputStream o, boolean close) {
      try {
        encode(bitmap, o);
      } finally {
        if (close) {
          IO.closeQuietly(o);
        }
      }
    }
  }

  public static class CompressProfile extends BitmapCodec {
    public final CompressFormat format;
    public final int quality;

    /**
     * PNG and formats other than JPEG use platform compression. JPEG with a negative quality also
     * uses it, with the absolute value, e.g. of(JPEG, -90) compresses at 90 via Bitmap.compress.
     * Any other JPEG quality uses the native encoder when BitmapEncoder reports JPEG as supported,
     * and platform compression otherwise.
     */
    public static CompressProfile of(CompressFormat format, int quality) {
      CompressProfile profile;
      switch (format) {
        case PNG:
          profile = new PngCompressProfile(format, quality);
          break;
        case JPEG:
          if (quality < 0) {
            quality = -quality;
            profile = new CompressProfile(format, quality);
          } else if (BitmapEncoder.Format.JPEG.isSupported()) {
            profile = new EncoderCompressProfile(format, BitmapEncoder.Format.JPEG, quality);
          } else {
            profile = new CompressProfile(format, quality);
          }
          break;
        default:
          profile = new CompressProfile(format, quality);
          break;
      }
      return profile;
    }

    private CompressProfile(CompressFormat format, int quality) {
      this.format = format;
      this.quality = quality;
    }

    @Override
    public void encode(Bitmap bitmap, OutputStream os) {
      bitmap.compress(format, quality, os);
    }

    @Override
    public String toString() {
      return "BitmapCompressProfile " +
          "[format=" + format +
          ", quality=" + quality +
          "]";
    }

    private static class EncoderCompressProfile extends CompressProfile {
      final BitmapEncoder.Format encoderFormat;

      private EncoderCompressProfile(CompressFormat format, BitmapEncoder.Format encoderFormat, int quality) {
        super(format, quality);

        this.encoderFormat = encoderFormat;
      }

      @Override
      public void encode(Bitmap bitmap, OutputStream os) {
        // On the native path, BitmapEncoder throws IllegalArgumentException for a quality outside
        // 0..100 and writes through a channel made from os.
        BitmapEncoder.encode(bitmap, encoderFormat, quality, os, null);
      }
    }

    private static class PngCompressProfile extends CompressProfile implements Codec {
      /**
       * Keeps the inherited platform encode and only adds the Codec marker.
       */
      private PngCompressProfile(CompressFormat format, int quality) {
        super(format, quality);
      }
    }
  }
}
