package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.camera.FlingGestureListener;

/**
 * Claims one-finger gestures only when the image was already zoomed at touch down.
 */
public abstract class TouchGestureHandler extends FlingGestureListener.GestureAdapter implements PanZoomViewer.TouchHandler {
    private final GestureDetector detector;
    private boolean intercepting;
    private boolean interceptAtDown;

    public TouchGestureHandler() {
        detector = new GestureDetector(AppContext.getContext(), this);
    }

    @Override
    public boolean onTouch(PanZoomViewer viewer, MotionEvent event, ImageViewer.ViewerTouchEvent e) {
        // When the other fingers taps, the gesture detecter will be cancelled, so record the state
        // in this event handler to distinguish the different behaviors of the other fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Whether to intercept is decided once per sequence, at the first down.
                intercepting = interceptAtDown = viewer.getInfo().transform.zoomed;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Give up the event sequence even interceptAtDown is true
                intercepting = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Keep the interceptAtDown state
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        // The detector always sees the real event first. When not intercepting, a synthetic cancel
        // follows so it drops the sequence and fires no later long press or scroll.
        detector.onTouchEvent(event);
        if (!intercepting) {
            sendCancelEvent(event);
        }
        return intercepting;
    }

    private void sendCancelEvent(MotionEvent event) {
        // Works on a copy, so the caller's event is never altered, and recycles it afterwards.
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(MotionEvent.ACTION_CANCEL);
        detector.onTouchEvent(e);
        e.recycle();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // When the other fingers taps, the gesture detecter will be cancelled.
        // There is no onDown() event associated with it, thus return interceptAtDown always.
        return interceptAtDown;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap ends interception so the tap reaches other handlers.
        intercepting = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return interceptAtDown;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press also releases the sequence.
        intercepting = false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }
}
