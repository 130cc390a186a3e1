/*
 * Keeps one detected face's data: a fixed index, its bounding rect, its feature alignment data,
 * and a FaceSettings bundle of editing values. Every setter builds a new object from its argument
 * instead of storing the caller's reference, but getters return the stored objects themselves, so
 * changes made through a getter change this face. The copy constructor goes through the same
 * setters, and FaceSettings likewise builds new tone, shape and point objects when it is copied or
 * set.
 */
package com.pf.ymk.engine;

import android.support.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.EyebrowColor;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.IrisParam;
import com.torletro.youcammakeup.jniproxy.WigLuminance;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

@SuppressWarnings("WeakerAccess")
public final class FaceData {

    /**
     * Set at construction; the copy constructor carries it over unchanged.
     */
    public final int faceIndex;

    /**
     * Never null: both constructors assign it, and setSettings replaces it with a new FaceSettings
     * built from the argument.
     */
    private FaceSettings settings;

    /**
     * Starts with default settings; faceRect and features stay null until setFace, setFaceRect or
     * setFeatures runs.
     */
    public FaceData(int faceIndex) {
        this.faceIndex = faceIndex;
        this.settings = new FaceSettings();
    }

    /**
     * setFace reads the source's rect and features, so both must already be set on the source.
     */
    public FaceData(FaceData faceData) {
        faceIndex = faceData.faceIndex;
        setFace(faceData.faceRect, faceData.features);
        setSettings(faceData.settings);
    }

    /**
     * Public and writable, so assigning these directly skips the new-object building in the
     * setters and the rect check in setFaceRect.
     */
    public FaceRect faceRect;
    public FaceAlignmentData features;

    public void setFace(FaceRect faceRect, FaceAlignmentData features) {
        setFaceRect(faceRect);
        setFeatures(features);
    }

    public FaceRect getFaceRect() {
        return faceRect;
    }

    public FaceAlignmentData getFeatures() {
        return features;
    }

    /**
     * Example: with left 40 and right 40 the first test is true, so a warning is logged, and the
     * rect is kept anyway.
     */
    public void setFaceRect(FaceRect fr) {
        // A rect where left is not below right, or top is not below bottom, is only logged. It is
        // still stored below.
        if (fr.getLeft() >= fr.getRight() || fr.getTop() >= fr.getBottom()) {
            Log.warn("FaceData", "[setFaceRect]",  new NotAnError("Invalid input face rect " + fr));
        }
        // copy
        faceRect = new FaceRect(fr);
    }

    public void setFeatures(final FaceAlignmentData featureData) {
        features = copyFeatures(featureData);
    }

    public void setSettings(final FaceSettings settings) {
        this.settings = new FaceSettings(settings);
    }

    public FaceSettings getSettings() { return settings; }

    /**
     * Builds a fresh FaceAlignmentData and moves twelve parts across, from chin to forehead, one
     * getter/setter pair at a time; the input must not be null because every step reads from it.
     */
    @SuppressWarnings("WeakerAccess")
    public static FaceAlignmentData copyFeatures(@NonNull FaceAlignmentData features) {
        FaceAlignmentData newFeatures = new FaceAlignmentData();
        // copy new value
        newFeatures.setChin(features.getChin());
        newFeatures.setNose(features.getNose());
        newFeatures.setMouth(features.getMouth());
        newFeatures.setLeftBrow(features.getLeftBrow());
        newFeatures.setRightBrow(features.getRightBrow());
        newFeatures.setLeftEye(features.getLeftEye());
        newFeatures.setRightEye(features.getRightEye());
        newFeatures.setLeftEar(features.getLeftEar());
        newFeatures.setRightEar(features.getRightEar());
        newFeatures.setRightFaceShape(features.getRightFaceShape());
        newFeatures.setLeftFaceShape(features.getLeftFaceShape());
        newFeatures.setForehead(features.getForehead());
        return newFeatures;
    }

    /**
     * Face Editing Settings
     */
    public static final class FaceSettings {
        /**
         * Strength and range start at 0, and their setters accept any int with no bounds check.
         */
        private int strength = 0;

        private int range = 0;

        private IrisParam tone;

        private WigLuminance shape;

        private boolean enabled;

        private EyebrowColor points;

        /**
         * tone, shape and points each start as a new default-constructed object, so none is null
         * after this constructor.
         */
        public FaceSettings() {
            tone = new IrisParam();
            shape = new WigLuminance();
            points = new EyebrowColor();
        }

        /**
         * Copies the two ints and the flag as they are, and builds new tone, shape and point-list
         * objects from the source's, so later setter calls on one object do not replace the
         * other's fields.
         */
        public FaceSettings(FaceSettings settings) {
            strength = settings.strength;
            range = settings.range;
            tone = new IrisParam(settings.tone);
            shape = new WigLuminance(settings.shape);
            setPoints(settings.getPoints());
            enabled = settings.enabled;
        }

        public void setStrength(int strength) {
            this.strength = strength;
        }

        public int getStrength() {
            return strength;
        }

        public void setRange(int range) {
            this.range = range;
        }

        public int getRange() {
            return range;
        }

        public void setTone(IrisParam tone) { this.tone = new IrisParam(tone); }

        public IrisParam getTone() { return tone; }

        public void setShape(WigLuminance shape) {
            this.shape = new WigLuminance(shape);
        }

        public WigLuminance getShape() {
            return shape;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Builds a new list and appends the argument's elements in order from index 0, so an empty
         * argument leaves an empty list, and a null one throws NullPointerException at size().
         */
        public void setPoints(EyebrowColor points) {
            this.points = new EyebrowColor();
            for (int i =0; i< points.size(); ++i)
                this.points.add(points.get(i));
        }

        public EyebrowColor getPoints() { return points; }

        public boolean isEnabled() {
            return enabled;
        }

    }

}
