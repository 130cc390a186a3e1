// Stand-in for the native makeup engine's JNI class (the engine, a renderer, is not rebuilt):
// plain Java. Settings are held and read back; detection, fitting and preprocessing find nothing
// (no faces, -1 or false) and leave their outputs as they were; the makeup image is the input
// image with no makeup drawn.
package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

final class UIVenusJNI {
    private UIVenusJNI() {
    }

    private static final class VenusState {
        String[] modelPaths;
        String userProfileFolder;
        String hairDyeModelFolder;
        String hairDyeLiveModelFolder;
        Image hairDyeMask;
        boolean live;
        int maxFaceCount = 1;
    }

    private static VenusState venus(long cPtr) {
        return NativeHeap.get(cPtr);
    }

    private static long[] anchor(long cPtr) {
        return NativeHeap.get(cPtr);
    }

    static long new_CUIVenus__SWIG_0() {
        return NativeHeap.alloc(new VenusState());
    }

    static long new_UIUserProfile__SWIG_0() {
        return NativeHeap.alloc(new Object());
    }

    static long new_UIWigLuminance__SWIG_0() {
        return NativeHeap.alloc(new int[1]);
    }

    static long new_UIWigLuminance__SWIG_1(long rhsPtr, WigLuminance rhs) {
        return NativeHeap.alloc(NativeHeap.<int[]>get(rhsPtr).clone());
    }

    static long new_UIWigModelAnchor__SWIG_0() {
        return NativeHeap.alloc(new long[4]);
    }

    static void delete_UIUserProfile(long cPtr) {
        NativeHeap.free(cPtr);
    }

