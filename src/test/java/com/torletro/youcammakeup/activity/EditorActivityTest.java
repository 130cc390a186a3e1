package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pf.ymk.model.MakeupMode;
import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.IntensityRecord;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.BeautifierPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");

    /** The SKU try action opens the editor, which asks for a photo and shows the seven panels. */
    static EditorActivity openEditorWithPhoto() {
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action_pickphoto/eye_enlarge?SkuGuid=sku-1"));
        assertEquals(EditorActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(action, 0).activityInfo.name);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, action).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(editor.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void eachPanelWritesItsRecordAndRendersThroughTheEngineWithItsEvents() {
        EditorActivity editor = openEditorWithPhoto();
        assertEquals(MakeupMode.EYE, StatusManager.getInstance().getCurrentMode());
        ImageView image = (ImageView) editor.findViewById(R.id.editorImage);
        assertSame(Stylist.getInstance().getResult(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        List<android.app.Fragment> panels = editor.getFragmentManager().getFragments();
        assertEquals(7, panels.size());
        IntensityRecord record = Stylist.getInstance().getIntensityRecord();
        // Bar position dragged to, and the record value it gives: the first two bars run from
        // -100 to 100, the others from 0 to 100.
        int[] positions = {150, 20, 80, 60, 70, 10, 90};
        float[] expected = {50, -80, 80, 60, 70, 10, 90};
        for (int i = 0; i < panels.size(); i++) {
            BeautifierPanel panel = (BeautifierPanel) panels.get(i);
            ShadowLog.clear();
            SeekBar bar = (SeekBar) panel.getView().findViewById(R.id.beautifierSeekBar);
            drag(bar, positions[i]);

            float[] values = {record.getEyeEnlargerIntensity(), record.getFaceReshaperIntensity(),
                    record.getEyeSparkleIntensity(), record.getEyeBagIntensity(), record.getNoseEnhanceIntensity(),
                    record.getShineRemovalIntensity(), record.getFaceContourIntensity()};
            assertEquals(panel.getBeautyMode().name(), expected[i], values[i], 0);
            assertEquals(expected[i], feature(i).getIntensity(), 0);
            String feature = panel.getBeautyMode().getCLFlurryName();
            assertTrue(logged("feature=" + feature, "operation=use"));
            assertTrue(logged("feature=" + feature, "operation=change", "value=" + (i < 2 ? (int) expected[i] : positions[i]), "changed=true"));
        }
    }

    @Test
    public void panelsStartFromTheirDefaultsAndLogOnlyWhenTheDragEnds() {
        EditorActivity editor = openEditorWithPhoto();
        IntensityRecord record = Stylist.getInstance().getIntensityRecord();
        assertEquals(30, record.getEyeEnlargerIntensity());
        assertEquals(-30, record.getFaceReshaperIntensity());
        assertEquals(45, record.getEyeSparkleIntensity());
        assertEquals(35, record.getEyeBagIntensity(), 0);
        assertEquals(35, record.getNoseEnhanceIntensity());
        assertEquals(35, record.getShineRemovalIntensity(), 0);
        assertEquals(50, record.getFaceContourIntensity());
        SeekBar reshaper = (SeekBar) editor.getFragmentManager().getFragments().get(1).getView().findViewById(R.id.beautifierSeekBar);
        assertEquals(70, reshaper.getProgress());

        ShadowLog.clear();
        reshaper.layout(0, 0, 1000 + reshaper.getPaddingLeft() + reshaper.getPaddingRight(), 50);
        long t = SystemClock.uptimeMillis();
        float start = reshaper.getPaddingLeft() + 1000f * 70 / 200;
        reshaper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, 25, 0));
        reshaper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, start + 200, 25, 0));
        assertEquals(10, record.getFaceReshaperIntensity());
        assertEquals(10, Stylist.getInstance().faceReshaper.getIntensity(), 0);
        assertFalse(logged("operation=change"));
    }

    @Test
    public void aCancelledPickReturnsToTheSendersScreen() {
        Intent sender = new Intent().setComponent(new ComponentName("com.example.live", "com.example.live.RoomActivity"));
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action_pickphoto/lipstick")).putExtra("SENDER_INTENT", sender);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, action).setup().get();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(sender.getComponent(), shadowOf(editor).getNextStartedActivity().getComponent());
        assertTrue(editor.isFinishing());
        assertEquals(MakeupMode.MOUTH, StatusManager.getInstance().getCurrentMode());
    }

    private static Stylist.StylistFeature feature(int i) {
        Stylist s = Stylist.getInstance();
        return new Stylist.StylistFeature[]{s.eyeEnlarger, s.faceReshaper, s.eyeSparkle, s.eyeBag, s.noseEnhance,
                s.shineRemoval, s.faceContour}[i];
    }

    /** Presses the bar's thumb, moves it to the position and lets go. */
    private static void drag(SeekBar bar, int progress) {
        bar.layout(0, 0, 1000 + bar.getPaddingLeft() + bar.getPaddingRight(), 50);
        float x = bar.getPaddingLeft() + 1000f * progress / bar.getMax();
        long t = SystemClock.uptimeMillis();
        float start = bar.getPaddingLeft() + 1000f * bar.getProgress() / bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 25, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, bar.getProgress());
    }

    static boolean logged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CLFlurry")) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
