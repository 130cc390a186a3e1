// Stand-in for the engine's SWIG proxy MouthData (the native engine is not rebuilt): it holds the
// mouth points set on it.
package com.torletro.youcammakeup.jniproxy;

public class MouthData extends SwigObject {
    private Point2 leftCorner;
    private Point2 rightCorner;
    private Point2 topLip1;
    private Point2 topLip2;
    private Point2 bottomLip1;
    private Point2 bottomLip2;
    private Point2 interpTopLeft;
    private Point2 interpTopRight;
    private Point2 interpBottomLeft;
    private Point2 interpBottomRight;
    private Point2 interpInnerLeft;
    private Point2 interpInnerRight;
    private Point2 interpUpperLeft;
    private Point2 interpUpperRight;
    private Point2 interpLowerLeft;
    private Point2 interpLowerRight;

    public void setLeftCorner(Point2 leftCorner) {
        this.leftCorner = leftCorner;
    }

    public void setRightCorner(Point2 rightCorner) {
        this.rightCorner = rightCorner;
    }

    public void setTopLip1(Point2 topLip1) {
        this.topLip1 = topLip1;
    }

    public void setTopLip2(Point2 topLip2) {
        this.topLip2 = topLip2;
    }

    public void setBottomLip1(Point2 bottomLip1) {
        this.bottomLip1 = bottomLip1;
    }

    public void setBottomLip2(Point2 bottomLip2) {
        this.bottomLip2 = bottomLip2;
    }

    public void setInterpTopLeft(Point2 interpTopLeft) {
        this.interpTopLeft = interpTopLeft;
    }

    public void setInterpTopRight(Point2 interpTopRight) {
        this.interpTopRight = interpTopRight;
    }

    public void setInterpBottomLeft(Point2 interpBottomLeft) {
        this.interpBottomLeft = interpBottomLeft;
    }

    public void setInterpBottomRight(Point2 interpBottomRight) {
        this.interpBottomRight = interpBottomRight;
    }

    public void setInterpInnerLeft(Point2 interpInnerLeft) {
        this.interpInnerLeft = interpInnerLeft;
    }

    public void setInterpInnerRight(Point2 interpInnerRight) {
        this.interpInnerRight = interpInnerRight;
    }

    public void setInterpUpperLeft(Point2 interpUpperLeft) {
        this.interpUpperLeft = interpUpperLeft;
    }

    public void setInterpUpperRight(Point2 interpUpperRight) {
        this.interpUpperRight = interpUpperRight;
    }

    public void setInterpLowerLeft(Point2 interpLowerLeft) {
        this.interpLowerLeft = interpLowerLeft;
    }

    public void setInterpLowerRight(Point2 interpLowerRight) {
        this.interpLowerRight = interpLowerRight;
    }
}
