package com.torletro.youcammakeup.core;

import android.graphics.Color;
import android.graphics.PointF;

import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.FaceArtBuffer;
import com.pf.ymk.engine.ValueHolder;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.jniproxy.Venus;

import java.io.File;
import java.util.List;

/**
 * The live makeup side of the engine: it turns the camera's makeup data into the engine's calls.
 * Callers that make several calls in a row hold the kernel's lock.
 */
public final class MakeupKernel {
    private static final String TAG = "MakeupKernel";
    private final Venus venus = new Venus();
    private boolean liveStarted;

    MakeupKernel() {
    }

    /** Starts the engine's live makeup once, for up to maxFaceCount faces. */
    public synchronized void startLive(int maxFaceCount) {
        if (!liveStarted) {
            liveStarted = venus.startMakeupLive();
            venus.setMaxDetectedFaceCount(maxFaceCount);
        }
    }

    public void prepareHairDye(int red, int green, int blue, int intensity, int contrast, int mode) {
        check("setHairDyeParameter", venus.setHairDyeParameter(0, intensity, contrast, Color.rgb(red, green, blue), 3, mode));
    }

    /**
     * Loads folder/name.obj with its materials folder/name.mtl into models; type receives the
     * model's type. A model the engine can't load leaves models as they were.
     */
    public void loadObject3DModel(String folder, String name, List<CLMakeupLiveFilter.LiveObject3DModel> models, boolean isOccluder,
                                  boolean update, ValueHolder type) {
        String base = new File(folder, name).getPath();
        Object[] loaded = new Object[1];
        if (check("loadObject3DModel", venus.loadObject3DModel(base + ".obj", base + ".mtl", type, !isOccluder, update, loaded))
                && loaded[0] instanceof CLMakeupLiveFilter.LiveObject3DModel) {
            models.add((CLMakeupLiveFilter.LiveObject3DModel) loaded[0]);
        }
    }

    /** Merges the face art stickers into the parts' textures; template receives the whole. */
    public void updateFaceArtAndTattooTexture(FaceArtBuffer[] stickers, FaceArtBuffer eyeLeft, FaceArtBuffer eyeRight, FaceArtBuffer mouth,
                                              FaceArtBuffer eyebrowLeft, FaceArtBuffer eyebrowRight, FaceArtBuffer cheekLeft,
                                              FaceArtBuffer cheekRight, FaceArtBuffer chin, FaceArtBuffer template) {
        check("updateFaceArtAndTattooTexture", venus.updateFaceArtAndTattooTexture(stickers, template, eyeLeft, eyeRight, mouth,
                eyebrowLeft, eyebrowRight, cheekLeft, cheekRight, chin));
    }

    /** Both eyes of one face; the intensity and engines are the filter's, when it draws. */
    public void preprocessEyeContactModel(int[] output, byte[] pattern, byte[][] models, int[] colors, int modelCount, int intensity,
                                          int width, int height, int primaryEngine, int secondaryEngine) {
        check("preprocessEyeContactModel", venus.preprocessEyeContactModel(output, pattern, models, colors, modelCount, 1,
                width, height, width, 2));
    }

    public void setEyebrowModel(PointF[] points) {
        check("setEyebrowModel", venus.setEyebrowModel(points));
    }

    /** One profile a colour of the lipstick, for one face. */
    public void setLipstickProfile(CLMakeupLiveLipStickFilter.BlendMode blendMode, int colorCount, CLMakeupLiveLipStickFilter.LipStickProfile[] profiles,
                                   boolean gloss, int faceIndex) {
        Object[] result = new Object[colorCount];
        check("setLipstickProfile", venus.setLipstickProfile(new Object[]{blendMode, profiles}, faceIndex, result, gloss, 0));
    }

    public void setLipstickIntensity(int intensity, int blurRadius, int faceIndex) {
        check("setLipstickIntensity", venus.setLipstickIntensity(faceIndex, intensity, blurRadius));
    }

    /**
     * Masks are width x height alpha planes; output receives the model the filter draws. The size
     * is the filter's, when it draws.
     */
    public void preprocessEyelashModel(byte[] output, byte[][] masks, int size, int maskCount, int width, int height) {
        check("preprocessEyelashModel", venus.preprocessEyelashModel(output, masks, maskCount, width, height, width));
    }

    public void preprocessEyelinerModel(byte[] output, byte[][] masks, int size, int maskCount, int width, int height) {
        check("preprocessEyelinerModel", venus.preprocessEyelinerModel(output, masks, maskCount, width, height, width));
    }

    public void preprocessEyeshadowModel(int[] output, byte[][] masks, int[] colors, int[] intensities, int maskCount, int width, int height,
                                         int levelWidth, int levelHeight, int[] colorIndexes, int levels, byte[] levelA, byte[] levelB) {
        check("preprocessEyeshadowModel", venus.preprocessEyeshadowModel(output, masks, colors, intensities, maskCount, 1,
                width, height, width, colorIndexes, levels, levelA, levelB));
    }

    private static boolean check(String call, boolean done) {
        if (!done) {
            Log.warn(TAG, call + " gave nothing");
        }
        return done;
    }
}
