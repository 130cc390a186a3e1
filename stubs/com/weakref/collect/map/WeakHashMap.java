// Stand-in for the weak-keyed map of an outside collections library (com.weakref), which can't be
// had: java.util.WeakHashMap does the same work.
package com.weakref.collect.map;

public class WeakHashMap<K, V> extends java.util.WeakHashMap<K, V> {
}
