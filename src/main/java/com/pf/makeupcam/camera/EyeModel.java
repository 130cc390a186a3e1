/*
 * Turns a makeup pattern's eye masks into packed arrays of 8-bit alpha values. The constructor
 * fetches the pattern's masks from MakeupState, filterMasks keeps at most one per position, and
 * each mask is decoded at half size, cropped to 450x300, stripped to alpha and packed into masks.
 * Slots whose image failed to load get zero-filled buffers, and a MalformedMaskException listing
 * the mask paths is logged, not thrown. A static cache that decodes asset images to alpha-only
 * bitmaps is also set up here.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.pf.common.AppContext;
import com.pf.common.cache.BitmapCache;
import com.pf.common.collect.Preconditions;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.BitmapUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class EyeModel {
    /**
     * Public static final array of mutable PointF objects, so any caller can change the shared
     * coordinates in place.
     */
    public static final PointF[] EYE_POINTS;
    static final BitmapFactory.Options DECODE_OPTIONS;
    private static final BitmapCache<String> alphaCache;
    /**
     * Holds at most two entries; each entry has width times height bytes, 135000 for a 450x300
     * mask.
     */
    public byte[][] masks;

    static {
        DECODE_OPTIONS = new BitmapFactory.Options();
        DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.ALPHA_8;
        EYE_POINTS = new PointF[4];
        EYE_POINTS[0] = new PointF(142.0f, 143.5f);
        EYE_POINTS[1] = new PointF(229.0f, 106.5f);
        EYE_POINTS[2] = new PointF(316.5f, 143.5f);
        EYE_POINTS[3] = new PointF(229.0f, 181.0f);
        // The cache builds entries on demand from the asset path used as key; 16384 is passed to
        // the BitmapCache constructor as its size.
        alphaCache = new BitmapCache<String>(16384, "EyeModel") {
            @Override
            protected Bitmap create(String assetPath) {
                return loadAlphaBitmap(assetPath);
            }

            protected Bitmap loadAlphaBitmap(String assetPath) {
                Bitmap decodeAssetBitmapWithOptions = AssetUtils.decodeAssetBitmapWithOptions(AppContext.getContext().getAssets(), assetPath, EyeModel.DECODE_OPTIONS);
                // A failed decode yields a null entry; otherwise the alpha copy is kept and the
                // decoded source is recycled right away.
                Bitmap extractAlpha = decodeAssetBitmapWithOptions != null ? decodeAssetBitmapWithOptions.extractAlpha() : null;
                BitmapUtils.recycle(decodeAssetBitmapWithOptions);
                return extractAlpha;
            }
        };
    }

    /**
     * Runs the whole load synchronously, including asset decoding, on the calling thread.
     */
    public EyeModel(String patternId) {
        loadMasks(AppContext.getContext(), patternId);
    }

    private byte[][] getMasks() {
        return this.masks;
    }

    private void allocateMasks(int count) {
        this.masks = new byte[count][];
    }

    // An upper mask takes precedence over one without a position.
    @VisibleForTesting
    public static Collection<YMKPrimitiveData.Mask> filterMasks(List<YMKPrimitiveData.Mask> list) {
        // Example: [UPPER a, NONE b, LOWER c, UPPER d] becomes {UPPER d, LOWER c}, because d
        // overwrites a and NONE yields to UPPER.
        Map enumMap = new EnumMap<>(YMKPrimitiveData.Mask.Position.class);
        for (YMKPrimitiveData.Mask mask : list) {
            switch (mask.getPosition()) {
                case UPPER:
                case LOWER:
                case NONE:
                    // A later mask with the same position replaces an earlier one, so the last
                    // match wins.
                    enumMap.put(mask.getPosition(), mask);
                    break;
            }
        }
        // This rule caps the result at two masks: only UPPER and NONE together could make three,
        // and that pair never survives.
        if (enumMap.containsKey(YMKPrimitiveData.Mask.Position.UPPER) && enumMap.containsKey(YMKPrimitiveData.Mask.Position.NONE)) {
            enumMap.remove(YMKPrimitiveData.Mask.Position.NONE);
        }
        // EnumMap yields values in the declaration order of Position, not in list order.
        return enumMap.values();
    }

    private void loadMasks(Context context, String patternId) {
        Collection<YMKPrimitiveData.Mask> filterMasks = filterMasks(MakeupState.getInstance().getMasks(patternId));
        // filterMasks never returns more than two, so the min only makes that cap explicit.
        allocateMasks(Math.min(filterMasks.size(), 2));
        int i = 0;
        for (YMKPrimitiveData.Mask mask : filterMasks) {
            switch (mask.getPosition()) {
                case UPPER:
                case LOWER:
                case NONE:
                    // Decoding goes through the asset manager, so getImagePath is treated as an
                    // asset path here.
                    Bitmap loadMaskBitmap = loadMaskBitmap(context, mask);
                    if (loadMaskBitmap != null) {
                        // extractAlpha gives a new alpha-only bitmap, so the decoded original can
                        // be recycled at once.
                        Bitmap extractAlpha = loadMaskBitmap.extractAlpha();
                        BitmapUtils.recycle(loadMaskBitmap);
                        byte[][] currentMasks = getMasks();
                        // The index advances only on success, so when the first mask fails, the
                        // second lands in slot 0 and the last slot stays null.
                        currentMasks[i++] = bitmapToBytes(extractAlpha);
                        break;
                    } else {
                        break;
                    }
                default:
                    Log.error("EyeModel", "Unexpected position: " + mask.getPosition());
                    break;
            }
        }
        // Fills each null slot before reporting, so consumers of masks never meet a null entry.
        if (!ensureMasksAssigned()) {
            ArrayList arrayList = new ArrayList();
            for (YMKPrimitiveData.Mask mask2 : filterMasks) {
                StringBuilder sb = new StringBuilder();
                sb.append("Mask src:").append(mask2.getImagePath()).append(" file exists? ");
                // Records each path and whether a file exists at it on the file system, which is
                // checked separately from the asset load.
                arrayList.add(sb.append(new File(mask2.getImagePath()).exists()).toString());
            }
            // The exception is only logged; construction finishes with zero-filled fallback masks.
            Log.logException("EyeModel", new MalformedMaskException(patternId, filterMasks, arrayList.toString()));
        }
    }

    /**
     * Built only so that a descriptive report can be logged; its message joins the pattern id, the
     * masks' toString and the path report.
     */
    private static class MalformedMaskException extends RuntimeException {
        MalformedMaskException(String id, Collection<YMKPrimitiveData.Mask> masks, String extra) {
            super(buildMessage(id, masks, extra));
        }

        private static String buildMessage(String id, Collection<YMKPrimitiveData.Mask> masks, String extra) {
            return "Possible corrupt masks: id:" + id + " masks:" + masks + " extra:" + extra;
        }
    }

    // Decodes at half size; a 325-pixel-high mask is cropped to 450x300 from row 25.
    @Nullable
    static Bitmap loadMaskBitmap(Context context, YMKPrimitiveData.Mask mask) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halves each dimension; for example, a 900x650 asset decodes to 450x325 and then goes
        // through the row-25 crop.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap decodedBitmap = AssetUtils.decodeAssetBitmapWithOptions(context.getAssets(), mask.getImagePath(), options);
        if (decodedBitmap != null) {
            // A bitmap already 450x300 is returned uncropped.
            if (decodedBitmap.getWidth() != 450 || decodedBitmap.getHeight() != 300) {
                if (decodedBitmap.getHeight() == 325) {
                    decodedBitmap = Bitmaps.cropWithMatrix(decodedBitmap, 0, 25, 450, 300, null, true);
                } else {
                    // Any other size is cropped from the top-left corner.
                    decodedBitmap = Bitmaps.cropWithMatrix(decodedBitmap, 0, 0, 450, 300, null, true);
                }
            }
            bitmap = decodedBitmap;
        }
        return bitmap;
    }

    private boolean ensureMasksAssigned() {
        boolean allAssigned = true;
        // Reads the masks field on each access, so the loop sees the array allocated in loadMasks.
        for (int i = 0; i < getMasks().length; i++) {
            if (getMasks()[i] == null) {
                Log.debug("EyeModel", "Unassigned images[" + i + "]");
                // 135000 equals 450 times 300, the size of one packed mask, so a fallback is an
                // all-zero mask of the same shape.
                getMasks()[i] = new byte[135000];
                allAssigned = false;
            }
        }
        return allAssigned;
    }

    @NonNull
    public static byte[] bitmapToBytes(@NonNull Bitmap bitmap) {
        byte[] result;
        // A null bitmap fails here with the given message before any size is read.
        Bitmap bitmap2 = Preconditions.checkNotNull(bitmap, "bitmap is null!!!");
        int width = bitmap2.getWidth();
        int height = bitmap2.getHeight();
        int rowBytes = bitmap2.getRowBytes();
        // Integer division: a non-ALPHA_8 bitmap still passes when its stride divided by width is
        // 1, so it is copied as if each pixel were one byte.
        if (bitmap2.getConfig() != Bitmap.Config.ALPHA_8 && rowBytes / width != 1) {
            throw new IllegalArgumentException("Unsupported bitmap!!! config=" + bitmap2.getConfig() + ", stride=" + rowBytes + ", width=" + width);
        }
        // copyPixelsToBuffer copies stride times height bytes, so the buffer is sized to the
        // padded rows.
        ByteBuffer allocate = ByteBuffer.allocate(rowBytes * height);
        bitmap2.copyPixelsToBuffer(allocate);
        byte[] array = allocate.array();
        // When there is no padding, the backing array is returned directly and no copy is made.
        if (width == rowBytes) {
            result = array;
        } else {
            // Drop the row padding so rows are packed back to back.
            result = new byte[(width * height)];
            // Example: with width 450 and rowBytes 452, row i is read from offset 452i and written
            // to 450i, giving 135000 bytes for 300 rows.
            for (int i = 0; i < height; i++) {
                System.arraycopy(array, i * rowBytes, result, i * width, width);
            }
        }
        return result;
    }
}
