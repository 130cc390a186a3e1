package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pf.cameraview.SurfaceViewCamera;
import com.pf.cameraview.controller.SurfacePreviewController;
import com.pf.makeupcam.camera.MakeupState;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.renvivel.beautycircle.R;
import com.torletro.clgpuimage.CLMakeupLiveFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveCameraActivityTest {
    @Before
    public void freshState() {
        MakeupState.getCurrent().reset();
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

    @Test
    public void tryLookOpensThePreviewAndAppliesTheLookThenTheSku() throws Exception {
        ActivityController<LiveCameraActivity> controller = Robolectric.buildActivity(LiveCameraActivity.class, tryLookIntent()).setup();
        LiveCameraActivity camera = controller.get();
        SurfaceViewCamera preview = (SurfaceViewCamera) camera.findViewById(R.id.cameraPreview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera device = ((SurfacePreviewController) preview.getController()).getCamera();
        assertTrue(shadowOf(device).isPreviewing());
        assertSame(surface.getHolder(), shadowOf(device).getPreviewDisplay());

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
}
