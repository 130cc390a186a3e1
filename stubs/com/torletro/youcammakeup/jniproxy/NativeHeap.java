// Stand-in for the native makeup engine's memory (the engine is not rebuilt): the pointer values
// that the SWIG proxies carry index plain Java objects that hold the values set on them.
package com.torletro.youcammakeup.jniproxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeHeap {
    private static final AtomicLong next = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    private NativeHeap() {
    }

    static long alloc(Object value) {
        long pointer = next.getAndIncrement();
        objects.put(pointer, value);
        return pointer;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long pointer) {
        return (T) objects.get(pointer);
    }

    static void free(long pointer) {
        objects.remove(pointer);
    }
}
