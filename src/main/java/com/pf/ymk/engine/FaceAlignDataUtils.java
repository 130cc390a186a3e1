/*
 * Copies a flat list of face landmark points into the per-feature structures of a
 * FaceAlignmentData. The list is read by position: the enum fixes the expected order, and each
 * index constant is the ordinal of one enum value. Each build method reads one feature's points at
 * those indices into fresh Point2 objects. populateAlignData is the entry point: it checks the
 * list length once, then calls every builder and stores each result. The builders rely on that
 * check having passed and do not repeat it.
 */
package com.pf.ymk.engine;

import android.graphics.PointF;

import com.torletro.youcammakeup.jniproxy.ChinData;
import com.torletro.youcammakeup.jniproxy.EarData;
import com.torletro.youcammakeup.jniproxy.EyeData;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceShapeData;
import com.torletro.youcammakeup.jniproxy.ForeheadData;
import com.torletro.youcammakeup.jniproxy.MouthData;
import com.torletro.youcammakeup.jniproxy.NoseData;
import com.torletro.youcammakeup.jniproxy.Point2;
import com.torletro.youcammakeup.jniproxy.Transform;
import com.pf.common.utility.Log;

import java.util.List;

public class FaceAlignDataUtils {
    /**
     * Declaration order is the layout of the point list: each constant's ordinal is that
     * landmark's position in the list. Inserting, removing or reordering a constant shifts every
     * later index, and the builders would then read the wrong points. The trailing comments mark
     * some ordinals; SB_CHIN, for instance, is 28.
     */
    enum SB_Face_LandmarkType {
        SB_LEFT_BROW_LEFT,
        SB_LEFT_BROW_TOP,
        SB_LEFT_BROW_RIGHT,
        SB_LEFT_BROW_BOTTOM,    // 3

        SB_LEFT_EYE_LEFT,
        SB_LEFT_EYE_TOP,
        SB_LEFT_EYE_RIGHT,
        SB_LEFT_EYE_BOTTOM,     // 7
        SB_LEFT_EYE_CENTER,

        SB_RIGHT_BROW_LEFT,
        SB_RIGHT_BROW_TOP,
        SB_RIGHT_BROW_RIGHT,
        SB_RIGHT_BROW_BOTTOM,   // 12

        SB_RIGHT_EYE_LEFT,
        SB_RIGHT_EYE_TOP,
        SB_RIGHT_EYE_RIGHT,
        SB_RIGHT_EYE_BOTTOM,    // 16
        SB_RIGHT_EYE_CENTER,

        SB_NOSE_LEFT,
        SB_NOSE_TOP,
        SB_NOSE_RIGHT,
        SB_NOSE_BOTTOM,         // 21

        SB_MOUTH_LEFT_CORNER,
        SB_MOUTH_TOP_LIP_1,
        SB_MOUTH_TOP_LIP_2,
        SB_MOUTH_RIGHT_CORNER,
        SB_MOUTH_BOTTOM_LIP_1,
        SB_MOUTH_BOTTOM_LIP_2,  // 27

        SB_CHIN,                // 28

        /**
         * The left ear (29, 30) and left face shape (31, 32) sit between the chin and the right
         * ear. The two sides therefore do not form parallel blocks.
         */
        SB_LEFT_EAR_TOP,
        SB_LEFT_EAR_BOTTOM,

        SB_LEFT_FACE_SHAPE_1,
        SB_LEFT_FACE_SHAPE_2,

        SB_RIGHT_EAR_TOP,       // 33
        SB_RIGHT_EAR_BOTTOM,

        SB_RIGHT_FACE_SHAPE_1,
        SB_RIGHT_FACE_SHAPE_2,

        /**
         * In this group right comes before left for top, bottom and inner (37 to 42), but left
         * comes before right from SB_MOUTH_INTERP_UPPER_LEFT on (43 to 46). Whatever fills the
         * list must follow this exact order.
         */
        SB_MOUTH_INTERP_TOP_RIGHT,
        SB_MOUTH_INTERP_TOP_LEFT,      // 38
        SB_MOUTH_INTERP_BOTTOM_RIGHT,
        SB_MOUTH_INTERP_BOTTOM_LEFT,
        SB_MOUTH_INTERP_INNER_RIGHT,
        SB_MOUTH_INTERP_INNER_LEFT,

