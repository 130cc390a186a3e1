// Stand-in for the retouch engine's SWIG base of an edit's parameters (the native engine is not
// rebuilt); its subclasses hold the values.
package com.torletro.youcammakeup.jniproxy;

public abstract class RetouchParam {
    private transient long cPtr;
    protected transient boolean memOwn;

    protected RetouchParam(long cPtr, boolean cMemoryOwn) {
        this.cPtr = cPtr;
        this.memOwn = cMemoryOwn;
    }

    protected static long getCPtr(RetouchParam obj) {
        return (obj == null) ? 0 : obj.cPtr;
    }

    public synchronized void release() {
        cPtr = 0;
        memOwn = false;
    }

    public abstract boolean compare(RetouchParam p);

    public abstract void initFrom(RetouchParam p);

    public abstract String encodeString();

    public abstract void decodeString(String strFileName);
}
