// Stand-in base of the engine's SWIG proxies that the app only passes to the engine (the native
// engine is not rebuilt): each object has its own pointer value, and the stand-in JNI classes read
// the Java object passed beside it.
package com.torletro.youcammakeup.jniproxy;

import java.util.concurrent.atomic.AtomicLong;

public class SwigObject {
    private static final AtomicLong next = new AtomicLong(1L << 40);
    private final long cPtr = next.getAndIncrement();

    protected static long getCPtr(SwigObject obj) {
        return (obj == null) ? 0 : obj.cPtr;
    }
}