        SB_MOUTH_INTERP_UPPER_LEFT,     // 43
        SB_MOUTH_INTERP_UPPER_RIGHT,
        SB_MOUTH_INTERP_LOWER_LEFT,
        SB_MOUTH_INTERP_LOWER_RIGHT,    // 46

        /**
         * The nose bridge top is at 47, far from the other nose points at 18 to 21; buildNose
         * reads it from here.
         */
        SB_NOSE_BRIDGE_TOP,
        SB_FOREHEAD_MIDDLE,
        SB_FOREHEAD_LEFT,
        SB_FOREHEAD_RIGHT,          // 50

        /**
         * Not a landmark: its ordinal, 51, equals the number of constants before it and sets the
         * minimum list size.
         */
        SB_LANDMARK_AMOUNT
    }
    /**
     * The ordinals are cached as int constants so the builders can pass them straight to List.get.
     * They are computed from the enum, so they move with it. The left brow is 0 to 3 and the left
     * eye 4 to 8, with the center at 8.
     */
    static final int leftBrowLeftIndex = SB_Face_LandmarkType.SB_LEFT_BROW_LEFT.ordinal();
    static final int leftBrowTopIndex = SB_Face_LandmarkType.SB_LEFT_BROW_TOP.ordinal();
    static final int leftBrowRightIndex = SB_Face_LandmarkType.SB_LEFT_BROW_RIGHT.ordinal();
    static final int leftBrowBottomIndex = SB_Face_LandmarkType.SB_LEFT_BROW_BOTTOM.ordinal();
    static final int leftEyeLeftIndex = SB_Face_LandmarkType.SB_LEFT_EYE_LEFT.ordinal();
    static final int leftEyeTopIndex = SB_Face_LandmarkType.SB_LEFT_EYE_TOP.ordinal();
    static final int leftEyeRightIndex = SB_Face_LandmarkType.SB_LEFT_EYE_RIGHT.ordinal();
    static final int leftEyeBottomIndex = SB_Face_LandmarkType.SB_LEFT_EYE_BOTTOM.ordinal();
    static final int leftEyeCenterIndex = SB_Face_LandmarkType.SB_LEFT_EYE_CENTER.ordinal();

    /**
     * Right brow 9 to 12, right eye 13 to 17, with the center at 17.
     */
    static final int rightBrowLeftIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_LEFT.ordinal();
    static final int rightBrowTopIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_TOP.ordinal();
    static final int rightBrowRightIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_RIGHT.ordinal();
    static final int rightBrowBottomIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_BOTTOM.ordinal();
    static final int rightEyeLeftIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_LEFT.ordinal();
    static final int rightEyeTopIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_TOP.ordinal();
    static final int rightEyeRightIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_RIGHT.ordinal();
    static final int rightEyeBottomIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_BOTTOM.ordinal();
    static final int rightEyeCenterIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_CENTER.ordinal();

    /**
     * Nose outline 18 to 21.
     */
    static final int noseLeftIndex = SB_Face_LandmarkType.SB_NOSE_LEFT.ordinal();
    static final int noseTopIndex = SB_Face_LandmarkType.SB_NOSE_TOP.ordinal();
    static final int noseRightIndex = SB_Face_LandmarkType.SB_NOSE_RIGHT.ordinal();
    static final int noseBottomIndex = SB_Face_LandmarkType.SB_NOSE_BOTTOM.ordinal();

    /**
     * Mouth lip points 22 to 27; the two corners are 22 and 25, not adjacent.
     */
    static final int mouthLeftCornerIndex = SB_Face_LandmarkType.SB_MOUTH_LEFT_CORNER.ordinal();
    static final int mouthTopLip1Index = SB_Face_LandmarkType.SB_MOUTH_TOP_LIP_1.ordinal();
    static final int mouthTopLip2Index = SB_Face_LandmarkType.SB_MOUTH_TOP_LIP_2.ordinal();
    static final int mouthRightCornerIndex = SB_Face_LandmarkType.SB_MOUTH_RIGHT_CORNER.ordinal();
    static final int mouthBottomLip1Index = SB_Face_LandmarkType.SB_MOUTH_BOTTOM_LIP_1.ordinal();
    static final int mouthBottomLip2Index = SB_Face_LandmarkType.SB_MOUTH_BOTTOM_LIP_2.ordinal();

