/*
 * Zooms a pan-zoom viewer onto a face feature. computeZoomTarget takes the feature's cached
 * rectangle, or builds one from the current face's box extended to the chin. It picks a scale that
 * makes the rectangle fill a share of the viewer width, capped at the transform's max scale, and
 * starts the animation through zoomToRect. zoomTo can later replay the returned target with
 * identical settings.
 */
package com.torletro.youcammakeup.kernelctrl.featurepoints;

import android.graphics.PointF;
import android.graphics.RectF;

import com.torletro.youcammakeup.kernelctrl.FaceEngineUtil;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef.FeaturePoints;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef.FeatureSets;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.PanZoomViewer;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ViewerAnimation;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.pf.ymk.engine.FaceData;

import java.util.ArrayList;
import java.util.List;

public class FeaturePointZoom {
    /**
     * Shared by both animations, so a replayed zoom runs as long as the first one.
     */
    private static final long zoomDuration = 300;

    /**
     * Image-space centre plus target scale, as produced by computeZoomTarget for later use by
     * zoomTo.
     */
    public static final class ZoomTarget {
        public final PointF center;
        public final float scale;

        public ZoomTarget(PointF center, float scale) {
            this.center = center;
            this.scale = scale;
        }
    }

    /**
     * Starts the zoom animation, then builds a target from the rect's image-space centre and the
     * target scale that zoomTo can replay.
     */
    public static ZoomTarget computeZoomTarget(PanZoomViewer viewer, FeatureSets set, FeaturePoints point) {
        // Refreshed before getInfo so the rect lookup and max scale come from current viewer info.
        viewer.refreshInfo();
        final ImageViewer.ViewerInfo v = viewer.getInfo();

        RectF rect = v.featurePointRects.get(point);
        if (rect == null) {
            // No cached rect for this feature: derive it from the current face
            List inputs = new ArrayList<>();
            // Only the current face is passed, so get(0) below is that face's data.
            inputs.add(v.getFaceList().get(FaceDataUnit.getCurrentFaceIndex()));
            FaceData data = (FaceData) FaceEngineUtil.extractFaceData(v.imageWidth, v.imageHeight, inputs, v.imageBuffer).get(0);
            rect = new RectF(data.getFaceRect().getLeft(), data.getFaceRect().getTop(), data.getFaceRect().getRight(), data.getFaceRect().getBottom());
            // When the chin lies outside the face box, the bottom edge moves to the chin's y: a
            // box bottom of 400 with the chin at 430 gives bottom 430.
            if (!rect.contains(data.getFeaturePoints().getChin().getPoint().getX(), data.getFeaturePoints().getChin().getPoint().getY())) {
                rect.bottom = data.getFeaturePoints().getChin().getPoint().getY();
            }
        }

        // Default is four fifths of the viewer width; eye, eyebrow, eye-feature and mouth sets use
        // a third instead, e.g. 864 versus 360 on a 1080-wide viewer.
        float targetWidth = viewer.getWidth() * 4 / 5f;
        if (set == FeatureSets.EyeSet || set == FeatureSets.EyebrowSet || set == FeatureSets.EyeFeatureSet) {
            targetWidth = viewer.getWidth() / 3f;
        } else if (set == FeatureSets.MouthSet) {
            targetWidth = viewer.getWidth() / 3f;
        }
        // A 120-wide eye rect with a 360 target gives scale 3; with a positive target a zero-width
        // rect gives infinity, which the min below caps at the max scale.
        float maxScale = widthRatio(viewer, rect, targetWidth);
        float scale = Math.min(maxScale, v.transform.maxScale);

        zoomToRect(viewer, v, rect, scale);

        // The rect's image-space centre is returned as the target center.
        float tx = rect.left + rect.width() / 2;
        float ty = rect.top + rect.height() / 2;

        return new ZoomTarget(new PointF(tx, ty), scale);
    }

    public static void zoomTo(PanZoomViewer viewer, ZoomTarget zoomTarget) {
        // Built with the same settings as zoomToRect, so a stored target restores the view
        // computeZoomTarget produced.
        viewer.playAnimation(new ViewerAnimation.ViewerAnimationBuilder()
                .setType(ViewerAnimation.DEFAULT_TYPE)
                .setCenter(zoomTarget.center)
                .setFromScale(-1f)
                .setToScale(zoomTarget.scale)
                .setAnimated(true)
                .setClamped(true)
                .setDuration(zoomDuration)
                .build(), null);
    }

    private static void zoomToRect(PanZoomViewer viewer, final ImageViewer.ViewerInfo v, RectF rect, float scale) {
        float cx = rect.left + rect.width() / 2;
        float cy = rect.top + rect.height() / 2;
        PointF center = new PointF(cx, cy);
        viewer.playAnimation(new ViewerAnimation.ViewerAnimationBuilder()
                .setType(ViewerAnimation.DEFAULT_TYPE)
                .setCenter(center)
                .setFromScale(-1f)
                .setToScale(scale)
                .setAnimated(true)
                .setClamped(true)
                .setDuration(zoomDuration)
                .build(), null);
    }

    private static float widthRatio(PanZoomViewer viewer, RectF eyeRect, float targetWidth) {
        return targetWidth / (eyeRect.width());
    }
}
