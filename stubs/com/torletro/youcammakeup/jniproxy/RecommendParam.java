// Stand-in for the engine's SWIG proxy RecommendParam (the native engine is not rebuilt): passed to the engine
// only; it holds no values.
package com.torletro.youcammakeup.jniproxy;

public class RecommendParam extends SwigObject {
}
