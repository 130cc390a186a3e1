// Stand-in for the engine's SWIG proxy ContourData (the native engine is not rebuilt): passed to the engine
// only; it holds no values.
package com.torletro.youcammakeup.jniproxy;

public class ContourData extends SwigObject {
}
