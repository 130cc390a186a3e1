/*
 * Hosts a SurfaceView inside the layout and runs a CameraController's preview on it. setCamera
 * stores the controller and starts the preview at once only if the surface already exists.
 * Otherwise surfaceCreated starts it later, so the two can happen in either order. A surface
 * change or a configuration change stops the preview, binds the surface again and restarts it. The
 * surfaceReady flag is set when the surface is created and cleared when it is destroyed, and it
 * decides whether binding can happen now.
 */
package com.pf.cameraview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pf.cameraview.controller.CameraController;
import com.pf.cameraview.controller.SurfacePreviewController;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SurfaceViewCamera extends BaseCamera implements SurfaceHolder.Callback
{
    private SurfaceView surfaceView;
    private CameraController controller;
    private AtomicBoolean surfaceReady = new AtomicBoolean(false);
    private LiveViewEventsListener liveViewEventsListener;
    
    public SurfaceViewCamera(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SurfaceViewCamera(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupSurfaceView();
    }
    
    public LiveViewEventsListener getCameraLiveViewEventsListener()
    {
        return liveViewEventsListener;
    }
    
    public void setCameraLiveViewEventsListener(LiveViewEventsListener liveViewEventsListener)
    {
        this.liveViewEventsListener = liveViewEventsListener;
    }
    
    private void setupSurfaceView()
    {
        surfaceView = new SurfaceView(getContext());
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        addView(surfaceView);
    }

    @Override
    public void setCamera(CameraController cameraController) throws IOException
    {
        // Passing null releases and forgets the current controller, and does nothing if none is
        // set.
        if (cameraController == null)
        {
            if (controller != null) {
                controller.release();
                controller = null;
            }
        }
        else
        {
            // Only a ready controller is accepted; otherwise IllegalArgumentException is thrown
            // and the current controller stays in place.
            if (!cameraController.isReady()) {
                throw new IllegalArgumentException("Camera is not ready!");
            }
            
            // The previous controller is released only when a different instance replaces it, so
            // setting the same controller again does not tear down the camera in use.
            if (controller != null && controller != cameraController) {
                controller.release();
            }
            this.controller = cameraController;
            
            if (surfaceReady.get()) {
                // The controller must also be a SurfacePreviewController, or this cast throws
                // ClassCastException.
                SurfacePreviewController controller = (SurfacePreviewController)cameraController;
                controller.setSurfaceView(surfaceView);
                cameraController.startPreview();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Set before binding so that a later setCamera call knows it may start the preview
        // directly.
        surfaceReady.set(true);
        
        if (controller != null) {
            try {
                SurfacePreviewController controller = (SurfacePreviewController)this.controller;
                controller.setSurfaceView(surfaceView);
                this.controller.startPreview();
            } catch (IOException e) {
                // Failures are logged and swallowed because this holder callback cannot declare
                // IOException.
                Log.e("SurfaceViewCamera", "", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (controller != null)
        {
            // Stops first, since the preview may already be running when the surface's size or
            // format changes.
            controller.stopPreview();
            try {
                SurfacePreviewController controller = (SurfacePreviewController)this.controller;
                controller.setSurfaceView(surfaceView);
                this.controller.startPreview();
            } catch (IOException e) {
                Log.e("SurfaceViewCamera", "", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Only the flag is cleared here; the preview is not stopped and the controller is not
        // released.
        surfaceReady.set(false);
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (controller != null) {
            restartPreview();
        }
    }
    
    /**
     * Runs the same stop, rebind and start sequence as surfaceChanged, and logs IOException
     * instead of throwing it.
     */
    private void restartPreview()
    {
        controller.stopPreview();
        try {
            SurfacePreviewController controller = (SurfacePreviewController)this.controller;
            controller.setSurfaceView(surfaceView);
            this.controller.startPreview();
        } catch (IOException e) {
            Log.e("SurfaceViewCamera", "", e);
        }
    }
    
    @Override
    public CameraController getController()
    {
        return controller;
    }
}
