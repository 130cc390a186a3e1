package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pf.cameraview.SurfaceViewCamera;
import com.pf.cameraview.controller.SurfacePreviewController;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.MakeupState;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.renvivel.beautycircle.R;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.MediaDbManager;
import com.torletro.youcammakeup.clflurry.YMKDbTransaction;
import com.torletro.youcammakeup.database.DatabaseHelper;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.video.LiveRecordingProgressView;
import com.torletro.youcammakeup.video.RecordingCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveCameraActivityTest {
    private final List<LiveCameraActivity> opened = new ArrayList<>();
    /** The database that tests share, while a test's own template is in a database of its own. */
    private SQLiteDatabase sharedDb;

    @Before
    public void freshState() {
        MakeupState.getCurrent().reset();
    }

    /** The screens' try-looks end before the next test starts. */
    @After
    public void tryLooksApplied() throws Exception {
        for (LiveCameraActivity camera : opened) {
            camera.tryLook.get(5, TimeUnit.SECONDS);
        }
        if (sharedDb != null) {
            ReflectionHelpers.setStaticField(MediaDbManager.class, "writableDb", sharedDb);
        }
    }

    /** The camera intent as the live room's try-look builds it, handed to the camera screen. */
    static Intent tryLookIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class);
        intent.putExtra("LIVE_IS_MIRROR", true);
        intent.putExtra("SponsoredMode", false);
        intent.putExtra("LiveCameraMode", true);
        intent.putExtra("extra_look_guid", "look-natural");
        intent.putExtra("extra_download_url", "");
        intent.putExtra("extra_sku_guid", "sku-lipstick");
        intent.putExtra("extra_sku_item_guid", "sku-lipstick-coral");
        intent.putExtra("extra_sku_type", "lipstick");
        intent.putExtra("extra_sku_pattern_guid", "pattern-lipstick-gloss");
        intent.putExtra("extra_sku_list", new String[]{"sku-lipstick"});
        return intent;
    }

    /** Opens the screen and lets its preview surface appear, as the device would. */
    private Camera open(ActivityController<LiveCameraActivity> controller) {
        opened.add(controller.setup().get());
        SurfaceViewCamera preview = (SurfaceViewCamera) controller.get().findViewById(R.id.cameraPreview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return ((SurfacePreviewController) preview.getController()).getCamera();
    }

    /**
     * Imports the test's own template (src/test/resources/party: a look with blush, eyeliner and
     * eyewear, and a blush SKU) into a new database beside the shipped template, then opens the
     * camera with the intent and waits until its try-look is applied and shown.
     */
    private LiveCameraActivity tryOn(Intent intent) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onCreate(db);
        sharedDb = MediaDbManager.getWritableDb();
        ReflectionHelpers.setStaticField(MediaDbManager.class, "writableDb", db);
        String folder = new File(getClass().getResource("/party/party.xml").toURI()).getParent() + File.separator;
        assertNull(TemplateUtils.importTemplate(db, new TemplateUtils.SourceInfo(folder, "party.xml",
                YMKPrimitiveData.SourceType.DOWNLOAD), YMKDbTransaction.Source.ADD_DOWNLOAD_TEMPLATE).error);
        ActivityController<LiveCameraActivity> controller = Robolectric.buildActivity(LiveCameraActivity.class, intent);
        open(controller);
        controller.get().tryLook.get(5, TimeUnit.SECONDS);
        awaitGlThread(controller.get());
        return controller.get();
    }

    /** Waits until the GL thread has run what was queued on it before. */
    private static void awaitGlThread(LiveCameraActivity camera) throws Exception {
        CountDownLatch drawn = new CountDownLatch(1);
        ((GPUImageCameraView) camera.findViewById(R.id.cameraMakeupView)).queueEvent(drawn::countDown);
        assertTrue(drawn.await(5, TimeUnit.SECONDS));
    }

    /** A preview frame from the camera, drawn on the GL thread, then the main thread's share. */
    private static void frame(LiveCameraActivity camera, Camera device) throws Exception {
        shadowOf(device).invokePreviewCallback(new byte[4]);
        awaitGlThread(camera);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tryLookOpensThePreviewAndAppliesTheLookThenTheSku() throws Exception {
        ActivityController<LiveCameraActivity> controller = Robolectric.buildActivity(LiveCameraActivity.class, tryLookIntent());
        Camera device = open(controller);
        LiveCameraActivity camera = controller.get();
        assertTrue(shadowOf(device).isPreviewing());

        camera.tryLook.get(5, TimeUnit.SECONDS);
        MakeupState state = MakeupState.getCurrent();
        assertTrue(state.isModeActive(BeautyMode.LIP_STICK));
        assertEquals("look-natural", state.getLabel());
        assertEquals("palette-lipstick-coral", state.getSecondaryName(BeautyMode.LIP_STICK));
        assertEquals(0xFFE8604C, state.getFirstEyebrowColor(BeautyMode.LIP_STICK).getColor());
        CLMakeupLiveFilter filter = camera.makeupController.getLiveMakeupCtrl().getLiveFilter();
        assertTrue(filter.isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK, 0));
        assertFalse(filter.isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH, 0));
    }

    @Test
    public void aLookOrSkuTheTemplatesLackChangesNothing() throws Exception {
        Intent intent = tryLookIntent().putExtra("extra_look_guid", "look-unknown").putExtra("extra_sku_type", "tattoo");
        ActivityController<LiveCameraActivity> controller = Robolectric.buildActivity(LiveCameraActivity.class, intent);
        open(controller);
        controller.get().tryLook.get(5, TimeUnit.SECONDS);
        assertFalse(MakeupState.getCurrent().hasActiveModes());
        intent.putExtra("extra_sku_type", "lipstick").putExtra("extra_sku_item_guid", "sku-lipstick-unknown");
        controller = Robolectric.buildActivity(LiveCameraActivity.class, intent);
        open(controller);
        controller.get().tryLook.get(5, TimeUnit.SECONDS);
        assertFalse(MakeupState.getCurrent().hasActiveModes());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLooksBlushAndEyelinerTurnOnWithTheirMasks() throws Exception {
        LiveCameraActivity camera = tryOn(tryLookIntent().putExtra("extra_look_guid", "look-party"));
        CLMakeupLiveFilter filter = camera.makeupController.getLiveMakeupCtrl().getLiveFilter();
        assertTrue(filter.isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH, 0));
        assertTrue(filter.isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.EYELINER, 0));
        // The blush's left and right masks are the template's 3x2 cheek image.
        assertEquals(3, ((Bitmap[]) filter.getData("blushModelImages", -1))[1].getWidth());
    }

    @Test
    public void aLooksEyewearIsPreparedWithItsModelPath() throws Exception {
        tryOn(tryLookIntent().putExtra("extra_look_guid", "look-party"));
        MakeupState state = MakeupState.getCurrent();
        assertTrue(state.isModeActive(BeautyMode.EYE_WEAR));
        assertTrue(state.getMasks(state.getPrimaryName(BeautyMode.EYE_WEAR)).get(0).getModelPath().endsWith("party/glasses.obj"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRecordingShowsAndIsLabelledWithTheLooksName() throws Exception {
        LiveCameraActivity camera = tryOn(tryLookIntent().putExtra("extra_look_guid", "look-party"));
        camera.findViewById(R.id.cameraRecordButton).performClick();
        assertEquals("Party", camera.recordingCtrl.getLabel());
        Bitmap overlay = ReflectionHelpers.getField(ReflectionHelpers.getField(camera.recordingCtrl.getFilter(), "itemName"), "bitmap");
        int[] pixels = new int[overlay.getWidth() * overlay.getHeight()];
        overlay.getPixels(pixels, 0, overlay.getWidth(), 0, 0, overlay.getWidth(), overlay.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != 0));
    }

    @Test
    public void aSkusMaskBasedEffectApplies() throws Exception {
        LiveCameraActivity camera = tryOn(tryLookIntent().putExtra("extra_sku_guid", "sku-blush").putExtra("extra_sku_type", "blush")
                .putExtra("extra_sku_item_guid", "sku-blush-peach").putExtra("extra_sku_pattern_guid", "pattern-cheek"));
        assertTrue(camera.makeupController.getLiveMakeupCtrl().getLiveFilter().isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH, 0));
        assertEquals("palette-blush-peach", MakeupState.getCurrent().getSecondaryName(BeautyMode.BLUSH));
    }

    @Test
    public void recordTogglesPausesResumesAndFinishesWithTheRingThenLeavingCancels() throws Exception {
        ActivityController<LiveCameraActivity> controller = Robolectric.buildActivity(LiveCameraActivity.class, tryLookIntent());
        Camera device = open(controller);
        LiveCameraActivity camera = controller.get();
        LiveRecordingProgressView ring = (LiveRecordingProgressView) camera.findViewById(R.id.cameraRecordButton);
        RecordingCtrl recording = camera.recordingCtrl;

        ring.performClick();
        assertEquals(RecordingCtrl.Status.START, recording.getStatus());
        frame(camera, device);
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        frame(camera, device);
        assertEquals(120f, ring.getAngle(), 0.01f);
        ring.performClick();
        assertEquals(RecordingCtrl.Status.PAUSE, recording.getStatus());
        ShadowSystemClock.advanceBy(10, TimeUnit.SECONDS);
        frame(camera, device);
        ring.performClick();
        assertEquals(RecordingCtrl.Status.RESUME, recording.getStatus());
        frame(camera, device);
        ShadowSystemClock.advanceBy(2500, TimeUnit.MILLISECONDS);
        frame(camera, device);
        // The pause is left out: 7.5 of the 15 seconds.
        assertEquals(180f, ring.getAngle(), 0.01f);
        camera.findViewById(R.id.cameraRecordDone).performClick();
        assertEquals(RecordingCtrl.Status.STOP, recording.getStatus());
        assertEquals(0f, ring.getAngle(), 0f);

        // A recording that reaches the limit finishes by itself.
        ring.performClick();
        frame(camera, device);
        ShadowSystemClock.advanceBy(15, TimeUnit.SECONDS);
        frame(camera, device);
        assertEquals(RecordingCtrl.Status.STOP, recording.getStatus());

        ring.performClick();
        controller.pause();
        assertEquals(RecordingCtrl.Status.UNKNOWN, recording.getStatus());
        assertEquals(0f, ring.getAngle(), 0f);
        // Back on the screen, record starts a new recording.
        controller.resume();
        ring.performClick();
        assertEquals(RecordingCtrl.Status.START, recording.getStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapFocusesWithItsSoundAndTheMarkerShowsTheResultForASecond() {
        ActivityController<LiveCameraActivity> controller = Robolectric.buildActivity(LiveCameraActivity.class, tryLookIntent());
        Camera device = open(controller);
        LiveCameraActivity camera = controller.get();
        FocusAreaView focus = (FocusAreaView) camera.findViewById(R.id.cameraFocusArea);
        focus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        focus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(new RectF(152, 252, 248, 348), focus.getFocusRect());
        assertTrue(shadowOf(device).hasRequestedAutoFocus());

        // The focus sound loads on first use and plays once loaded, at the system volume's share.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "soundPlayer"), "soundPool");
        AudioManager audio = (AudioManager) camera.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0);
        shadowOf(pool).notifyResourceLoaded(com.pf.makeup.resources.R.raw.camera_focus, true);
        ShadowSoundPool.Playback played = shadowOf(pool).getResourcePlaybacks(com.pf.makeup.resources.R.raw.camera_focus).get(0);
        assertEquals(3f / max, played.leftVolume, 0.001f);

        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertTrue(drawsMarker(focus));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(drawsMarker(focus));
    }

    private static boolean drawsMarker(FocusAreaView focus) {
        Bitmap canvas = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        focus.draw(new Canvas(canvas));
        return canvas.getPixel(200, 252 + 3) != 0;
    }
}
