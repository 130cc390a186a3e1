package com.pf.makeupcam.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pf.ymk.engine.FaceData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceImageUtilsTest {
    private static FaceRect rect(int left, int top, int right, int bottom) {
        FaceRect rect = new FaceRect();
        rect.setLeft(left);
        rect.setTop(top);
        rect.setRight(right);
        rect.setBottom(bottom);
        return rect;
    }

    @Test
    public void theFaceIsCroppedWhereTheImagesOrientationPutsIt() {
        // A 100x100 image, red in its lower right where a face at (10,10)-(30,40) lands when the
        // image is turned half round.
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(image).drawRect(60, 55, 100, 100, red);
        FaceData face = new FaceData(0);
        face.setFaceRect(rect(10, 10, 30, 40));

        Bitmap crop = FaceImageUtils.getFaceImage(image, face, UIImageOrientation.ImageRotate180, false);
        // The turned face is (69,59)-(89,89); widened to 172:211 around its centre it is 24x30.
        assertEquals(24, crop.getWidth());
        assertEquals(30, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(12, 15));
        assertEquals(Color.BLUE, FaceImageUtils.getFaceImage(image, face, UIImageOrientation.ImageRotate0, false).getPixel(12, 15));
    }
}