    /**
     * Chin 28.
     */
    static final int chinIndex = SB_Face_LandmarkType.SB_CHIN.ordinal();

    /**
     * Left ear 29 and 30, left face shape 31 and 32.
     */
    static final int leftEarTopIndex = SB_Face_LandmarkType.SB_LEFT_EAR_TOP.ordinal();
    static final int leftEarBottomIndex = SB_Face_LandmarkType.SB_LEFT_EAR_BOTTOM.ordinal();
    static final int leftFaceShape1Index = SB_Face_LandmarkType.SB_LEFT_FACE_SHAPE_1.ordinal();
    static final int leftFaceShape2Index = SB_Face_LandmarkType.SB_LEFT_FACE_SHAPE_2.ordinal();

    /**
     * Right ear 33 and 34, right face shape 35 and 36.
     */
    static final int rightEarTopIndex = SB_Face_LandmarkType.SB_RIGHT_EAR_TOP.ordinal();
    static final int rightEarBottomIndex = SB_Face_LandmarkType.SB_RIGHT_EAR_BOTTOM.ordinal();
    static final int rightFaceShape1Index = SB_Face_LandmarkType.SB_RIGHT_FACE_SHAPE_1.ordinal();
    static final int rightFaceShape2Index = SB_Face_LandmarkType.SB_RIGHT_FACE_SHAPE_2.ordinal();

    /**
     * Interpolated mouth points 37 to 46. Note that mouthInterpTopRightIndex is 37 and
     * mouthInterpTopLeftIndex is 38.
     */
    static final int mouthInterpTopRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_TOP_RIGHT.ordinal();
    static final int mouthInterpTopLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_TOP_LEFT.ordinal();
    static final int mouthInterpBottomRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_BOTTOM_RIGHT.ordinal();
    static final int mouthInterpBottomLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_BOTTOM_LEFT.ordinal();
    static final int mouthInterpInnerRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_INNER_RIGHT.ordinal();
    static final int mouthInterpInnerLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_INNER_LEFT.ordinal();
    static final int mouthInterpUpperLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_UPPER_LEFT.ordinal();
    static final int mouthInterpUpperRightIndex =SB_Face_LandmarkType.SB_MOUTH_INTERP_UPPER_RIGHT.ordinal();
    static final int mouthInterpLowerLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_LOWER_LEFT.ordinal();
    static final int mouthInterpLowerRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_LOWER_RIGHT.ordinal();

    /**
     * Nose bridge top 47, forehead middle 48, left 49 and right 50.
     */
    static final int noseBridgeTopIndex = SB_Face_LandmarkType.SB_NOSE_BRIDGE_TOP.ordinal();
    static final int foreheadMiddleIndex = SB_Face_LandmarkType.SB_FOREHEAD_MIDDLE.ordinal();
    static final int foreheadLeftIndex = SB_Face_LandmarkType.SB_FOREHEAD_LEFT.ordinal();
    static final int foreheadRightIndex = SB_Face_LandmarkType.SB_FOREHEAD_RIGHT.ordinal();

    /**
     * 51, the smallest list length populateAlignData accepts.
     */
    static final int landmarkCount = SB_Face_LandmarkType.SB_LANDMARK_AMOUNT.ordinal();

    /**
     * Fills alignData in place from list. A list shorter than landmarkCount is logged, and
     * alignData is left untouched. A longer list is accepted, and points past index 50 are
     * ignored. A null list throws at the size check. Each builder only reads the list, so the
     * setters below do not depend on one another's order.
     */
    public static void populateAlignData(List<PointF> list, FaceAlignmentData alignData) {
        if (list.size() < landmarkCount) {
            Log.error("FaceAlignDataUtils", "The size of pointList is less than " + landmarkCount + ".");
            return;
        }
        // Twelve structures are set, one per builder; every index from 0 to 50 is read by exactly
        // one of them.
        alignData.setChin(buildChin(list));
        alignData.setLeftBrow(buildLeftBrow(list));
        alignData.setLeftEar(buildLeftEar(list));
        alignData.setLeftEye(buildLeftEye(list));
        alignData.setLeftFaceShape(buildLeftFaceShape(list));
        alignData.setMouth(buildMouth(list));
        alignData.setNose(buildNose(list));
        alignData.setRightBrow(buildRightBrow(list));
        alignData.setRightEar(buildRightEar(list));
        alignData.setRightEye(buildRightEye(list));
        alignData.setRightFaceShape(buildRightFaceShape(list));
        alignData.setForehead(buildForehead(list));
    }

