/*
 * Shared base for controllers that own an android.hardware.Camera. The ready and releasing flags
 * track its lifecycle, and releaseCamera releases the camera in a background task. The ready flag
 * and the camera reference are cleared only when that task succeeds. The flags are not created
 * here, so a subclass must assign them before isReady or release is called.
 */
package com.pf.cameraview.controller;

import android.hardware.Camera;

import com.pf.cameraview.utils.CameraAsyncTask;
import com.pf.cameraview.utils.CameraTaskCallback;
import com.pf.cameraview.utils.ResourceReleaser;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractCameraController implements CameraController
{
    protected Camera camera;
    protected volatile AtomicBoolean ready;
    protected volatile AtomicBoolean releasing;
    protected ResourceReleaser resourceReleaser;
    
    protected void releaseResources()
    {
        if (resourceReleaser != null) {
            resourceReleaser.release();
        }
    }
    
    @Override
    public boolean isReady()
    {
        return ready.get();
    }
    
    @Override
    public void release()
    {
        releaseCamera(null);
    }
    
    // Releases the camera in a background task; only one release may run at a time.
    public void releaseCamera(final CameraTaskCallback callback)
    {
        // The ready check comes first, so a controller that was never readied or is already
        // released is skipped without touching releasing.
        if (ready.get() && releasing.compareAndSet(false, true))
        {
            new CameraAsyncTask() {
                
                // Passed to onError as the attempt count and stays 0 within this task.
                int attempt = 0;

                @Override
                protected void onSuccess(Object result)
                {
                    ready.set(false);
                    releasing.set(false);
                    camera = null;
                    if (callback != null) {
                        callback.onReleased(AbstractCameraController.this);
                    }
                }

                @Override
                protected void onError(Throwable throwable)
                {
                    // On failure only releasing is cleared, while ready stays true and the camera
                    // reference is kept, so releaseCamera can be called again.
                    releasing.set(false);
                    if (callback != null) {
                        callback.onError(throwable, attempt);
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) throws Throwable
                {
                    if (camera != null)
                    {
                        // Callbacks are detached before stopping so that no preview frame or error
                        // callback arrives after release.
                        camera.setPreviewCallbackWithBuffer(null);
                        camera.setErrorCallback(null);
                        camera.stopPreview();
                        camera.release();
                    }
                    
                    return null;
                }
            }.execute();
        }
    }
    
    /**
     * True only from the moment the controller becomes ready until a release starts.
     */
    protected boolean isPreviewing() {
        return ready.get() && !releasing.get();
    }
}
