/*
 * Wraps a native luminance record holding one int, which is read and written through native
 * accessors. Either public constructor creates a native object that this proxy owns and frees at
 * most once.
 */
package com.torletro.youcammakeup.jniproxy;

public class WigLuminance {
  private transient long cPtr;
  protected transient boolean memOwn;

  protected WigLuminance(final long cPtr, final boolean cMemoryOwn) {
    this.memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(final WigLuminance obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    this.release();
  }

  public synchronized void release() {
    if (this.cPtr != 0) {
      if (this.memOwn) {
        this.memOwn = false;
        // memOwn is cleared first and cPtr zeroed after, so later calls skip the delete.
        UIVenusJNI.delete_UIWigLuminance(this.cPtr);
      }
      this.cPtr = 0;
    }
  }

  public WigLuminance() {
    this(UIVenusJNI.new_UIWigLuminance__SWIG_0(), true);
  }

  /**
   * The copy is built natively from rhs's handle, which is 0 when rhs is null, and the new proxy
   * owns it.
   */
  public WigLuminance(final WigLuminance rhs) {
    this(UIVenusJNI.new_UIWigLuminance__SWIG_1(WigLuminance.getCPtr(rhs), rhs), true);
  }

  public int getValue() {
    return UIVenusJNI.UIWigLuminance_getValue(this.cPtr, this);
  }

  public void setValue(final int _value) {
    UIVenusJNI.UIWigLuminance_setValue(this.cPtr, this, _value);
  }

}
