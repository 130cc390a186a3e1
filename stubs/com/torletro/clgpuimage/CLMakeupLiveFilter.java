// Stand-in for the GPU filter module's live makeup filter (the module, a renderer, is not
// rebuilt): it holds what it is given, the features switched on per face and the makeup data,
// and reads them back; frames pass through undrawn.
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class CLMakeupLiveFilter extends GPUImageFilter {
    public enum FilterCapacityMode {
        YOUCAM_MAKEUP_MODE
    }

    public enum MakeupLiveFeatures {
        HAIR_DYE, FACEART, FACEART_LAYER2, FOUNDATION, TEETH_WHITEN, EYECONTACTS, EYEBROW, EYEBROW_TRIMMING, BLUSH,
        LIPSTICK, EYELASH, EYELINER, EYESHADOW, OBJECT3D_WARP
    }

    public static final class LiveObject3DMaterialData {
        public String texture_image = "";
    }

    public static final class LiveObject3DModel {
        public LiveObject3DMaterialData ambient_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData diffuse_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData specular_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData environment_data = new LiveObject3DMaterialData();
    }

    public static final class LiveFaceArtTemplate {
        public Bitmap faceart_template;
        public int texture_width;
        public int texture_height;
    }

    private final boolean gpuQualityPassed;
    private final int maxFaceCount;
    private final Map<MakeupLiveFeatures, Boolean> features = new EnumMap<>(MakeupLiveFeatures.class);
    private final Map<MakeupLiveFeatures, boolean[]> faceFeatures = new EnumMap<>(MakeupLiveFeatures.class);
    private final Map<String, Object> data = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * gpuQualityPassed: the GPU passed the byte-to-float check; maxFaceCount: the faces made up at
     * once; then the eye model's size, the eye shadow levels, the eye model's anchor points, the
     * eye contact and blush model sizes, the capacity mode and the filter's thread count.
     */
    public CLMakeupLiveFilter(boolean gpuQualityPassed, int maxFaceCount, int eyeModelWidth, int eyeModelHeight, int eyeShadowLevels,
                              PointF[] eyePoints, int eyeContactWidth, int eyeContactHeight, int blushWidth, int blushHeight,
                              FilterCapacityMode mode, int threadCount) {
        this.gpuQualityPassed = gpuQualityPassed;
        this.maxFaceCount = maxFaceCount;
    }

    public boolean isGpuQualityPassed() {
        return gpuQualityPassed;
    }

    public int getMaxFaceCount() {
        return maxFaceCount;
    }

    public synchronized void setFeatureEnabled(MakeupLiveFeatures feature, boolean enabled) {
        features.put(feature, enabled);
    }

    /** A face of -1 means every face. */
    public synchronized void setFeatureEnabled(MakeupLiveFeatures feature, int face, boolean enabled) {
        boolean[] faces = faceFeatures.get(feature);
        if (faces == null) {
            faces = new boolean[maxFaceCount];
            faceFeatures.put(feature, faces);
        }
        for (int i = 0; i < maxFaceCount; i++) {
            if (face == -1 || face == i) {
                faces[i] = enabled;
            }
        }
    }

    /** On for the face when on for it and, once switched at all, on as a whole. */
    public synchronized boolean isFeatureEnabled(MakeupLiveFeatures feature, int face) {
        boolean[] faces = faceFeatures.get(feature);
        Boolean all = features.get(feature);
        return faces != null && face < faces.length && faces[face] && (all == null || all);
    }

    /** The last value given to a setter, by its name and face (-1 for every face), or null. */
    public Object getData(String name, int face) {
        return data.get(name + face);
    }

    private void put(String name, int face, Object value) {
        data.put(name + face, value == null ? "" : value);
    }

    public void setObject3DModels(ArrayList<LiveObject3DModel> models, Map<String, Bitmap> textures,
                                  ArrayList<LiveObject3DModel> occluders, int modelType, int occluderIntensity) {
        put("object3DModels", -1, models);
    }

    public void setFaceArtTemplate(LiveFaceArtTemplate template) {
        put("faceArtTemplate", -1, template);
    }

    public void setFaceArtLayer2Template(LiveFaceArtTemplate template) {
        put("faceArtLayer2Template", -1, template);
    }

    public void setFoundationColor(int[] rgb) {
        put("foundationColor", -1, rgb.clone());
    }

    public void setFoundationIntensity(float intensity) {
        put("foundationIntensity", -1, intensity);
    }

    public void setFoundationShine(float shine) {
        put("foundationShine", -1, shine);
    }

    public void setEyeContactIntermediate(int[] intermediate, int primary, int secondary, int intensity, int face) {
        put("eyeContactIntensity", face, intensity);
    }

    public void setEyebrowModel(Bitmap model) {
        put("eyebrowModel", -1, model);
    }

    public void setEyebrowModelTop(PointF top) {
        put("eyebrowModelTop", -1, top);
    }

    public void setEyebrowColor(int color) {
        put("eyebrowColor", -1, color);
    }

    public void setBlushModelImages(Bitmap[] images, int face) {
        put("blushModelImages", face, images);
    }

    public void setBlushIntensity(float intensity, int face) {
        put("blushIntensity", face, intensity);
    }

    public void setBlushColor(int color, int face) {
        put("blushColor", face, color);
    }

    public void setEyelashModelIntermediateAndColor(boolean left, byte[] intermediate, int color, int face) {
        put(left ? "eyelashColorLeft" : "eyelashColorRight", face, color);
    }

    public void setEyelinerModelIntermediateAndColor(boolean left, byte[] intermediate, int color, int face) {
        put(left ? "eyelinerColorLeft" : "eyelinerColorRight", face, color);
    }

    public void setEyeshadowIntermediate(boolean left, int[] intermediate, byte[] levelA, byte[] levelB, int width, int height,
                                         int levels, int face) {
        put(left ? "eyeshadowLeft" : "eyeshadowRight", face, intermediate);
    }
}
