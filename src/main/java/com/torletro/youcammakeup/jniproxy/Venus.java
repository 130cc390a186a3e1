/*
 * Holds one handle to a native engine and forwards every public method to a matching native entry.
 * Each call passes the handle along with the proxy itself, which keeps the proxy reachable while
 * the call runs. Wrapper arguments travel as handles from their getCPtr, arrays and plain Objects
 * travel as they are, and enums travel as their swigValue. Any state that lasts between calls,
 * such as a wig warp begun by startWarpWigInLocal, must live inside the native engine, because
 * this class keeps only the handle and an ownership flag.
 */
package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

public class Venus {
  private transient long cPtr;
  protected transient boolean memOwn;

  /**
   * Wraps an existing handle. When cMemoryOwn is false, release only forgets the handle and leaves
   * the native engine alive.
   */
  protected Venus(final long cPtr, final boolean cMemoryOwn) {
    this.memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  @Override
  protected void finalize() {
    this.release();
  }

  /**
   * Synchronized so that an explicit release cannot interleave with finalize. memOwn is cleared
   * before the delete and cPtr after it, so a second call finds cPtr at 0 and does nothing.
   */
  public synchronized void release() {
    if (this.cPtr != 0) {
      if (this.memOwn) {
        this.memOwn = false;
        UIVenusJNI.delete_CUIVenus(this.cPtr);
      }
      this.cPtr = 0;
    }
  }

  /**
   * Creates a fresh native engine and takes ownership of it, so release or finalize deletes it.
   */
  public Venus() {
    this(UIVenusJNI.new_CUIVenus__SWIG_0(), true);
  }

  /**
   * The three paths go over as Java strings, and the native int status comes back unchanged.
   */
  public int setInternalModelPaths(final String strFaceDetectionModelFolder, final String strClassifierModelFile, final String strLandmarkPredictModelFile) {
    return UIVenusJNI.CUIVenus_SetInternalModelPaths(this.cPtr, this, strFaceDetectionModelFolder, strClassifierModelFile, strLandmarkPredictModelFile);
  }

  /**
   * A null ModelType becomes handle 0 through getCPtr. This returns an int status, while
   * getHairColorModelVersion returns a boolean for the same kind of argument.
   */
  public int getInternalModelVersion(final ModelType pModelVersion) {
    return UIVenusJNI.CUIVenus_GetInternalModelVersion(this.cPtr, this, ModelType.getCPtr(pModelVersion), pModelVersion);
  }

  public boolean getHairColorModelVersion(final ModelType pModelVersion) {
    return UIVenusJNI.CUIVenus_GetHairColorModelVersion(this.cPtr, this, ModelType.getCPtr(pModelVersion), pModelVersion);
  }

  public int setUserProfileFolder(final String strUserProfileFolder) {
    return UIVenusJNI.CUIVenus_SetUserProfileFolder(this.cPtr, this, strUserProfileFolder);
  }

  /**
   * Only the profile's handle crosses, so the call works on the profile's native object directly.
   * The profile's getters then read from that same native object.
   */
  public int extractUserProfile(final UserProfile cUserProfile) {
    return UIVenusJNI.CUIVenus_ExtractUserProfile(this.cPtr, this, UserProfile.getCPtr(cUserProfile), cUserProfile);
  }

  public boolean isModelLoaded() {
    return UIVenusJNI.CUIVenus_IsModelLoaded(this.cPtr, this);
  }

  /**
   * getFaceInfos and getFaceAlignmentData below take no image argument, so whichever image they
   * work on is held inside the native engine.
   */
  public int analyzeImage(final Image inputImage) {
    return UIVenusJNI.CUIVenus_AnalyzeImage(this.cPtr, this, Image.getCPtr(inputImage), inputImage);
  }

  /**
   * This overload takes a count and a single FaceInfo wrapper and returns an int. The Object-based
   * overload further down returns a boolean and reaches a different native entry.
   */
  public int getFaceInfos(final int nMaxFaceCount, final FaceInfo pFaceInfo) {
    return UIVenusJNI.CUIVenus_GetFaceInfos__SWIG_0(this.cPtr, this, nMaxFaceCount, FaceInfo.getCPtr(pFaceInfo), pFaceInfo);
  }

  /**
   * Takes a FaceRect and a FaceAlignmentData wrapper, each passed as a handle. The Object overload
   * further down takes plain objects instead.
   */
  public int getFaceAlignmentData(final FaceRect cFaceRect, final FaceAlignmentData cAlignmentResult) {
    return UIVenusJNI.CUIVenus_GetFaceAlignmentData__SWIG_0(this.cPtr, this, FaceRect.getCPtr(cFaceRect), cFaceRect, FaceAlignmentData.getCPtr(cAlignmentResult), cAlignmentResult);
  }

  /**
   * Works from three caller-supplied points instead of a face rectangle. Each Point2 passes as its
   * handle, and a null point becomes 0.
   */
  public int manualGetFaceAlignmentData(final Image inputImage, final Point2 leftEye, final Point2 rightEye, final Point2 mouse, final FaceAlignmentData cAlignmentResult) {
    return UIVenusJNI.CUIVenus_ManualGetFaceAlignmentData(this.cPtr, this, Image.getCPtr(inputImage), inputImage, Point2.getCPtr(leftEye), leftEye, Point2.getCPtr(rightEye), rightEye, Point2.getCPtr(mouse), mouse, FaceAlignmentData.getCPtr(cAlignmentResult), cAlignmentResult);
  }

  /**
   * The wrapper-based variant with an int status. The Object-array variant below returns a
   * boolean.
   */
  public int getIrisRadius(final FaceRect cFaceRect, final IrisParam pIrisParam) {
    return UIVenusJNI.CUIVenus_GetIrisRadius__SWIG_0(this.cPtr, this, FaceRect.getCPtr(cFaceRect), cFaceRect, IrisParam.getCPtr(pIrisParam), pIrisParam);
  }

  public int getAutoWigLuminanceParameter(final FaceRect cFaceRect, final WigLuminance pWigLuminanceParam) {
    return UIVenusJNI.CUIVenus_GetAutoWigLuminanceParameter(this.cPtr, this, FaceRect.getCPtr(cFaceRect), cFaceRect, WigLuminance.getCPtr(pWigLuminanceParam), pWigLuminanceParam);
  }

  /**
   * This reads an existing color; getRecommendFaceContourPalette fills the same EyebrowColor type
   * with a recommendation instead.
   */
  public int getEyebrowOriginalColor(final FaceRect cFaceRect, final EyebrowColor pEyebrowOriginalColor) {
    return UIVenusJNI.CUIVenus_GetEyebrowOriginalColor(this.cPtr, this, FaceRect.getCPtr(cFaceRect), cFaceRect, EyebrowColor.getCPtr(pEyebrowOriginalColor), pEyebrowOriginalColor);
  }

  public boolean detectOpenMouth(final FaceRect cFaceRect) {
    return UIVenusJNI.CUIVenus_DetectOpenMouth(this.cPtr, this, FaceRect.getCPtr(cFaceRect), cFaceRect);
  }

  public int getWarpedWigModel(final WigModel cWigModel, final Image warpedWigImage) {
    return UIVenusJNI.CUIVenus_GetWarpedWigModel(this.cPtr, this, WigModel.getCPtr(cWigModel), cWigModel, Image.getCPtr(warpedWigImage), warpedWigImage);
  }

  /**
   * Only this call takes the WigTranslation. continueWarpWigInLocal takes further face positions
   * alone, and endWarpWigInLocal takes the WigModel and the output image. Progress between these
   * calls can only be kept in the native engine, because this class stores nothing besides the
   * handle.
   */
  public int startWarpWigInLocal(final WigTranslation cWigTranslation, final Point2 ptFacePosition) {
    return UIVenusJNI.CUIVenus_StartWarpWigInLocal(this.cPtr, this, WigTranslation.getCPtr(cWigTranslation), cWigTranslation, Point2.getCPtr(ptFacePosition), ptFacePosition);
  }

  public int continueWarpWigInLocal(final Point2 ptFacePosition) {
    return UIVenusJNI.CUIVenus_ContinueWarpWigInLocal(this.cPtr, this, Point2.getCPtr(ptFacePosition), ptFacePosition);
  }

  public int endWarpWigInLocal(final WigModel cWigModel, final Image warpedWigImage) {
    return UIVenusJNI.CUIVenus_EndWarpWigInLocal(this.cPtr, this, WigModel.getCPtr(cWigModel), cWigModel, Image.getCPtr(warpedWigImage), warpedWigImage);
  }

  /**
   * Reports the native warp state; no Java field tracks it.
   */
  public boolean isLocalMoveWigDone() {
    return UIVenusJNI.CUIVenus_IsLocalMoveWigDone(this.cPtr, this);
  }

  /**
   * The dump and load calls pass the file path string straight through and report success only as
   * a boolean.
   */
  public boolean dumpWigOffsetData(final String strFile) {
    return UIVenusJNI.CUIVenus_DumpWigOffsetData(this.cPtr, this, strFile);
  }

  public boolean loadWigOffsetData(final String strFile) {
    return UIVenusJNI.CUIVenus_LoadWigOffsetData(this.cPtr, this, strFile);
  }

  public void releaseWigOffsetData() {
    UIVenusJNI.CUIVenus_ReleaseWigOffsetData(this.cPtr, this);
  }

  /**
   * undoWarpWig, redoWarpWig and resetWarpWig return nothing, so Java cannot tell whether there
   * was a step to act on.
   */
  public void undoWarpWig() {
    UIVenusJNI.CUIVenus_UndoWarpWig(this.cPtr, this);
  }

  public void redoWarpWig() {
    UIVenusJNI.CUIVenus_RedoWarpWig(this.cPtr, this);
  }

  public void resetWarpWig() {
    UIVenusJNI.CUIVenus_ResetWarpWig(this.cPtr, this);
  }

  public void flipWig(final boolean bFlip) {
    UIVenusJNI.CUIVenus_FlipWig(this.cPtr, this, bFlip);
  }

  /**
   * fAlpha is forwarded as given; no range is enforced on the Java side.
   */
  public int changeWigColor(final WigColor pWigColor, final float fAlpha) {
    return UIVenusJNI.CUIVenus_ChangeWigColor(this.cPtr, this, WigColor.getCPtr(pWigColor), pWigColor, fAlpha);
  }

  /**
   * The Java name differs from the native entry setIsHoudini.
   */
  public void setHoudini(final boolean isHoudini) {
    UIVenusJNI.CUIVenus_setIsHoudini(this.cPtr, this, isHoudini);
  }

  /**
   * Maps to the native entry named with NaturalLooking. Unlike the hairband, hat and necklace
   * variants, this one also takes nMaxFaceCount before the face rectangle.
   */
  public int getEyewearModelAndTranslation(final Image inputImage, final Point2 ptLeft, final Point2 ptRight, final int nMaxFaceCount, final FaceRect cFaceRect, final FaceAlignmentData cFaceAct, final WigTranslation cWigTrans) {
    return UIVenusJNI.CUIVenus_GetEyewearNaturalLookingModelAndTranslation(this.cPtr, this, Image.getCPtr(inputImage), inputImage, Point2.getCPtr(ptLeft), ptLeft, Point2.getCPtr(ptRight), ptRight, nMaxFaceCount, FaceRect.getCPtr(cFaceRect), cFaceRect, FaceAlignmentData.getCPtr(cFaceAct), cFaceAct, WigTranslation.getCPtr(cWigTrans), cWigTrans);
  }

  public int getHairbandModelAndTranslation(final Image inputImage, final Point2 ptLeft, final Point2 ptRight, final FaceRect cFaceRect, final FaceAlignmentData cFaceAct, final WigTranslation cWigTrans) {
    return UIVenusJNI.CUIVenus_GetHairbandNaturalLookingModelAndTranslation(this.cPtr, this, Image.getCPtr(inputImage), inputImage, Point2.getCPtr(ptLeft), ptLeft, Point2.getCPtr(ptRight), ptRight, FaceRect.getCPtr(cFaceRect), cFaceRect, FaceAlignmentData.getCPtr(cFaceAct), cFaceAct, WigTranslation.getCPtr(cWigTrans), cWigTrans);
  }

  public int getHatModelAndTranslation(final Image inputImage, final Point2 ptLeft, final Point2 ptRight, final FaceRect cFaceRect, final FaceAlignmentData cFaceAct, final WigTranslation cWigTrans) {
    return UIVenusJNI.CUIVenus_GetHatNaturalLookingModelAndTranslation(this.cPtr, this, Image.getCPtr(inputImage), inputImage, Point2.getCPtr(ptLeft), ptLeft, Point2.getCPtr(ptRight), ptRight, FaceRect.getCPtr(cFaceRect), cFaceRect, FaceAlignmentData.getCPtr(cFaceAct), cFaceAct, WigTranslation.getCPtr(cWigTrans), cWigTrans);
  }

  public int getNecklaceModelAndTranslation(final Image inputImage, final Point2 ptLeft, final Point2 ptRight, final FaceRect cFaceRect, final FaceAlignmentData cFaceAct, final WigTranslation cWigTrans) {
    return UIVenusJNI.CUIVenus_GetNecklaceNaturalLookingModelAndTranslation(this.cPtr, this, Image.getCPtr(inputImage), inputImage, Point2.getCPtr(ptLeft), ptLeft, Point2.getCPtr(ptRight), ptRight, FaceRect.getCPtr(cFaceRect), cFaceRect, FaceAlignmentData.getCPtr(cFaceAct), cFaceAct, WigTranslation.getCPtr(cWigTrans), cWigTrans);
  }

  /**
   * The points go right outer, left outer, right inner, left inner, and the two translations go
   * right then left. Swapping any of them compiles, but sends the values to the wrong side.
   */
  public int getEarringModelAndTranslation(final Image inputImage, final Point2 ptRightOuterTop, final Point2 ptLeftOuterTop, final Point2 ptRightInnerTop, final Point2 ptLeftInnerTop, final FaceRect cFaceRect, final FaceAlignmentData cFaceAct, final WigTranslation cWigTransR, final WigTranslation cWigTransL) {
    return UIVenusJNI.CUIVenus_GetEarringNaturalLookingModelAndTranslation(this.cPtr, this, Image.getCPtr(inputImage), inputImage, Point2.getCPtr(ptRightOuterTop), ptRightOuterTop, Point2.getCPtr(ptLeftOuterTop), ptLeftOuterTop, Point2.getCPtr(ptRightInnerTop), ptRightInnerTop, Point2.getCPtr(ptLeftInnerTop), ptLeftInnerTop, FaceRect.getCPtr(cFaceRect), cFaceRect, FaceAlignmentData.getCPtr(cFaceAct), cFaceAct, WigTranslation.getCPtr(cWigTransR), cWigTransR, WigTranslation.getCPtr(cWigTransL), cWigTransL);
  }

  /**
   * bForceReset is passed through unchanged. Its effect is decided natively.
   */
  public boolean deepDetectHairDyeMask(final Image inputImage, final FaceRect cFaceRect, final boolean bForceReset) {
    return UIVenusJNI.CUIVenus_DeepDetectHairDyeMask(this.cPtr, this, Image.getCPtr(inputImage), inputImage, FaceRect.getCPtr(cFaceRect), cFaceRect, bForceReset);
  }

  /**
   * Native code reads update_data as a direct buffer. The assert runs only when assertions are
   * enabled, so callers must still pass a buffer from ByteBuffer.allocateDirect.
   */
  public int updateHairDyeMask(final Image modifiedHairDyeMask, final ByteBuffer update_data, final boolean bMarksFlag, final int nStrokeWidth) {
    assert update_data.isDirect() : "Buffer must be allocated direct.";
    return UIVenusJNI.CUIVenus_UpdateHairDyeMask(this.cPtr, this, Image.getCPtr(modifiedHairDyeMask), modifiedHairDyeMask, update_data, bMarksFlag, nStrokeWidth);
  }

  public boolean getHairDyeMask(final Image hairDyeMask) {
    return UIVenusJNI.CUIVenus_GetHairDyeMask(this.cPtr, this, Image.getCPtr(hairDyeMask), hairDyeMask);
  }

  public boolean setHairDyeMask(final Image hairMaskImage) {
    return UIVenusJNI.CUIVenus_SetHairDyeMask(this.cPtr, this, Image.getCPtr(hairMaskImage), hairMaskImage);
  }

  /**
   * A null mode throws NullPointerException at swigValue, before any native work.
   */
  public int generateHairDyeThumbnail(final Image hairMaskImage, final HairDyeParam param, final UIHairDyeMode mode) {
    return UIVenusJNI.CUIVenus_GenerateHairDyeThumbnail(this.cPtr, this, Image.getCPtr(hairMaskImage), hairMaskImage, HairDyeParam.getCPtr(param), param, mode.swigValue());
  }

  /**
   * Argument order is lookAvg, then nStyle, then cLookParams. Both LookParams travel as handles,
   * so swapping them is not caught here.
   */
  public int getLookParameters(final LookParams lookAvg, final int nStyle, final LookParams cLookParams) {
    return UIVenusJNI.CUIVenus_GetLookParameters(this.cPtr, this, LookParams.getCPtr(lookAvg), lookAvg, nStyle, LookParams.getCPtr(cLookParams), cLookParams);
  }

  /**
   * The LUT path is a plain string, while the landmark, recommendation and contour objects travel
   * as handles.
   */
  public int getRecommendFaceContour(final String strLutPath, final FaceContour fcLandmark, final int nMemberId, final RecommendParam cRecParam, final ContourData pfcData) {
    return UIVenusJNI.CUIVenus_GetRecommendFaceContour(this.cPtr, this, strLutPath, FaceContour.getCPtr(fcLandmark), fcLandmark, nMemberId, RecommendParam.getCPtr(cRecParam), cRecParam, ContourData.getCPtr(pfcData), pfcData);
  }

  public int getRecommendFaceContourPalette(final int nMemberId, final RecommendParam cRecParam, final EyebrowColor pEyebrowRecColor) {
    return UIVenusJNI.CUIVenus_GetRecommendFaceContourPalette(this.cPtr, this, nMemberId, RecommendParam.getCPtr(cRecParam), cRecParam, EyebrowColor.getCPtr(pEyebrowRecColor), pEyebrowRecColor);
  }

  public int getRecommendFoundation(final RecommendParam cRecParam) {
    return UIVenusJNI.CUIVenus_GetRecommendFoundation(this.cPtr, this, RecommendParam.getCPtr(cRecParam), cRecParam);
  }

  /**
   * Maps to the native entry ProjectAlignmentDataBackToSourceImage. The two transforms go in the
   * order given.
   */
  public boolean projectAlignmentDataToSource(final Image sourceImage, final AlignmentData pSrcAlignData, final Transform pTrans1, final Transform pTrans2) {
    return UIVenusJNI.CUIVenus_ProjectAlignmentDataBackToSourceImage(this.cPtr, this, Image.getCPtr(sourceImage), sourceImage, AlignmentData.getCPtr(pSrcAlignData), pSrcAlignData, Transform.getCPtr(pTrans1), pTrans1, Transform.getCPtr(pTrans2), pTrans2);
  }

  public boolean getMakeupImage(final Image override, final Image cDeviceOutputImage, final AlignmentData nFocusView) {
    return UIVenusJNI.CUIVenus_GetMakeupImage(this.cPtr, this, Image.getCPtr(override), override, Image.getCPtr(cDeviceOutputImage), cDeviceOutputImage, AlignmentData.getCPtr(nFocusView), nFocusView);
  }

  /**
   * Unlike release, this leaves cPtr and memOwn untouched, so the proxy still holds the engine
   * handle afterwards.
   */
  public boolean releaseMakeupBuffer() {
    return UIVenusJNI.CUIVenus_ReleaseMakeupBuffer(this.cPtr, this);
  }

  public boolean setHairDyeModelPaths(final String strModelFolder) {
    return UIVenusJNI.CUIVenus_SetHairDyeModelPaths(this.cPtr, this, strModelFolder);
  }

  /**
   * startMakeupLive and stopMakeupLive map to the native MakeupLiveInitialize and
   * MakeupLiveUnInitialize.
   */
  public boolean startMakeupLive() {
    return UIVenusJNI.CUIVenus_MakeupLiveInitialize(this.cPtr, this);
  }

  public boolean stopMakeupLive() {
    return UIVenusJNI.CUIVenus_MakeupLiveUnInitialize(this.cPtr, this);
  }

  /**
   * The byte array goes over as is, with its width, height and format beside it. The caller must
   * keep those three values consistent with the array.
   */
  public void sendFrameBuffer(final byte[] pRGBAData, final int nWidth, final int nHeight, final int nFormat, final boolean bIsMirror, final boolean bIsCopyImage) {
    UIVenusJNI.CUIVenus_SendFrameBuffer(this.cPtr, this, pRGBAData, nWidth, nHeight, nFormat, bIsMirror, bIsCopyImage);
  }

  /**
   * The array itself is handed to native code. Its elements, not its length, are what the call can
   * change.
   */
  public boolean getFaceRectangle(final Object[] faceRectangleList) {
    return UIVenusJNI.CUIVenus_GetFaceRectangle(this.cPtr, this, faceRectangleList);
  }

  public int getMaxDetectedFaceCount() {
    return UIVenusJNI.CUIVenus_GetMaxDetectedFaceCount(this.cPtr, this);
  }

  /**
   * Maps to the native entry SetMaxDetectedFaceNumber. getMaxDetectedFaceCount reads the same
   * setting back.
   */
  public boolean setMaxDetectedFaceCount(final int maxFaceCount) {
    return UIVenusJNI.CUIVenus_SetMaxDetectedFaceNumber(this.cPtr, this, maxFaceCount);
  }

  /**
   * Nineteen arguments go over by position: eighteen Object arrays and one boolean array. The
   * eye-shadow arrays come as masks then IDs, but the lash arrays come as lower and upper masks,
   * then lower and upper IDs; an argument put in the wrong place still compiles.
   */
  public boolean getMakeupMetadataForMultiFace(final Object[] faceAlignmentDataList, final Object[] skinTexture, final Object[] mouthTexture, final Object[] teethMask, final Object[] leftBrowDstMask, final Object[] leftBrowEmptyMask, final Object[] rightBrowDstMask, final Object[] rightBrowEmptyMask, final Object[] leftEyesMask, final Object[] leftEyeWhiteMask, final Object[] rightEyesMask, final Object[] rightEyeWhiteMask, final Object[] eyeShadowMaskArray, final Object[] eyeShadowMaskIDs, final Object[] lowerLashesMaskArray, final Object[] upperLashesMaskArray, final Object[] lowerLashesMaskIDs, final Object[] upperLashesMaskIDs, final boolean[] isRightEyeMask) {
    return UIVenusJNI.CUIVenus_GetMakeupMetadataForMultiFace(this.cPtr, this, faceAlignmentDataList, skinTexture, mouthTexture, teethMask, leftBrowDstMask, leftBrowEmptyMask, rightBrowDstMask, rightBrowEmptyMask, leftEyesMask, leftEyeWhiteMask, rightEyesMask, rightEyeWhiteMask, eyeShadowMaskArray, eyeShadowMaskIDs, lowerLashesMaskArray, upperLashesMaskArray, lowerLashesMaskIDs, upperLashesMaskIDs, isRightEyeMask);
  }

  /**
   * nFaceIndex selects which detected face the profile applies to, and the result array is handed
   * to native code as is.
   */
  public boolean setLipstickProfile(final Object profile, final int nFaceIndex, final Object[] result, final boolean bUseAlpha, final int nBlurRadius) {
    return UIVenusJNI.CUIVenus_SetLipstickProfile(this.cPtr, this, profile, nFaceIndex, result, bUseAlpha, nBlurRadius);
  }

  public boolean setLipstickIntensity(final int nFaceIndex, final int nIntensityLevel, final int nBlurRadius) {
    return UIVenusJNI.CUIVenus_SetLipstickIntensity(this.cPtr, this, nFaceIndex, nIntensityLevel, nBlurRadius);
  }

  /**
   * Maps to the native entry InitialEyeModelCommonInfo and returns nothing. The same
   * numOfEyeInfoPerFace is also passed to preprocessEyeshadowModel.
   */
  public void initEyeModelCommonInfo(final Object[] eyeInfoArray, final int maxFacePerFrame, final int numOfEyeInfoPerFace) {
    UIVenusJNI.CUIVenus_InitialEyeModelCommonInfo(this.cPtr, this, eyeInfoArray, maxFacePerFrame, numOfEyeInfoPerFace);
  }

  /**
   * Uses int arrays for colors, model IDs and input image IDs, but byte arrays for the two flag
   * arrays at the end. Size, stride and count values are forwarded without checks.
   */
  public boolean preprocessEyeshadowModel(final int[] eyeshadowRGBA, final Object[] maskOutput, final int[] eyeshadowModelIDs, final int[] inputModelIDs, final int modelTypeCount, final int nRealFaceCount, final int imageWidth, final int imageHeight, final int nStride, final int[] nInputImageID, final int numOfEyeInfoPerFace, final byte[] ifEyeshadowShouldBeValid, final byte[] outputUseLinerOrMascaraArray) {
    return UIVenusJNI.CUIVenus_PreprocessEyeshadowModel(this.cPtr, this, eyeshadowRGBA, maskOutput, eyeshadowModelIDs, inputModelIDs, modelTypeCount, nRealFaceCount, imageWidth, imageHeight, nStride, nInputImageID, numOfEyeInfoPerFace, ifEyeshadowShouldBeValid, outputUseLinerOrMascaraArray);
  }

  /**
   * preprocessEyelinerModel and preprocessEyelashModel share the same parameter shape: byte model
   * IDs, an Object mask array, a face count, and image geometry.
   */
  public boolean preprocessEyelinerModel(final byte[] outputModelIDs, final Object[] outputEyelinerMaskArray, final int nTotalFaceCount, final int imageWidth, final int imageHeight, final int nStride) {
    return UIVenusJNI.CUIVenus_PreprocessEyelinerModel(this.cPtr, this, outputModelIDs, outputEyelinerMaskArray, nTotalFaceCount, imageWidth, imageHeight, nStride);
  }

  public boolean preprocessEyelashModel(final byte[] outputModelIDs, final Object[] outputEyelashMaskArray, final int nTotalFaceCount, final int imageWidth, final int imageHeight, final int nStride) {
    return UIVenusJNI.CUIVenus_PreprocessEyelashModel(this.cPtr, this, outputModelIDs, outputEyelashMaskArray, nTotalFaceCount, imageWidth, imageHeight, nStride);
  }

  public void setSkinSmoothFilterStatus(final boolean isEnableSSF, final float skinSmoothBlurIntensity) {
    UIVenusJNI.CUIVenus_SetSkinSmoothFilterStatus(this.cPtr, this, isEnableSSF, skinSmoothBlurIntensity);
  }

  /**
   * The pixel source, skin masks, output image and group objects travel as plain Objects, so
   * native code decides their expected types. cameraFPS and the mode flag are forwarded unchanged.
   */
  public boolean analyzeLiveImage(final Object imageRawPixels, final Object outSkinMasks, final int imageWidth, final int imageHeight, final int nStride, final int[] inputImageIDs, final Object outOutputImage, final boolean shouldConvertToRGB, final Object skinGroup, final Object hairGroup, final float cameraFPS, final boolean isCameraReplaceMode) {
    return UIVenusJNI.CUIVenus_AnalyzeLiveImage(this.cPtr, this, imageRawPixels, outSkinMasks, imageWidth, imageHeight, nStride, inputImageIDs, outOutputImage, shouldConvertToRGB, skinGroup, hairGroup, cameraFPS, isCameraReplaceMode);
  }

  /**
   * Object-based overloads of getFaceInfos, getFaceAlignmentData and getIrisRadius. Each returns a
   * boolean and reaches a different native entry from its wrapper-based counterpart above.
   */
  public boolean getFaceInfos(final Object outFaceInfoArray, final int maxFaceCount) {
    return UIVenusJNI.CUIVenus_GetFaceInfos__SWIG_1(this.cPtr, this, outFaceInfoArray, maxFaceCount);
  }

  public boolean getFaceAlignmentData(final Object faceInfoArray, final Object outAlignmentDataArray) {
    return UIVenusJNI.CUIVenus_GetFaceAlignmentData__SWIG_1(this.cPtr, this, faceInfoArray, outAlignmentDataArray);
  }

  public boolean getIrisRadius(final Object faceAlignmentDataArray, final Object outIrisParamArray) {
    return UIVenusJNI.CUIVenus_GetIrisRadius__SWIG_1(this.cPtr, this, faceAlignmentDataArray, outIrisParamArray);
  }

  /**
   * eyebrowMode must not be null, since swigValue is read before the call. The three index arrays
   * and outLookDataList go over by position with the ten flag and level values.
   */
  public boolean setMakeupParameters(final boolean isDualColorLips, final int nUpperLipstickEffectiveLevel, final int nUnderLipstickEffectiveLevel, final UIEyebrowMode eyebrowMode, final boolean isModelSourceSlimPrecomputed, final boolean isModelSourceFullPrecomputed, final boolean[] eyeBrowEffectiveIndexList, final int[] modelEffectiveIndexList, final boolean[] eyeContactIndexList, final Object[] outLookDataList, final boolean isUILookExisted, final boolean isUILipExisted, final boolean isUIBlushOnExisted, final boolean forcePreMakeupToRGB) {
    return UIVenusJNI.CUIVenus_SetMakeupParameters(this.cPtr, this, isDualColorLips, nUpperLipstickEffectiveLevel, nUnderLipstickEffectiveLevel, eyebrowMode.swigValue(), isModelSourceSlimPrecomputed, isModelSourceFullPrecomputed, eyeBrowEffectiveIndexList, modelEffectiveIndexList, eyeContactIndexList, outLookDataList, isUILookExisted, isUILipExisted, isUIBlushOnExisted, forcePreMakeupToRGB);
  }

  public boolean setEyebrowModel(final Object[] eyebrowModelArray) {
    return UIVenusJNI.CUIVenus_SetEyebrowModel(this.cPtr, this, eyebrowModelArray);
  }

  /**
   * Maps to the native entry InitialEyeContactModelCommonInfo. Unlike initEyeModelCommonInfo, it
   * takes no info array and returns a boolean.
   */
  public boolean initEyeContactModelCommonInfo(final int maxFacePerFrame, final int numOfEyeInfoPerFace) {
    return UIVenusJNI.CUIVenus_InitialEyeContactModelCommonInfo(this.cPtr, this, maxFacePerFrame, numOfEyeInfoPerFace);
  }

  public boolean getEyeContactModelParameters(final int nFaceIndex, final int nIndex, final Object outLRatio, final Object opacityMask, final Object eyeRegionMask) {
    return UIVenusJNI.CUIVenus_GetEyeContactModelParameters(this.cPtr, this, nFaceIndex, nIndex, outLRatio, opacityMask, eyeRegionMask);
  }

  /**
   * Here inputModelIDs is a byte array, whereas preprocessEyeshadowModel takes an int array for
   * its input model IDs.
   */
  public boolean preprocessEyeContactModel(final int[] eyeContactRGBA, final byte[] inputModelIDs, final Object[] outFinalEyeContactArray, final int[] eyeContactModelIDs, final int modelTypeCount, final int nRealFaceCount, final int imageWidth, final int imageHeight, final int nStride, final int numOfEyeInfoPerFace) {
    return UIVenusJNI.CUIVenus_PreprocessEyeContactModel(this.cPtr, this, eyeContactRGBA, inputModelIDs, outFinalEyeContactArray, eyeContactModelIDs, modelTypeCount, nRealFaceCount, imageWidth, imageHeight, nStride, numOfEyeInfoPerFace);
  }

  public boolean setHairDyeLiveModelPaths(final String strModelFolder) {
    return UIVenusJNI.CUIVenus_SetHairDyeLiveModelPaths(this.cPtr, this, strModelFolder);
  }

  /**
   * All six settings are plain ints forwarded by position, so their meaning and range are set
   * natively.
   */
  public boolean setHairDyeParameter(final int nModelID, final int nAlphaValue, final int nHairStyle, final int hairColor, final int nChannel, final int highLightType) {
    return UIVenusJNI.CUIVenus_SetHairDyeParameter(this.cPtr, this, nModelID, nAlphaValue, nHairStyle, hairColor, nChannel, highLightType);
  }

  public boolean getSkinCareData(final Object inputMetaData_SKIN_CARE) {
    return UIVenusJNI.CUIVenus_GetSkinCareData(this.cPtr, this, inputMetaData_SKIN_CARE);
  }

  public boolean getSkinCareCheckResult(final Object outCheckResult_SKIN_CARE) {
    return UIVenusJNI.CUIVenus_GetSkinCareCheckResult(this.cPtr, this, outCheckResult_SKIN_CARE);
  }

  /**
   * The model file and material paths are strings; the matrix and outBVH travel as plain Objects.
   */
  public boolean loadObject3DModel(final String objPath, final String matPath, final Object translateMatrix, final boolean normalize, final boolean reCenter, final Object outBVH) {
    return UIVenusJNI.CUIVenus_LoadObject3DModel(this.cPtr, this, objPath, matPath, translateMatrix, normalize, reCenter, outBVH);
  }

  /**
   * The face list is an Object array. The eight region objects follow in the order eyes, mouth,
   * eyebrows, cheeks, then chin.
   */
  public boolean updateFaceArtAndTattooTexture(final Object[] inputFaceDataList, final Object faceArtData, final Object eyeLeft, final Object eyeRight, final Object mouth, final Object eyebrowLeft, final Object eyebrowRight, final Object cheekLeft, final Object cheekRight, final Object chin) {
    return UIVenusJNI.CUIVenus_UpdateFaceArtAndTattooTexture(this.cPtr, this, inputFaceDataList, faceArtData, eyeLeft, eyeRight, mouth, eyebrowLeft, eyebrowRight, cheekLeft, cheekRight, chin);
  }

}
