// Stand-in for the engine's SWIG proxy of a face rectangle (the native engine is not rebuilt): it
// holds the four edges set on it.
package com.torletro.youcammakeup.jniproxy;

public class FaceRect extends SwigObject {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public FaceRect() {
    }

    public FaceRect(FaceRect rhs) {
        left = rhs.left;
        top = rhs.top;
        right = rhs.right;
        bottom = rhs.bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "FaceRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
