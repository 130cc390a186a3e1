// Stand-in for the engine's SWIG proxy of a point (the native engine is not rebuilt): its x and y
// live in the stand-in's memory, so a proxy made from a pointer that the engine hands back reads
// the same point.
package com.torletro.youcammakeup.jniproxy;

public class Point2 {
    private final long cPtr;

    protected Point2(long cPtr, boolean cMemoryOwn) {
        this.cPtr = cPtr;
    }

    public Point2() {
        this(NativeHeap.alloc(new float[2]), true);
    }

    protected static long getCPtr(Point2 obj) {
        return (obj == null) ? 0 : obj.cPtr;
    }

    static long copyOf(Point2 obj) {
        float[] xy = NativeHeap.get(obj.cPtr);
        return NativeHeap.alloc(xy.clone());
    }

    private float[] xy() {
        return NativeHeap.get(cPtr);
    }

    public void setX(float x) {
        xy()[0] = x;
    }

    public float getX() {
        return xy()[0];
    }

    public void setY(float y) {
        xy()[1] = y;
    }

    public float getY() {
        return xy()[1];
    }
}
