/*
 * Holds a handle to a native painting object and forwards each call to it: setup from an Image,
 * clearing, strokes, inversion and mask retrieval. A stroke is sent as a begin call with a type
 * and radius, float points, and an end call. Every call passes the handle together with the proxy
 * itself. release frees the native object at most once, and only when this proxy owns it.
 */
package com.torletro.youcammakeup.jniproxy;

public class Athena {
  private transient long cPtr;
  protected transient boolean memOwn;

  protected Athena(final long cPtr, final boolean cMemoryOwn) {
    this.memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  @Override
  protected void finalize() {
    this.release();
  }

  public synchronized void release() {
    if (this.cPtr != 0) {
      if (this.memOwn) {
        this.memOwn = false;
        UIAthenaJNI.delete_CUIAthena(this.cPtr);
      }
      this.cPtr = 0;
    }
  }

  public Athena() {
    this(UIAthenaJNI.new_CUIAthena__SWIG_0(), true);
  }

  public boolean initialize(final Image cImage) {
    return UIAthenaJNI.CUIAthena_initialize(this.cPtr, this, Image.getCPtr(cImage), cImage);
  }

  public boolean clear() {
    return UIAthenaJNI.CUIAthena_clear(this.cPtr, this);
  }

  public boolean beginStroke(final AthenaStrokeType eType, final int nRadius) {
    // A null eType throws NullPointerException here, before any native call is made.
    return UIAthenaJNI.CUIAthena_beginStroke(this.cPtr, this, eType.swigValue(), nRadius);
  }

  public boolean addStrokePoint(final float fX, final float fY) {
    return UIAthenaJNI.CUIAthena_addStrokePoint(this.cPtr, this, fX, fY);
  }

  public boolean endStroke() {
    return UIAthenaJNI.CUIAthena_endStroke(this.cPtr, this);
  }

  public boolean invert() {
    return UIAthenaJNI.CUIAthena_invert(this.cPtr, this);
  }

  public Object getMask(final boolean bRawData) {
    return UIAthenaJNI.CUIAthena_getMask(this.cPtr, this, bRawData);
  }

}
