/*
 * Ties a GPUImageCameraView to a LiveMakeupCtrl and exposes that controller's ApplyEffectCtrl.
 * Effects are wrapped in a ListenableFutureTask and handed to the view's queueEvent, so
 * effect.apply() runs wherever the view runs queued events. The returned future completes with the
 * same effect, or fails with the exception apply threw. Two shared executors are also provided: a
 * single named thread for makeup work, and one that posts onto a dedicated handler for camera
 * operations.
 */
package com.pf.makeupcam.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.concurrent.SchedulerExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Getter;

public class MakeupCameraController implements CameraViewProvider {
    /**
     * Single thread, so submitted tasks run one at a time in submission order.
     */
    public static final ExecutorService MAKEUP_EXECUTOR =
            Executors.newSingleThreadExecutor(NamedThreadFactory.withName("MakeupCam"));

    /**
     * Each command is posted to the handler, so commands run on that handler's thread in posting
     * order, never on the caller's thread.
     */
    public static final Executor CAMERA_EXECUTOR = new Executor() {
        private final SchedulerExecutors.HandlerSchedulerExecutor handler = SchedulerExecutors.create("CameraOperationExecutor");

        @Override
        public void execute(@NonNull Runnable command) {
            handler.getHandler().post(command);
        }
    };

    private final GPUImageCameraView view;

    @Getter
    private final LiveMakeupCtrl liveMakeupCtrl;

    @Getter
    private final ApplyEffectCtrl applyEffectCtrl;

    public MakeupCameraController(GPUImageCameraView view, CLMakeupLiveFilter liveFilter, boolean isSlimMode, boolean is4K) {
        this.view = view;
        // view is assigned before this object is passed to LiveMakeupCtrl, so getView already
        // returns it if that constructor calls back.
        liveMakeupCtrl = new LiveMakeupCtrl(this, liveFilter, isSlimMode, is4K);
        applyEffectCtrl = liveMakeupCtrl.getApplyEffectCtrl();
    }

    @Override
    public GPUImageCameraView getView() {
        return view;
    }

    public ListenableFuture<ApplyEffectCtrl.Effect> applyEffectAsync(@NonNull ApplyEffectCtrl.Effect effect) {
        return submitEffect(null, effect);
    }

    public ListenableFuture<ApplyEffectCtrl.Effect> submitEffect(@Nullable Class<?> effectClass, @NonNull ApplyEffectCtrl.Effect effect) {
        // The task runs only once the view processes the queued event. Until then the future stays
        // pending.
        ListenableFutureTask<ApplyEffectCtrl.Effect> future = ListenableFutureTask.create(createEffectTask(effect));
        postToGlThread(future);
        return future;
    }

    public Callable<ApplyEffectCtrl.Effect> createEffectTask(@NonNull final ApplyEffectCtrl.Effect effect) {
        return new Callable<ApplyEffectCtrl.Effect>() {
            @Override
            public ApplyEffectCtrl.Effect call() throws Exception {
                return applyEffect();
            }

            // Returns the same effect instance that was passed in, so callers can chain on the
            // future to learn which effect finished.
            public ApplyEffectCtrl.Effect applyEffect() throws Exception {
                effect.apply();
                return effect;
            }
        };
    }

    public void postToGlThread(Runnable runnable) {
        view.queueEvent(runnable);
    }
}