    static int UIUserProfile_getVersion(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getStatus(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getRecordCount(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getGender(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getGenderProbability(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getSkinColor(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getRawSkin(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getHairColor(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getEyebrowColor(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getIrisColor(long cPtr, UserProfile self) {
        return 0;
    }

    static int UIUserProfile_getLipColor(long cPtr, UserProfile self) {
        return 0;
    }

    static void delete_CUIVenus(long cPtr) {
        NativeHeap.free(cPtr);
    }

    static int CUIVenus_SetInternalModelPaths(long cPtr, Venus self, String strFaceDetectionModelFolder, String strClassifierModelFile, String strLandmarkPredictModelFile) {
        venus(cPtr).modelPaths = new String[]{strFaceDetectionModelFolder, strClassifierModelFile, strLandmarkPredictModelFile};
        return 0;
    }

    static int CUIVenus_GetInternalModelVersion(long cPtr, Venus self, long pModelVersionPtr, ModelType pModelVersion) {
        return -1;
    }

    static boolean CUIVenus_GetHairColorModelVersion(long cPtr, Venus self, long pModelVersionPtr, ModelType pModelVersion) {
        return false;
    }

    static int CUIVenus_SetUserProfileFolder(long cPtr, Venus self, String strUserProfileFolder) {
        venus(cPtr).userProfileFolder = strUserProfileFolder;
        return 0;
    }

    static int CUIVenus_ExtractUserProfile(long cPtr, Venus self, long cUserProfilePtr, UserProfile cUserProfile) {
        return -1;
    }

    static boolean CUIVenus_IsModelLoaded(long cPtr, Venus self) {
        return venus(cPtr).modelPaths != null;
    }

    static int CUIVenus_AnalyzeImage(long cPtr, Venus self, long inputImagePtr, Image inputImage) {
        return -1;
    }

    static int CUIVenus_GetFaceInfos__SWIG_0(long cPtr, Venus self, int nMaxFaceCount, long pFaceInfoPtr, FaceInfo pFaceInfo) {
        return 0;
    }

    static int CUIVenus_GetFaceAlignmentData__SWIG_0(long cPtr, Venus self, long cFaceRectPtr, FaceRect cFaceRect, long cAlignmentResultPtr, FaceAlignmentData cAlignmentResult) {
        return -1;
    }

    static int CUIVenus_ManualGetFaceAlignmentData(long cPtr, Venus self, long inputImagePtr, Image inputImage, long leftEyePtr, Point2 leftEye, long rightEyePtr, Point2 rightEye, long mousePtr, Point2 mouse, long cAlignmentResultPtr, FaceAlignmentData cAlignmentResult) {
        return -1;
    }

    static int CUIVenus_GetIrisRadius__SWIG_0(long cPtr, Venus self, long cFaceRectPtr, FaceRect cFaceRect, long pIrisParamPtr, IrisParam pIrisParam) {
        return -1;
    }

    static int CUIVenus_GetAutoWigLuminanceParameter(long cPtr, Venus self, long cFaceRectPtr, FaceRect cFaceRect, long pWigLuminanceParamPtr, WigLuminance pWigLuminanceParam) {
        return -1;
    }

    static int CUIVenus_GetEyebrowOriginalColor(long cPtr, Venus self, long cFaceRectPtr, FaceRect cFaceRect, long pEyebrowOriginalColorPtr, EyebrowColor pEyebrowOriginalColor) {
        return -1;
    }

    static boolean CUIVenus_DetectOpenMouth(long cPtr, Venus self, long cFaceRectPtr, FaceRect cFaceRect) {
        return false;
    }

    static int CUIVenus_GetWarpedWigModel(long cPtr, Venus self, long cWigModelPtr, WigModel cWigModel, long warpedWigImagePtr, Image warpedWigImage) {
        return -1;
    }

    static int CUIVenus_StartWarpWigInLocal(long cPtr, Venus self, long cWigTranslationPtr, WigTranslation cWigTranslation, long ptFacePositionPtr, Point2 ptFacePosition) {
        return -1;
    }

    static int CUIVenus_ContinueWarpWigInLocal(long cPtr, Venus self, long ptFacePositionPtr, Point2 ptFacePosition) {
        return -1;
    }

    static int CUIVenus_EndWarpWigInLocal(long cPtr, Venus self, long cWigModelPtr, WigModel cWigModel, long warpedWigImagePtr, Image warpedWigImage) {
        return -1;
    }

    static boolean CUIVenus_IsLocalMoveWigDone(long cPtr, Venus self) {
        return false;
    }

    static boolean CUIVenus_DumpWigOffsetData(long cPtr, Venus self, String strFile) {
        return false;
    }

    static boolean CUIVenus_LoadWigOffsetData(long cPtr, Venus self, String strFile) {
        return false;
    }

    static void CUIVenus_ReleaseWigOffsetData(long cPtr, Venus self) {
    }

    static void CUIVenus_UndoWarpWig(long cPtr, Venus self) {
    }

    static void CUIVenus_RedoWarpWig(long cPtr, Venus self) {
    }

    static void CUIVenus_ResetWarpWig(long cPtr, Venus self) {
    }

    static void CUIVenus_FlipWig(long cPtr, Venus self, boolean bFlip) {
    }

    static int CUIVenus_ChangeWigColor(long cPtr, Venus self, long pWigColorPtr, WigColor pWigColor, float fAlpha) {
        return -1;
    }

    static void CUIVenus_setIsHoudini(long cPtr, Venus self, boolean isHoudini) {
    }

    static int CUIVenus_GetEyewearNaturalLookingModelAndTranslation(long cPtr, Venus self, long inputImagePtr, Image inputImage, long ptLeftPtr, Point2 ptLeft, long ptRightPtr, Point2 ptRight, int nMaxFaceCount, long cFaceRectPtr, FaceRect cFaceRect, long cFaceActPtr, FaceAlignmentData cFaceAct, long cWigTransPtr, WigTranslation cWigTrans) {
        return -1;
    }

    static int CUIVenus_GetHairbandNaturalLookingModelAndTranslation(long cPtr, Venus self, long inputImagePtr, Image inputImage, long ptLeftPtr, Point2 ptLeft, long ptRightPtr, Point2 ptRight, long cFaceRectPtr, FaceRect cFaceRect, long cFaceActPtr, FaceAlignmentData cFaceAct, long cWigTransPtr, WigTranslation cWigTrans) {
        return -1;
    }

    static int CUIVenus_GetHatNaturalLookingModelAndTranslation(long cPtr, Venus self, long inputImagePtr, Image inputImage, long ptLeftPtr, Point2 ptLeft, long ptRightPtr, Point2 ptRight, long cFaceRectPtr, FaceRect cFaceRect, long cFaceActPtr, FaceAlignmentData cFaceAct, long cWigTransPtr, WigTranslation cWigTrans) {
        return -1;
    }

    static int CUIVenus_GetNecklaceNaturalLookingModelAndTranslation(long cPtr, Venus self, long inputImagePtr, Image inputImage, long ptLeftPtr, Point2 ptLeft, long ptRightPtr, Point2 ptRight, long cFaceRectPtr, FaceRect cFaceRect, long cFaceActPtr, FaceAlignmentData cFaceAct, long cWigTransPtr, WigTranslation cWigTrans) {
        return -1;
    }

    static int CUIVenus_GetEarringNaturalLookingModelAndTranslation(long cPtr, Venus self, long inputImagePtr, Image inputImage, long ptRightOuterTopPtr, Point2 ptRightOuterTop, long ptLeftOuterTopPtr, Point2 ptLeftOuterTop, long ptRightInnerTopPtr, Point2 ptRightInnerTop, long ptLeftInnerTopPtr, Point2 ptLeftInnerTop, long cFaceRectPtr, FaceRect cFaceRect, long cFaceActPtr, FaceAlignmentData cFaceAct, long cWigTransRPtr, WigTranslation cWigTransR, long cWigTransLPtr, WigTranslation cWigTransL) {
        return -1;
    }

    static boolean CUIVenus_DeepDetectHairDyeMask(long cPtr, Venus self, long inputImagePtr, Image inputImage, long cFaceRectPtr, FaceRect cFaceRect, boolean bForceReset) {
        return false;
    }

    static int CUIVenus_UpdateHairDyeMask(long cPtr, Venus self, long modifiedHairDyeMaskPtr, Image modifiedHairDyeMask, ByteBuffer update_data, boolean bMarksFlag, int nStrokeWidth) {
        return -1;
    }

    static boolean CUIVenus_GetHairDyeMask(long cPtr, Venus self, long hairDyeMaskPtr, Image hairDyeMask) {
        Image mask = venus(cPtr).hairDyeMask;
        if (mask == null) {
            return false;
        }
        hairDyeMask.setBitmap(mask.getBitmap());
        return true;
    }

    static boolean CUIVenus_SetHairDyeMask(long cPtr, Venus self, long hairMaskImagePtr, Image hairMaskImage) {
        venus(cPtr).hairDyeMask = new Image(hairMaskImage.getBitmap());
        return true;
    }

    static int CUIVenus_GenerateHairDyeThumbnail(long cPtr, Venus self, long hairMaskImagePtr, Image hairMaskImage, long paramPtr, HairDyeParam param, int mode) {
        return -1;
    }

    static int CUIVenus_GetLookParameters(long cPtr, Venus self, long lookAvgPtr, LookParams lookAvg, int nStyle, long cLookParamsPtr, LookParams cLookParams) {
        return -1;
    }

    static int CUIVenus_GetRecommendFaceContour(long cPtr, Venus self, String strLutPath, long fcLandmarkPtr, FaceContour fcLandmark, int nMemberId, long cRecParamPtr, RecommendParam cRecParam, long pfcDataPtr, ContourData pfcData) {
        return -1;
    }

    static int CUIVenus_GetRecommendFaceContourPalette(long cPtr, Venus self, int nMemberId, long cRecParamPtr, RecommendParam cRecParam, long pEyebrowRecColorPtr, EyebrowColor pEyebrowRecColor) {
        return -1;
    }

    static int CUIVenus_GetRecommendFoundation(long cPtr, Venus self, long cRecParamPtr, RecommendParam cRecParam) {
        return -1;
    }

    static boolean CUIVenus_ProjectAlignmentDataBackToSourceImage(long cPtr, Venus self, long sourceImagePtr, Image sourceImage, long pSrcAlignDataPtr, AlignmentData pSrcAlignData, long pTrans1Ptr, Transform pTrans1, long pTrans2Ptr, Transform pTrans2) {
        return false;
    }

    static boolean CUIVenus_GetMakeupImage(long cPtr, Venus self, long overridePtr, Image override, long cDeviceOutputImagePtr, Image cDeviceOutputImage, long nFocusViewPtr, AlignmentData nFocusView) {
        // No makeup is drawn: the output image gets the input as it is.
        cDeviceOutputImage.setBitmap(override.getBitmap());
        return override.getBitmap() != null;
    }

    static boolean CUIVenus_ReleaseMakeupBuffer(long cPtr, Venus self) {
        return true;
    }

    static boolean CUIVenus_SetHairDyeModelPaths(long cPtr, Venus self, String strModelFolder) {
        venus(cPtr).hairDyeModelFolder = strModelFolder;
        return true;
    }

    static boolean CUIVenus_MakeupLiveInitialize(long cPtr, Venus self) {
        venus(cPtr).live = true;
        return true;
    }

    static boolean CUIVenus_MakeupLiveUnInitialize(long cPtr, Venus self) {
        venus(cPtr).live = false;
        return true;
    }

    static void CUIVenus_SendFrameBuffer(long cPtr, Venus self, byte[] pRGBAData, int nWidth, int nHeight, int nFormat, boolean bIsMirror, boolean bIsCopyImage) {
    }

    static boolean CUIVenus_GetFaceRectangle(long cPtr, Venus self, Object[] faceRectangleList) {
        return false;
    }

    static int CUIVenus_GetMaxDetectedFaceCount(long cPtr, Venus self) {
        return venus(cPtr).maxFaceCount;
    }

    static boolean CUIVenus_SetMaxDetectedFaceNumber(long cPtr, Venus self, int maxFaceCount) {
        venus(cPtr).maxFaceCount = maxFaceCount;
        return true;
    }

    static boolean CUIVenus_GetMakeupMetadataForMultiFace(long cPtr, Venus self, Object[] faceAlignmentDataList, Object[] skinTexture, Object[] mouthTexture, Object[] teethMask, Object[] leftBrowDstMask, Object[] leftBrowEmptyMask, Object[] rightBrowDstMask, Object[] rightBrowEmptyMask, Object[] leftEyesMask, Object[] leftEyeWhiteMask, Object[] rightEyesMask, Object[] rightEyeWhiteMask, Object[] eyeShadowMaskArray, Object[] eyeShadowMaskIDs, Object[] lowerLashesMaskArray, Object[] upperLashesMaskArray, Object[] lowerLashesMaskIDs, Object[] upperLashesMaskIDs, boolean[] isRightEyeMask) {
        return false;
    }

    static boolean CUIVenus_SetLipstickProfile(long cPtr, Venus self, Object profile, int nFaceIndex, Object[] result, boolean bUseAlpha, int nBlurRadius) {
        return false;
    }

    static boolean CUIVenus_SetLipstickIntensity(long cPtr, Venus self, int nFaceIndex, int nIntensityLevel, int nBlurRadius) {
        return false;
    }

    static void CUIVenus_InitialEyeModelCommonInfo(long cPtr, Venus self, Object[] eyeInfoArray, int maxFacePerFrame, int numOfEyeInfoPerFace) {
    }

    static boolean CUIVenus_PreprocessEyeshadowModel(long cPtr, Venus self, int[] eyeshadowRGBA, Object[] maskOutput, int[] eyeshadowModelIDs, int[] inputModelIDs, int modelTypeCount, int nRealFaceCount, int imageWidth, int imageHeight, int nStride, int[] nInputImageID, int numOfEyeInfoPerFace, byte[] ifEyeshadowShouldBeValid, byte[] outputUseLinerOrMascaraArray) {
        return false;
    }

    static boolean CUIVenus_PreprocessEyelinerModel(long cPtr, Venus self, byte[] outputModelIDs, Object[] outputEyelinerMaskArray, int nTotalFaceCount, int imageWidth, int imageHeight, int nStride) {
        return false;
    }

    static boolean CUIVenus_PreprocessEyelashModel(long cPtr, Venus self, byte[] outputModelIDs, Object[] outputEyelashMaskArray, int nTotalFaceCount, int imageWidth, int imageHeight, int nStride) {
        return false;
    }

    static void CUIVenus_SetSkinSmoothFilterStatus(long cPtr, Venus self, boolean isEnableSSF, float skinSmoothBlurIntensity) {
    }

    static boolean CUIVenus_AnalyzeLiveImage(long cPtr, Venus self, Object imageRawPixels, Object outSkinMasks, int imageWidth, int imageHeight, int nStride, int[] inputImageIDs, Object outOutputImage, boolean shouldConvertToRGB, Object skinGroup, Object hairGroup, float cameraFPS, boolean isCameraReplaceMode) {
        return false;
    }

    static boolean CUIVenus_GetFaceInfos__SWIG_1(long cPtr, Venus self, Object outFaceInfoArray, int maxFaceCount) {
        return false;
    }

    static boolean CUIVenus_GetFaceAlignmentData__SWIG_1(long cPtr, Venus self, Object faceInfoArray, Object outAlignmentDataArray) {
        return false;
    }

    static boolean CUIVenus_GetIrisRadius__SWIG_1(long cPtr, Venus self, Object faceAlignmentDataArray, Object outIrisParamArray) {
        return false;
    }

    static boolean CUIVenus_SetMakeupParameters(long cPtr, Venus self, boolean isDualColorLips, int nUpperLipstickEffectiveLevel, int nUnderLipstickEffectiveLevel, int eyebrowMode, boolean isModelSourceSlimPrecomputed, boolean isModelSourceFullPrecomputed, boolean[] eyeBrowEffectiveIndexList, int[] modelEffectiveIndexList, boolean[] eyeContactIndexList, Object[] outLookDataList, boolean isUILookExisted, boolean isUILipExisted, boolean isUIBlushOnExisted, boolean forcePreMakeupToRGB) {
        return false;
    }

    static boolean CUIVenus_SetEyebrowModel(long cPtr, Venus self, Object[] eyebrowModelArray) {
        return false;
    }

    static boolean CUIVenus_InitialEyeContactModelCommonInfo(long cPtr, Venus self, int maxFacePerFrame, int numOfEyeInfoPerFace) {
        return false;
    }

    static boolean CUIVenus_GetEyeContactModelParameters(long cPtr, Venus self, int nFaceIndex, int nIndex, Object outLRatio, Object opacityMask, Object eyeRegionMask) {
        return false;
    }

    static boolean CUIVenus_PreprocessEyeContactModel(long cPtr, Venus self, int[] eyeContactRGBA, byte[] inputModelIDs, Object[] outFinalEyeContactArray, int[] eyeContactModelIDs, int modelTypeCount, int nRealFaceCount, int imageWidth, int imageHeight, int nStride, int numOfEyeInfoPerFace) {
        return false;
    }

    static boolean CUIVenus_SetHairDyeLiveModelPaths(long cPtr, Venus self, String strModelFolder) {
        venus(cPtr).hairDyeLiveModelFolder = strModelFolder;
        return true;
    }

    static boolean CUIVenus_SetHairDyeParameter(long cPtr, Venus self, int nModelID, int nAlphaValue, int nHairStyle, int hairColor, int nChannel, int highLightType) {
        return false;
    }

    static boolean CUIVenus_GetSkinCareData(long cPtr, Venus self, Object inputMetaData_SKIN_CARE) {
        return false;
    }

    static boolean CUIVenus_GetSkinCareCheckResult(long cPtr, Venus self, Object outCheckResult_SKIN_CARE) {
        return false;
    }

    static boolean CUIVenus_LoadObject3DModel(long cPtr, Venus self, String objPath, String matPath, Object translateMatrix, boolean normalize, boolean reCenter, Object outBVH) {
        return false;
    }

    static boolean CUIVenus_UpdateFaceArtAndTattooTexture(long cPtr, Venus self, Object[] inputFaceDataList, Object faceArtData, Object eyeLeft, Object eyeRight, Object mouth, Object eyebrowLeft, Object eyebrowRight, Object cheekLeft, Object cheekRight, Object chin) {
        return false;
    }

    static void delete_UIWigLuminance(long cPtr) {
        NativeHeap.free(cPtr);
    }

    static int UIWigLuminance_getValue(long cPtr, WigLuminance self) {
        return NativeHeap.<int[]>get(cPtr)[0];
    }

    static void UIWigLuminance_setValue(long cPtr, WigLuminance self, int _value) {
        NativeHeap.<int[]>get(cPtr)[0] = _value;
    }

    static void delete_UIWigModelAnchor(long cPtr) {
        for (long point : anchor(cPtr)) {
            NativeHeap.free(point);
        }
        NativeHeap.free(cPtr);
    }

    static void UIWigModelAnchor_leftEyeCenter_set(long cPtr, WigModelAnchor self, long _leftEyeCenterPtr, Point2 _leftEyeCenter) {
        anchor(cPtr)[0] = Point2.copyOf(_leftEyeCenter);
    }

    static long UIWigModelAnchor_leftEyeCenter_get(long cPtr, WigModelAnchor self) {
        return anchor(cPtr)[0];
    }

    static void UIWigModelAnchor_rightEyeCenter_set(long cPtr, WigModelAnchor self, long _rightEyeCenterPtr, Point2 _rightEyeCenter) {
        anchor(cPtr)[1] = Point2.copyOf(_rightEyeCenter);
    }

    static long UIWigModelAnchor_rightEyeCenter_get(long cPtr, WigModelAnchor self) {
        return anchor(cPtr)[1];
    }

    static void UIWigModelAnchor_leftFaceShape_set(long cPtr, WigModelAnchor self, long _leftFaceShapePtr, Point2 _leftFaceShape) {
        anchor(cPtr)[2] = Point2.copyOf(_leftFaceShape);
    }

    static void UIWigModelAnchor_rightFaceShape_set(long cPtr, WigModelAnchor self, long _rightFaceShapePtr, Point2 _rightFaceShape) {
        anchor(cPtr)[3] = Point2.copyOf(_rightFaceShape);
    }
}
