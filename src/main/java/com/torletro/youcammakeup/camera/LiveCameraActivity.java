package com.torletro.youcammakeup.camera;

import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.cameraview.SurfaceViewCamera;
import com.pf.cameraview.controller.SurfacePreviewController;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraSoundPlayer;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.ymk.model.YMKPrimitiveData;
import com.renvivel.beautycircle.R;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.youcammakeup.BaseActivity;
import com.torletro.youcammakeup.Database;
import com.torletro.youcammakeup.kernelctrl.filter.MakeupLiveFilterFactory;
import com.torletro.youcammakeup.video.LiveRecordingFilter;
import com.torletro.youcammakeup.video.LiveRecordingProgressView;
import com.torletro.youcammakeup.video.RecordingCtrl;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The live makeup camera that the live room's try-look opens. Its intent names the look and the
 * SKU item to try (extra_look_guid; extra_sku_guid, extra_sku_item_guid, extra_sku_type and
 * extra_sku_pattern_guid): the front camera's preview shows, and the look, then the SKU item over
 * it, are applied to the live makeup. A tap focuses there. The record button starts, pauses and
 * resumes a recording, its ring filling until MAX_RECORDING_NANOS, when the recording finishes as
 * Done finishes it; leaving the screen cancels a recording.
 */
public class LiveCameraActivity extends BaseActivity {
    private static final String TAG = "LiveCameraActivity";
    static final long MAX_RECORDING_NANOS = 15000000000L;

