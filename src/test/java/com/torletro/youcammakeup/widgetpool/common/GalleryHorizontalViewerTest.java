package com.torletro.youcammakeup.widgetpool.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvivel.beautycircle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryHorizontalViewerTest {
    private static List<String> load(GalleryHorizontalViewer strip) throws Exception {
        final List<String> outcome = new ArrayList<>();
        strip.setOnPrepareListener(new GalleryHorizontalViewer.PrepareListener() {
            @Override
            public void onPrepareFailed() {
                outcome.add("failed");
            }

            @Override
            public void onPrepared(int imageCount) {
                outcome.add("prepared " + imageCount);
            }
        });
        strip.loadImages();
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    private static void addPhotos(Activity activity, int count) {
        for (int i = 0; i < count; i++) {
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
            photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        }
    }

    @Test
    public void showsTheTenNewestThumbnailsOnlyWhenThereAreMoreThanFive() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        GalleryHorizontalViewer strip = new GalleryHorizontalViewer(activity, null);
        addPhotos(activity, 5);
        assertEquals("[failed]", load(strip).toString());

        addPhotos(activity, 9);
        assertEquals("[prepared 14]", load(strip).toString());
        LinearLayout container = (LinearLayout) strip.findViewById(R.id.image_container);
        assertEquals(10, container.getChildCount());
        assertNotNull(((ImageView) container.getChildAt(9).findViewById(R.id.display_image)).getDrawable());
    }
}
