package com.pf.makeupcam.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.pf.ymk.model.YMKPrimitiveData.Mask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyeModelTest {
    /** A 900x650 mask image, opaque only in its lower half, as a file. */
    private static String maskFile(String name) throws Exception {
        Bitmap image = Bitmap.createBitmap(900, 650, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawRect(0, 325, 900, 650, new Paint());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void theEyeModelIsTheMasksAlphaHalvedAndCroppedTo450By300() throws Exception {
        MakeupState.getInstance().putMasks("lash", Arrays.asList(new Mask(maskFile("upper.png"), Mask.Position.UPPER),
                new Mask("/missing/lower.png", Mask.Position.LOWER)));
        byte[][] masks = new EyeModel("lash").masks;
        assertEquals(2, masks.length);
        assertEquals(450 * 300, masks[0].length);
        // Decoded at 450x325, the 325-row mask drops its first 25 rows: the opaque half starts at
        // row 137 of 300.
        assertEquals(0, masks[0][136 * 450]);
        assertEquals((byte) 0xFF, masks[0][138 * 450 + 10]);
        // The lower mask's file is missing: its slot is a blank mask, and the loss is reported.
        assertArrayEquals(new byte[450 * 300], masks[1]);
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("EyeModel").get(1);
        assertTrue(report.type == Log.ERROR && report.msg.contains("Possible corrupt masks: id:lash"));
    }

    @Test
    public void maskRulesAndAlphaPacking() {
        Mask none = new Mask("a", Mask.Position.NONE);
        Mask upper = new Mask("b", Mask.Position.UPPER);
        Mask lower = new Mask("c", Mask.Position.LOWER);
        Mask lower2 = new Mask("d", Mask.Position.LOWER);
        Mask left = new Mask("e", Mask.Position.LEFT);
        // An upper mask drops the one without a position; the last of a position wins; sides go.
        assertEquals(Arrays.asList(upper, lower2), new ArrayList<>(EyeModel.filterMasks(Arrays.asList(lower, none, left, upper, lower2))));
        assertEquals(Arrays.asList(none, lower), new ArrayList<>(EyeModel.filterMasks(Arrays.asList(lower, none))));

        Bitmap alpha = Bitmap.createBitmap(3, 2, Bitmap.Config.ALPHA_8);
        alpha.setPixel(2, 1, Color.argb(0x80, 0, 0, 0));
        byte[] packed = EyeModel.bitmapToBytes(alpha);
        assertEquals(6, packed.length);
        assertEquals((byte) 0x80, packed[5]);
        try {
            EyeModel.bitmapToBytes(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void skinCareResultsKeepTheirValuesThroughSerialization() throws Exception {
        SkinCare.SkinAnalysisReport report = new SkinCare.SkinAnalysisReport();
        report.skin_age = 31;
        report.wrinkle_score = 0.25f;
        report.is_spot_score_valid = true;
        SkinCare.SkinCareCheckResult check = new SkinCare.SkinCareCheckResult();
        check.m_is_face_detected = true;
        check.m_lighting_quality = 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(report);
            out.writeObject(check);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            SkinCare.SkinAnalysisReport readReport = (SkinCare.SkinAnalysisReport) in.readObject();
            SkinCare.SkinCareCheckResult readCheck = (SkinCare.SkinCareCheckResult) in.readObject();
            assertEquals(31, readReport.skin_age);
            assertEquals(0.25f, readReport.wrinkle_score, 0f);
            assertTrue(readReport.is_spot_score_valid && readCheck.m_is_face_detected);
            assertEquals(2, readCheck.m_lighting_quality);
        }
    }
}
