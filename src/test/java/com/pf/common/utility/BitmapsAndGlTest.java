package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapsAndGlTest {
    @Test
    public void cropsEncodesAndDecodesBitmaps() throws Exception {
        Bitmap mask = Bitmaps.create(450, 325, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        Bitmap cropped = Bitmaps.cropWithMatrix(mask, 0, 25, 450, 300, null, true);
        assertEquals(450, cropped.getWidth());
        assertEquals(300, cropped.getHeight());

        // No native encoder in this build: JPEG falls back to Bitmap.compress.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mask.jpg");
        Bitmaps.BitmapCodec.JPEG_80.encode(cropped, jpeg);
        Bitmap decoded = AssetUtils.decodeAssetBitmap(RuntimeEnvironment.getApplication().getAssets(), jpeg.getPath());
        assertEquals(450, decoded.getWidth());
        assertNull(AssetUtils.decodeAssetBitmap(RuntimeEnvironment.getApplication().getAssets(), "assets://missing.png"));
        assertTrue(Bitmaps.describe(cropped).contains("450x300"));
    }
}
