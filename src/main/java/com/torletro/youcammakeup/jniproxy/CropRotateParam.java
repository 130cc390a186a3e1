/*
 * Wraps a native crop-and-rotate parameter object as a RetouchParam. Comparison, copying from
 * another parameter, string encoding and decoding, and resolution changes are forwarded to native
 * code. The crop rectangle and angle are read straight from native fields. This class keeps its
 * own handle, while the base class is given an upcast handle to the same object; release clears
 * this class's handle first and then releases the base.
 */
package com.torletro.youcammakeup.jniproxy;

public class CropRotateParam extends RetouchParam {
  private transient long cPtr;

  protected CropRotateParam(final long cPtr, final boolean cMemoryOwn) {
    // The base gets the handle converted to its base type, because a C++ base pointer need not
    // equal the derived pointer. The raw handle stays here for the derived-only calls.
    super(UIImageRetouchJNI.CropRotateParam_SWIGUpcast(cPtr), cMemoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  protected void finalize() {
    this.release();
  }

  @Override
  public synchronized void release() {
    if (this.cPtr != 0) {
      // memOwn is the inherited field, so clearing it here leaves it false by the time
      // super.release runs below.
      if (this.memOwn) {
        this.memOwn = false;
        UIImageRetouchJNI.delete_CropRotateParam(this.cPtr);
      }
      this.cPtr = 0;
    }
    super.release();
  }

  public CropRotateParam() {
    this(UIImageRetouchJNI.new_CropRotateParam__SWIG_0(), true);
  }

  @Override
  public boolean compare(final RetouchParam p) {
    // The other parameter travels as its base handle from RetouchParam.getCPtr.
    return UIImageRetouchJNI.CropRotateParam_Compare(this.cPtr, this, RetouchParam.getCPtr(p), p);
  }

  @Override
  public void initFrom(final RetouchParam p) {
    UIImageRetouchJNI.CropRotateParam_InitFrom(this.cPtr, this, RetouchParam.getCPtr(p), p);
  }

  @Override
  public String encodeString() {
    return UIImageRetouchJNI.CropRotateParam_EncodeString(this.cPtr, this);
  }

  @Override
  public void decodeString(final String strFileName) {
    UIImageRetouchJNI.CropRotateParam_DecodeString(this.cPtr, this, strFileName);
  }

  /**
   * The new width and height go to native code as given; only the native boolean reports whether
   * the change took.
   */
  public boolean changeResolution(final int width, final int height) {
    return UIImageRetouchJNI.CropRotateParam_ChangeResolution(this.cPtr, this, width, height);
  }

  public int getLeft() {
    return UIImageRetouchJNI.CropRotateParam_nLeft_get(this.cPtr, this);
  }

  public int getTop() {
    return UIImageRetouchJNI.CropRotateParam_nTop_get(this.cPtr, this);
  }

  public int getWidth() {
    return UIImageRetouchJNI.CropRotateParam_nWidth_get(this.cPtr, this);
  }

  public int getHeight() {
    return UIImageRetouchJNI.CropRotateParam_nHeight_get(this.cPtr, this);
  }

  public float getAngle() {
    return UIImageRetouchJNI.CropRotateParam_fAngle_get(this.cPtr, this);
  }

}