    private SurfaceViewCamera preview;
    private SurfacePreviewController cameraController;
    MakeupCameraController makeupController;
    private CameraSoundPlayer soundPlayer;
    private FocusAreaView focusArea;
    private LiveRecordingProgressView recordButton;
    final RecordingCtrl recordingCtrl = new RecordingCtrl();
    /** The look and the SKU item of the intent, applied; null before onCreate. */
    ListenableFuture<ApplyEffectCtrl.Effect> tryLook;
    /** The name of the look tried, once applied. */
    private volatile String lookName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_camera);
        preview = (SurfaceViewCamera) findViewById(R.id.cameraPreview);
        GPUImageCameraView makeupView = (GPUImageCameraView) findViewById(R.id.cameraMakeupView);
        focusArea = (FocusAreaView) findViewById(R.id.cameraFocusArea);
        recordButton = (LiveRecordingProgressView) findViewById(R.id.cameraRecordButton);
        soundPlayer = new CameraSoundPlayer(this);
        focusArea.loadBitmaps();
        makeupController = new MakeupCameraController(makeupView, MakeupLiveFilterFactory.createMakeupLiveFilter(), false, false);
        startPreview(makeupView);
        setUpRecording(makeupView.getGPUImage().getRenderer());
        tryLook = applyTryLook();
        focusArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    focusAt(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    private void startPreview(GPUImageCameraView makeupView) {
        cameraController = new SurfacePreviewController(frontCameraId());
        Camera camera = cameraController.getCamera();
        makeupController.getLiveMakeupCtrl().setPreviewSize(camera.getParameters().getPreviewSize());
        makeupView.getGPUImage().setUpCamera(camera);
        try {
            preview.setCamera(cameraController);
        } catch (Exception e) {
            Log.error(TAG, "startPreview", e);
        }
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return 0;
    }

    private ListenableFuture<ApplyEffectCtrl.Effect> applyTryLook() {
        final String lookGuid = getIntent().getStringExtra("extra_look_guid");
        final String skuType = getIntent().getStringExtra("extra_sku_type");
        final String skuGuid = getIntent().getStringExtra("extra_sku_guid");
        final String skuItemGuid = getIntent().getStringExtra("extra_sku_item_guid");
        final String patternGuid = getIntent().getStringExtra("extra_sku_pattern_guid");
        final ApplyEffectCtrl applyEffectCtrl = makeupController.getApplyEffectCtrl();
        final YMKPrimitiveData.Look[] look = new YMKPrimitiveData.Look[1];
        ListenableFuture<ApplyEffectCtrl.Effect> built = MoreExecutors.listeningDecorator(MakeupCameraController.MAKEUP_EXECUTOR).submit(
                new Callable<ApplyEffectCtrl.Effect>() {
                    @Override
                    public ApplyEffectCtrl.Effect call() throws JSONException {
                        SQLiteDatabase db = Database.get();
                        look[0] = lookGuid == null ? null : LookLoader.loadLook(db, lookGuid);
                        YMKPrimitiveData.Effect sku = LookLoader.loadSkuEffect(db, skuType, skuGuid, skuItemGuid, patternGuid);
                        List<ApplyEffectCtrl.Effect> effects = new ArrayList<>();
                        if (look[0] != null) {
                            LookLoader.prepareState(db, look[0].getEffects());
                            effects.add(applyEffectCtrl.fromLook(look[0]).build());
                        }
                        if (sku != null) {
                            LookLoader.prepareState(db, Collections.singletonList(sku));
                            effects.add(applyEffectCtrl.fromMode(sku.getBeautyMode())
                                    .setPatternId(sku.getPatternId())
                                    .setPaletteId(sku.getPaletteId())
                                    .setColors(sku.getColors())
                                    .build());
                        }
                        return new ApplyEffectCtrl.EffectGroup(effects);
                    }
                });
        ListenableFuture<ApplyEffectCtrl.Effect> applied = Futures.transformAsync(built, new AsyncFunction<ApplyEffectCtrl.Effect, ApplyEffectCtrl.Effect>() {
            @Override
            public ListenableFuture<ApplyEffectCtrl.Effect> apply(ApplyEffectCtrl.Effect effect) {
                return makeupController.applyEffectAsync(effect);
            }
        }, MoreExecutors.directExecutor());
        // The recording shows the look's name and is labelled with it, before the try-look completes.
        applied = Futures.transform(applied, new Function<ApplyEffectCtrl.Effect, ApplyEffectCtrl.Effect>() {
            @Override
            public ApplyEffectCtrl.Effect apply(@Nullable ApplyEffectCtrl.Effect result) {
                recordingCtrl.getFilter().onItemChange(look[0]);
                lookName = look[0] != null ? look[0].getName() : "";
                return result;
            }
        }, MoreExecutors.directExecutor());
        Futures.addCallback(applied, new FutureCallback<ApplyEffectCtrl.Effect>() {
            @Override
            public void onSuccess(@Nullable ApplyEffectCtrl.Effect result) {
            }

            @Override
            public void onFailure(Throwable t) {
                Log.error(TAG, "applyTryLook", t);
            }
        }, MoreExecutors.directExecutor());
        return applied;
    }

    private void focusAt(float x, float y) {
        focusArea.setFocusCenter(x, y);
        focusArea.showFocus();
        soundPlayer.playSound(0);
        cameraController.getCamera().autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                focusArea.showResult(success);
            }
        });
    }

    private void setUpRecording(GPUImageRenderer renderer) {
        recordingCtrl.prepare();
        recordingCtrl.enableFilter();
        renderer.setFrameCallback(recordingCtrl.getFilterOutput());
        recordingCtrl.setFrameListener(new LiveRecordingFilter.FrameListener() {
            @Override
            public void onFrameRecorded(GPUImageRenderer.FrameData frame, final long recordedNanos) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordButton.setAngle(360f * recordedNanos / MAX_RECORDING_NANOS);
                        if (recordedNanos >= MAX_RECORDING_NANOS && recordingCtrl.getStatus() != RecordingCtrl.Status.STOP) {
                            finishRecording();
                        }
                    }
                });
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordingCtrl.getStatus() == RecordingCtrl.Status.STOP) {
                    Camera.Size size = makeupController.getLiveMakeupCtrl().getPreviewSize();
                    recordingCtrl.setInfo(new LiveRecordingFilter.RecordingInfo(size.width, size.height, lookName));
                    soundPlayer.playSound(2);
                }
                recordingCtrl.toggle();
            }
        });
        findViewById(R.id.cameraRecordDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording();
            }
        });
    }

    /** The next recording starts from an empty ring and a prepared recorder. */
    private void finishRecording() {
        recordingCtrl.finish();
        recordButton.setAngle(0f);
        recordingCtrl.prepare();
    }

    @Override
    protected void onPause() {
        RecordingCtrl.Status status = recordingCtrl.getStatus();
        if (status.isRunning() || status == RecordingCtrl.Status.PAUSE) {
            recordingCtrl.cancel();
            recordButton.setAngle(0f);
        }
        super.onPause();
    }

    /** A recording cancelled on leaving leaves the recorder stopped and prepared for the next one. */
    @Override
    protected void onResume() {
        super.onResume();
        if (recordingCtrl.getStatus().isUnknown()) {
            recordingCtrl.finish();
            recordingCtrl.prepare();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            preview.setCamera(null);
        } catch (Exception e) {
            Log.error(TAG, "onDestroy", e);
        }
        soundPlayer.release();
        focusArea.releaseBitmaps();
        super.onDestroy();
    }
}
