package com.pf.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pf.cameraview.controller.CameraController;
import com.pf.cameraview.controller.SurfacePreviewController;
import com.pf.cameraview.utils.CameraTaskCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurfaceViewCameraTest {
    private final SurfaceViewCamera view = new SurfaceViewCamera(RuntimeEnvironment.getApplication(), null);
    private final SurfaceView surface = (SurfaceView) view.getChildAt(0);

    private SurfaceHolder.Callback callback() {
        return ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    @Test
    public void thePreviewWaitsForTheSurfaceAndStartsAgainOnItsChange() throws Exception {
        SurfacePreviewController controller = new SurfacePreviewController(0);
        Camera camera = controller.getCamera();
        view.setCamera(controller);
        assertFalse(shadowOf(camera).isPreviewing());
        callback().surfaceCreated(surface.getHolder());
        assertTrue(shadowOf(camera).isPreviewing());
        callback().surfaceChanged(surface.getHolder(), 0, 10, 10);
        assertTrue(shadowOf(camera).isPreviewing());

        // With the surface there, a new controller previews at once.
        camera.release();
        SurfacePreviewController second = new SurfacePreviewController(0);
        view.setCamera(second);
        assertTrue(shadowOf(second.getCamera()).isPreviewing());
    }

    @Test
    public void releasingRunsOnceInTheBackgroundAndAnUnreadyCameraIsRefused() throws Exception {
        SurfacePreviewController controller = new SurfacePreviewController(0);
        Camera camera = controller.getCamera();
        final List<CameraController> released = new ArrayList<>();
        CameraTaskCallback callback = new CameraTaskCallback() {
            @Override
            public void onReleased(CameraController controller) {
                released.add(controller);
            }

            @Override
            public void onError(Throwable throwable, int attempt) {
                fail();
            }
        };
        controller.releaseCamera(callback);
        controller.releaseCamera(callback);
        for (int i = 0; i < 100 && released.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, released.size());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(controller.isReady());
        try {
            view.setCamera(controller);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(view.getController());
    }
}
