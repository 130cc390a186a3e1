// Stand-in for the engine's SWIG vector EyebrowColor (the native engine is not rebuilt): a list of
// int values.
package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

public class EyebrowColor extends SwigObject {
    private final List<Integer> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public int get(int i) {
        return values.get(i);
    }

    public void add(int value) {
        values.add(value);
    }
}