    /**
     * Reads indices 0 to 3 into a Transform's left, top, right and bottom. A new Point2 is made
     * for each slot, so no Point2 goes to two setters. None of the builders checks the list size
     * itself. Called alone with a short list, List.get throws IndexOutOfBoundsException.
     */
    static Transform buildLeftBrow(List<PointF> list)
    {
        Transform trans = new Transform();
        Point2 point;
        point = new Point2();
        // Only the float x and y are copied; the PointF itself is not kept, so later edits to the
        // list do not reach the Transform.
        point.setX(list.get(leftBrowLeftIndex).x);
        point.setY(list.get(leftBrowLeftIndex).y);
        trans.setLeft(point);

        point = new Point2();
        point.setX(list.get(leftBrowTopIndex).x);
        point.setY(list.get(leftBrowTopIndex).y);
        trans.setTop(point);

        point = new Point2();
        point.setX(list.get(leftBrowRightIndex).x);
        point.setY(list.get(leftBrowRightIndex).y);
        trans.setRight(point);

        point = new Point2();
        point.setX(list.get(leftBrowBottomIndex).x);
        point.setY(list.get(leftBrowBottomIndex).y);
        trans.setBottom(point);

        return trans;
    }


    /**
     * Same pattern as buildLeftBrow, reading indices 9 to 12.
     */
    static Transform buildRightBrow(List<PointF> list)
    {
        Transform trans = new Transform();
        Point2 point;
        point = new Point2();
        point.setX(list.get(rightBrowLeftIndex).x);
        point.setY(list.get(rightBrowLeftIndex).y);
        trans.setLeft(point);

        point = new Point2();
        point.setX(list.get(rightBrowTopIndex).x);
        point.setY(list.get(rightBrowTopIndex).y);
        trans.setTop(point);

        point = new Point2();
        point.setX(list.get(rightBrowRightIndex).x);
        point.setY(list.get(rightBrowRightIndex).y);
        trans.setRight(point);

        point = new Point2();
        point.setX(list.get(rightBrowBottomIndex).x);
        point.setY(list.get(rightBrowBottomIndex).y);
        trans.setBottom(point);

        return trans;
    }

    /**
     * Five points, indices 4 to 8. The center is a landmark of its own in the list, not derived
     * from the other four.
     */
    static EyeData buildLeftEye(List<PointF> list)
    {
        EyeData eye = new EyeData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(leftEyeLeftIndex).x);
        point.setY(list.get(leftEyeLeftIndex).y);
        eye.setLeft(point);

        point = new Point2();
        point.setX(list.get(leftEyeTopIndex).x);
        point.setY(list.get(leftEyeTopIndex).y);
        eye.setTop(point);

        point = new Point2();
        point.setX(list.get(leftEyeRightIndex).x);
        point.setY(list.get(leftEyeRightIndex).y);
        eye.setRight(point);

        point = new Point2();
        point.setX(list.get(leftEyeBottomIndex).x);
        point.setY(list.get(leftEyeBottomIndex).y);
        eye.setBottom(point);

        point = new Point2();
        point.setX(list.get(leftEyeCenterIndex).x);
        point.setY(list.get(leftEyeCenterIndex).y);
        eye.setCenter(point);

