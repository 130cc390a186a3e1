/*
 * Wraps a native anchor record made of Point2 values. The eye centers can be set and read, while
 * the face-shape points can only be set. Setters pass each point as its handle, and getters wrap
 * whatever handle the native accessor returns.
 */
package com.torletro.youcammakeup.jniproxy;

public class WigModelAnchor {
  private transient long cPtr;
  protected transient boolean memOwn;

  protected WigModelAnchor(final long cPtr, final boolean cMemoryOwn) {
    this.memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(final WigModelAnchor obj) {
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
        UIVenusJNI.delete_UIWigModelAnchor(this.cPtr);
      }
      this.cPtr = 0;
    }
  }

  public void setLeftEyeCenter(final Point2 _leftEyeCenter) {
    // A null point is passed as handle 0.
    UIVenusJNI.UIWigModelAnchor_leftEyeCenter_set(this.cPtr, this, Point2.getCPtr(_leftEyeCenter), _leftEyeCenter);
  }

  public Point2 getLeftEyeCenter() {
    // Each call builds a new Point2 that does not own its native object, so releasing or
    // finalizing it never deletes anything. A zero handle comes back as null instead of a wrapper.
    final long cPtr = UIVenusJNI.UIWigModelAnchor_leftEyeCenter_get(this.cPtr, this);
    return (cPtr == 0) ? null : new Point2(cPtr, false);
  }

  public void setRightEyeCenter(final Point2 _rightEyeCenter) {
    UIVenusJNI.UIWigModelAnchor_rightEyeCenter_set(this.cPtr, this, Point2.getCPtr(_rightEyeCenter), _rightEyeCenter);
  }

  public Point2 getRightEyeCenter() {
    // Follows the same rule as getLeftEyeCenter: a fresh non-owning wrapper, or null for a zero
    // handle.
    final long cPtr = UIVenusJNI.UIWigModelAnchor_rightEyeCenter_get(this.cPtr, this);
    return (cPtr == 0) ? null : new Point2(cPtr, false);
  }

  public void setLeftFaceShape(final Point2 _leftFaceShape) {
    UIVenusJNI.UIWigModelAnchor_leftFaceShape_set(this.cPtr, this, Point2.getCPtr(_leftFaceShape), _leftFaceShape);
  }

  public void setRightFaceShape(final Point2 _rightFaceShape) {
    UIVenusJNI.UIWigModelAnchor_rightFaceShape_set(this.cPtr, this, Point2.getCPtr(_rightFaceShape), _rightFaceShape);
  }

  /**
   * Creates a native anchor owned by this proxy. Only this proxy's release or finalize deletes it.
   */
  public WigModelAnchor() {
    this(UIVenusJNI.new_UIWigModelAnchor__SWIG_0(), true);
  }

}
