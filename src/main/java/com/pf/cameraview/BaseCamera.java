/*
 * Abstract frame-layout base for camera preview views: subclasses attach a CameraController
 * through setCamera and expose it through getController, and LiveViewEventsListener declares no
 * methods.
 */
package com.pf.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pf.cameraview.controller.CameraController;

import java.io.IOException;

public abstract class BaseCamera extends FrameLayout
{
    public BaseCamera(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public abstract void setCamera(CameraController cameraController) throws IOException;
    
    public interface LiveViewEventsListener
    {
    }

    public abstract CameraController getController();
}
