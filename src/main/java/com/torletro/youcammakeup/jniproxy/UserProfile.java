/*
 * Wraps a native user-profile record that Java reads only through int getters. Each getter
 * forwards the handle to one native accessor, and the Java object keeps no fields of its own.
 * Venus.extractUserProfile receives this object's handle through getCPtr. A profile made with the
 * public constructor owns its native object and frees it at most once, through release or
 * finalize.
 */
package com.torletro.youcammakeup.jniproxy;

public class UserProfile {
  private transient long cPtr;
  protected transient boolean memOwn;

  protected UserProfile(final long cPtr, final boolean cMemoryOwn) {
    this.memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  /**
   * A null profile yields 0, so native code gets a zero handle instead of a Java
   * NullPointerException being thrown here.
   */
  protected static long getCPtr(final UserProfile obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    this.release();
  }

  public synchronized void release() {
    // cPtr is set to 0 afterwards, so a repeated release, or the finalize that follows, does
    // nothing.
    if (this.cPtr != 0) {
      if (this.memOwn) {
        this.memOwn = false;
        UIVenusJNI.delete_UIUserProfile(this.cPtr);
      }
      this.cPtr = 0;
    }
  }

  public UserProfile() {
    this(UIVenusJNI.new_UIUserProfile__SWIG_0(), true);
  }

  public int getVersion() {
    return UIVenusJNI.UIUserProfile_getVersion(this.cPtr, this);
  }

  public int getStatus() {
    return UIVenusJNI.UIUserProfile_getStatus(this.cPtr, this);
  }

  public int getRecordCount() {
    return UIVenusJNI.UIUserProfile_getRecordCount(this.cPtr, this);
  }

  public int getGender() {
    return UIVenusJNI.UIUserProfile_getGender(this.cPtr, this);
  }

  public int getGenderProbability() {
    return UIVenusJNI.UIUserProfile_getGenderProbability(this.cPtr, this);
  }

  public int getSkinColor() {
    return UIVenusJNI.UIUserProfile_getSkinColor(this.cPtr, this);
  }

  public int getRawSkin() {
    return UIVenusJNI.UIUserProfile_getRawSkin(this.cPtr, this);
  }

  public int getHairColor() {
    return UIVenusJNI.UIUserProfile_getHairColor(this.cPtr, this);
  }

  public int getEyebrowColor() {
    return UIVenusJNI.UIUserProfile_getEyebrowColor(this.cPtr, this);
  }

  public int getIrisColor() {
    return UIVenusJNI.UIUserProfile_getIrisColor(this.cPtr, this);
  }

  public int getLipColor() {
    return UIVenusJNI.UIUserProfile_getLipColor(this.cPtr, this);
  }

}
