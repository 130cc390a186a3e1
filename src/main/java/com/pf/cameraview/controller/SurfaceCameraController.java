/*
 * Implements startPreview by delegating to startPreviewOn with the SurfaceView a subclass returns
 * from getSurfaceView; subclasses supply both.
 */
package com.pf.cameraview.controller;

import android.view.SurfaceView;

import java.io.IOException;

public abstract class SurfaceCameraController extends AbstractCameraController
{
    @Override
    public void startPreview() throws IOException
    {
        startPreviewOn(getSurfaceView());
    }
    
    public abstract void startPreviewOn(SurfaceView surfaceView) throws IOException;
    
    public abstract SurfaceView getSurfaceView();
}
