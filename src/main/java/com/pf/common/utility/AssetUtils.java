/*
 * Opens asset URLs or file paths as input streams and decodes them into bitmaps. openAssetStream
 * picks the source from the URL prefix. Every bitmap overload funnels into
 * decodeAssetBitmapWithOptions, which opens the stream, decodes it and then closes it. Overloads
 * without an AssetManager take one from AppContext's context.
 */
package com.pf.common.utility;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.pf.common.AppContext;
import com.pf.common.io.IO;
import com.pf.common.io.IoMarker;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public enum AssetUtils {
  ; // no instances

  public static final IoMarker defaultHandler = new IoMarker() {
  };

  public static InputStream openAssetStream(String assetUrl) throws IOException {
    return openAssetStream(AppContext.getContext().getAssets(), assetUrl);
  }

  public static InputStream openAssetStream(AssetManager assets, String assetUrl) throws IOException {
    InputStream inputStream;
    if (assetUrl.startsWith("assets://")) {
      String assetPath = assetUrl.substring("assets://".length());
      inputStream = assets.open(assetPath);
    } else if (assetUrl.startsWith("file:///android_asset/")) {
      String assetPath = assetUrl.substring("file:///android_asset/".length());
      inputStream = assets.open(assetPath);
    } else {
      // Any other string is opened as a filesystem path exactly as given, so a missing file throws
      // FileNotFoundException to the caller.
      String fileUrl = assetUrl;
      inputStream = new FileInputStream(fileUrl);
    }
    return inputStream;
  }

  @Nullable
  public static Bitmap decodeAssetBitmap(String assetUrl) {
    return decodeAssetBitmap(AppContext.getContext().getAssets(), assetUrl);
  }

  @Nullable
  public static Bitmap decodeAssetBitmap(AssetManager assetManager, String assetUrl) {
    return decodeAssetBitmapWithOptions(assetManager, assetUrl, null);
  }

  // logs any failure and returns null
  @Nullable
  public static Bitmap decodeAssetBitmapWithOptions(AssetManager assets, String assetUrl, BitmapFactory.Options options) {
    Bitmap bitmap;
    InputStream is = null;
    try {
      is = openAssetStream(assets, assetUrl);
      // BitmapFactory.decodeStream also returns null without throwing when the data can't be
      // decoded, so null here means either failure.
      bitmap = BitmapFactory.decodeStream(is, null, options);
    } catch (Throwable t) {
      Log.error("AssetUtils", "loadImage", t);

      bitmap = null;
    } finally {
      // Runs on success and failure alike, so the stream is released either way.
      IO.closeQuietly(is);
    }

    return bitmap;
  }
}