        return eye;
    }

    /**
     * Indices 13 to 17, in the same left, top, right, bottom, center order as buildLeftEye.
     */
    static EyeData buildRightEye(List<PointF> list)
    {
        EyeData eye = new EyeData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(rightEyeLeftIndex).x);
        point.setY(list.get(rightEyeLeftIndex).y);
        eye.setLeft(point);

        point = new Point2();
        point.setX(list.get(rightEyeTopIndex).x);
        point.setY(list.get(rightEyeTopIndex).y);
        eye.setTop(point);

        point = new Point2();
        point.setX(list.get(rightEyeRightIndex).x);
        point.setY(list.get(rightEyeRightIndex).y);
        eye.setRight(point);

        point = new Point2();
        point.setX(list.get(rightEyeBottomIndex).x);
        point.setY(list.get(rightEyeBottomIndex).y);
        eye.setBottom(point);

        point = new Point2();
        point.setX(list.get(rightEyeCenterIndex).x);
        point.setY(list.get(rightEyeCenterIndex).y);
        eye.setCenter(point);

        return eye;
    }

    /**
     * Only top and bottom, indices 29 and 30.
     */
    static EarData buildLeftEar(List<PointF> list)
    {
        EarData ear = new EarData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(leftEarTopIndex).x);
        point.setY(list.get(leftEarTopIndex).y);
        ear.setTop(point);

        point = new Point2();
        point.setX(list.get(leftEarBottomIndex).x);
        point.setY(list.get(leftEarBottomIndex).y);
        ear.setBottom(point);
        return ear;
    }

    /**
     * Indices 33 and 34; this block starts after the left face shape, not straight after the left
     * ear.
     */
    static EarData buildRightEar(List<PointF> list)
    {
        EarData ear = new EarData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(rightEarTopIndex).x);
        point.setY(list.get(rightEarTopIndex).y);
        ear.setTop(point);

        point = new Point2();
        point.setX(list.get(rightEarBottomIndex).x);
        point.setY(list.get(rightEarBottomIndex).y);
        ear.setBottom(point);
        return ear;
    }

    /**
     * Indices 31 and 32 into shape1 and shape2.
     */
    static FaceShapeData buildLeftFaceShape(List<PointF> list)
    {
        FaceShapeData faceshape = new FaceShapeData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(leftFaceShape1Index).x);
        point.setY(list.get(leftFaceShape1Index).y);
        faceshape.setShape1(point);

        point = new Point2();
        point.setX(list.get(leftFaceShape2Index).x);
        point.setY(list.get(leftFaceShape2Index).y);
        faceshape.setShape2(point);
        return faceshape;
    }

    /**
     * Indices 35 and 36 into shape1 and shape2.
     */
    static FaceShapeData buildRightFaceShape(List<PointF> list)
    {
        FaceShapeData faceshape = new FaceShapeData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(rightFaceShape1Index).x);
        point.setY(list.get(rightFaceShape1Index).y);
        faceshape.setShape1(point);

        point = new Point2();
        point.setX(list.get(rightFaceShape2Index).x);
        point.setY(list.get(rightFaceShape2Index).y);
        faceshape.setShape2(point);
        return faceshape;
    }

    /**
     * Four outline points from 18 to 21, plus the bridge top from 47.
     */
    static NoseData buildNose(List<PointF> list)
    {
        NoseData nose = new NoseData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(noseLeftIndex).x);
        point.setY(list.get(noseLeftIndex).y);
        nose.setLeft(point);

        point = new Point2();
        point.setX(list.get(noseTopIndex).x);
        point.setY(list.get(noseTopIndex).y);
        nose.setTop(point);

        point = new Point2();
        point.setX(list.get(noseRightIndex).x);
        point.setY(list.get(noseRightIndex).y);
        nose.setRight(point);

        point = new Point2();
        point.setX(list.get(noseBottomIndex).x);
        point.setY(list.get(noseBottomIndex).y);
        nose.setBottom(point);

        point = new Point2();
        point.setX(list.get(noseBridgeTopIndex).x);
        point.setY(list.get(noseBridgeTopIndex).y);
        nose.setBridgeTop(point);
        return nose;
    }

    /**
     * Sixteen points: the six lip points at 22 to 27 and the ten interpolated points at 37 to 46.
     * The calls go left corner then right corner (22, then 25), then top lip (23, 24) and bottom
     * lip (26, 27). Each point is fetched by its own index constant, so the order of these calls
     * is not the list order.
     */
    static MouthData buildMouth(List<PointF> list)
    {
        MouthData mouth = new MouthData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(mouthLeftCornerIndex).x);
        point.setY(list.get(mouthLeftCornerIndex).y);
        mouth.setLeftCorner(point);

        point = new Point2();
        point.setX(list.get(mouthRightCornerIndex).x);
        point.setY(list.get(mouthRightCornerIndex).y);
        mouth.setRightCorner(point);

        point = new Point2();
        point.setX(list.get(mouthTopLip1Index).x);
        point.setY(list.get(mouthTopLip1Index).y);
        mouth.setTopLip1(point);

        point = new Point2();
        point.setX(list.get(mouthTopLip2Index).x);
        point.setY(list.get(mouthTopLip2Index).y);
        mouth.setTopLip2(point);

        point = new Point2();
        point.setX(list.get(mouthBottomLip1Index).x);
        point.setY(list.get(mouthBottomLip1Index).y);
        mouth.setBottomLip1(point);

        point = new Point2();
        point.setX(list.get(mouthBottomLip2Index).x);
        point.setY(list.get(mouthBottomLip2Index).y);
        mouth.setBottomLip2(point);

        // The interpolated points start here. interpTopLeft reads 38 before interpTopRight reads
        // 37, matching the enum's right-then-left layout.
        point = new Point2();
        point.setX(list.get(mouthInterpTopLeftIndex).x);
        point.setY(list.get(mouthInterpTopLeftIndex).y);
        mouth.setInterpTopLeft(point);

        point = new Point2();
        point.setX(list.get(mouthInterpTopRightIndex).x);
        point.setY(list.get(mouthInterpTopRightIndex).y);
        mouth.setInterpTopRight(point);

        point = new Point2();
        point.setX(list.get(mouthInterpBottomLeftIndex).x);
        point.setY(list.get(mouthInterpBottomLeftIndex).y);
        mouth.setInterpBottomLeft(point);

        point = new Point2();
        point.setX(list.get(mouthInterpBottomRightIndex).x);
        point.setY(list.get(mouthInterpBottomRightIndex).y);
        mouth.setInterpBottomRight(point);

        point = new Point2();
        point.setX(list.get(mouthInterpInnerLeftIndex).x);
        point.setY(list.get(mouthInterpInnerLeftIndex).y);
        mouth.setInterpInnerLeft(point);

        point = new Point2();
        point.setX(list.get(mouthInterpInnerRightIndex).x);
        point.setY(list.get(mouthInterpInnerRightIndex).y);
        mouth.setInterpInnerRight(point);

        // From the upper and lower points on, left comes before right in the list as well: 43, 44,
        // 45 and 46.
        point = new Point2();
        point.setX(list.get(mouthInterpUpperLeftIndex).x);
        point.setY(list.get(mouthInterpUpperLeftIndex).y);
        mouth.setInterpUpperLeft(point);

        point = new Point2();
        point.setX(list.get(mouthInterpUpperRightIndex).x);
        point.setY(list.get(mouthInterpUpperRightIndex).y);
        mouth.setInterpUpperRight(point);

        point = new Point2();
        point.setX(list.get(mouthInterpLowerLeftIndex).x);
        point.setY(list.get(mouthInterpLowerLeftIndex).y);
        mouth.setInterpLowerLeft(point);

        point = new Point2();
        point.setX(list.get(mouthInterpLowerRightIndex).x);
        point.setY(list.get(mouthInterpLowerRightIndex).y);
        mouth.setInterpLowerRight(point);
        return mouth;
    }

    /**
     * One point, index 28.
     */
    static ChinData buildChin(List<PointF> list)
    {
        ChinData chin = new ChinData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(chinIndex).x);
        point.setY(list.get(chinIndex).y);
        chin.setChin(point);
        return chin;
    }

    /**
     * Indices 48 to 50, set as middle, left, right, which is also their list order.
     */
    static ForeheadData buildForehead(List<PointF> list)
    {
        ForeheadData forehead = new ForeheadData();
        Point2 point;
        point = new Point2();
        point.setX(list.get(foreheadMiddleIndex).x);
        point.setY(list.get(foreheadMiddleIndex).y);
        forehead.setMiddle(point);

        point = new Point2();
        point.setX(list.get(foreheadLeftIndex).x);
        point.setY(list.get(foreheadLeftIndex).y);
        forehead.setLeft(point);


        point = new Point2();
        point.setX(list.get(foreheadRightIndex).x);
        point.setY(list.get(foreheadRightIndex).y);
        forehead.setRight(point);

        return forehead;
    }

}
