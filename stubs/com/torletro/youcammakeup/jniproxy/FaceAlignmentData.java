// Stand-in for the engine's SWIG proxy of a face's alignment data (the native engine is not
// rebuilt): it holds the parts set on it.
package com.torletro.youcammakeup.jniproxy;

public class FaceAlignmentData extends SwigObject {
    private ChinData chin;
    private Transform leftBrow;
    private Transform rightBrow;
    private EyeData leftEye;
    private EyeData rightEye;
    private EarData leftEar;
    private EarData rightEar;
    private FaceShapeData leftFaceShape;
    private FaceShapeData rightFaceShape;
    private NoseData nose;
    private MouthData mouth;
    private ForeheadData forehead;

    public void setChin(ChinData chin) {
        this.chin = chin;
    }

    public ChinData getChin() {
        return chin;
    }

    public void setLeftBrow(Transform leftBrow) {
        this.leftBrow = leftBrow;
    }

    public Transform getLeftBrow() {
        return leftBrow;
    }

    public void setRightBrow(Transform rightBrow) {
        this.rightBrow = rightBrow;
    }

    public Transform getRightBrow() {
        return rightBrow;
    }

    public void setLeftEye(EyeData leftEye) {
        this.leftEye = leftEye;
    }

    public EyeData getLeftEye() {
        return leftEye;
    }

    public void setRightEye(EyeData rightEye) {
        this.rightEye = rightEye;
    }

    public EyeData getRightEye() {
        return rightEye;
    }

    public void setLeftEar(EarData leftEar) {
        this.leftEar = leftEar;
    }

    public EarData getLeftEar() {
        return leftEar;
    }

    public void setRightEar(EarData rightEar) {
        this.rightEar = rightEar;
    }

    public EarData getRightEar() {
        return rightEar;
    }

    public void setLeftFaceShape(FaceShapeData leftFaceShape) {
        this.leftFaceShape = leftFaceShape;
    }

    public FaceShapeData getLeftFaceShape() {
        return leftFaceShape;
    }

    public void setRightFaceShape(FaceShapeData rightFaceShape) {
        this.rightFaceShape = rightFaceShape;
    }

    public FaceShapeData getRightFaceShape() {
        return rightFaceShape;
    }

    public void setNose(NoseData nose) {
        this.nose = nose;
    }

    public NoseData getNose() {
        return nose;
    }

    public void setMouth(MouthData mouth) {
        this.mouth = mouth;
    }

    public MouthData getMouth() {
        return mouth;
    }

    public void setForehead(ForeheadData forehead) {
        this.forehead = forehead;
    }

    public ForeheadData getForehead() {
        return forehead;
    }
}
