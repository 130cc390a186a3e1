package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

/**
 * The beautifier intensities of one edit. Unset values are negative; the eye enlarger and face
 * reshaper, whose intensities may be negative, mark unset with -1000.
 */
public class IntensityRecord {
    private int eyeEnlargerIntensity = -1000;
    private int faceReshaperIntensity = -1000;
    private int eyeSparkleIntensity = -1;
    private int noseEnhanceIntensity = -1;
    private int faceContourIntensity = -1;
    private float eyeBagIntensity = -1;
    private float shineRemovalIntensity = -1;

    public int getEyeEnlargerIntensity() {
        return eyeEnlargerIntensity;
    }

    public void setEyeEnlargerIntensity(int intensity) {
        eyeEnlargerIntensity = intensity;
    }

    public int getFaceReshaperIntensity() {
        return faceReshaperIntensity;
    }

    public void setFaceReshaperIntensity(int intensity) {
        faceReshaperIntensity = intensity;
    }

    public int getEyeSparkleIntensity() {
        return eyeSparkleIntensity;
    }

    public void setEyeSparkleIntensity(int intensity) {
        eyeSparkleIntensity = intensity;
    }

    public int getNoseEnhanceIntensity() {
        return noseEnhanceIntensity;
    }

    public void setNoseEnhanceIntensity(int intensity) {
        noseEnhanceIntensity = intensity;
    }

    public int getFaceContourIntensity() {
        return faceContourIntensity;
    }

    public void setFaceContourIntensity(int intensity) {
        faceContourIntensity = intensity;
    }

    public float getEyeBagIntensity() {
        return eyeBagIntensity;
    }

    public void setEyeBagIntensity(float intensity) {
        eyeBagIntensity = intensity;
    }

    public float getShineRemovalIntensity() {
        return shineRemovalIntensity;
    }

    public void setShineRemovalIntensity(float intensity) {
        shineRemovalIntensity = intensity;
    }
}
