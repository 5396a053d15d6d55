package eu.id3.face;

import java.io.Serializable;

/**
 * Wraps a native portrait object reached through a long handle. Instances built with the
 * no-argument constructor own that object and free it in close(); instances built from an existing
 * handle only borrow it and never free it.
 */
public class Portrait implements AutoCloseable, Serializable {

    /** Serial Version UID. */
    private static final long serialVersionUID = 1L;

    static {
        // Runs once per class load, before any native method below can be called; without it the
        // first n-call would fail to link.
        FaceNative.loadLibraries();
    }

    /**
     * Native handle value; zero until nInitialize fills it, and whatever nDispose writes back
     * after close().
     */
    private transient long handle;

    /**
     * True only when this instance created the native object, so close() releases exactly the
     * objects this wrapper owns.
     */
    private transient boolean disposable = true;

    /**
     * Constructor.
     * 
     * @throws FaceException
     */
    public Portrait() throws FaceException {
        // Single-slot array used as an out parameter, since Java cannot pass a long by reference
        // to native code.
        long[] handleRef = { 0 };
        int err = nInitialize(handleRef);

        // On failure the handle is never assigned and the constructor throws, so no half-built
        // Portrait escapes.
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        handle = handleRef[0];
    }

    /**
     * Constructor.
     * 
     * @param handle
     * @throws FaceException
     */
    public Portrait(long handle) throws FaceException {
        // Borrowed handle: the caller keeps ownership, and this wrapper must not be used after the
        // owner frees it.
        this.handle = handle;
        disposable = false;
    }

    @Override
    public void close() {
        // Borrowed handles are skipped so the owning side is not freed twice.
        if (disposable) {
            long[] handleRef = { 0 };
            // The handle goes through a one-slot array so nDispose can write the new value back to
            // this field.
            handleRef[0] = handle;
            nDispose(handleRef);
            // Stores what nDispose leaves in the slot; the result of nDispose is not checked.
            handle = handleRef[0];
        }
    }

    /**
     * Lets the garbage collector release an owned native object that was never closed; close() may
     * then run a second time with the handle nDispose wrote back.
     */
    @Override
    protected void finalize() {
        this.close();
    }

    public long getHandle() {
        return handle;
    }

    /**
     * Copies the portrait into a new portrait.
     * 
     * @return The copy, or null if copying fails.
     */
    @Override
    public Portrait clone() throws FaceException {
        Portrait clone = new Portrait();

        // Copies into the native object already made by the new Portrait, so the target must exist
        // before this call.
        int err = nCopyTo(handle, clone.getHandle());

        // On this path the new clone is returned to no one, so it is closed here.
        if (err != FaceError.SUCCESS.getValue()) {
            clone.close();
            return null;
        }

        return clone;
    }

    /**
     * Returns the age if present.
     * 
     * @return The age of the subject, if present.
     */
    public int getAge() throws FaceException {
        // Each int getter uses a one-element array as the native out parameter and throws
        // FaceException on any non-success code.
        int[] ageArray = new int[1];

        int err = nGetAge(handle, ageArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return ageArray[0];
    }

    /**
     * Returns the background uniformity.
     * 
     * @return The background uniformity, if present.
     */
    public BackgroundUniformity getBackgroundUniformity() throws FaceException {
        BackgroundUniformity backgroundUniformity = new BackgroundUniformity();

        int err = nGetBackgroundUniformity(handle, backgroundUniformity);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return backgroundUniformity;
    }

    /**
     * Returns the expression.
     * 
     * @return The expression of the subject, if present.
     */
    public FaceExpression getExpression() throws FaceException {
        int[] expressionArray = new int[1];

        int err = nGetExpression(handle, expressionArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        // fromValue throws IllegalArgumentException if the native code is not a known
        // FaceExpression value.
        return FaceExpression.fromValue(expressionArray[0]);
    }

    /**
     * Returns the eye gaze.
     * 
     * @return The eye gaze, if present.
     */
    public EyeGaze getEyeGaze() throws FaceException {
        EyeGaze eyeGaze = new EyeGaze();
        int err = nGetEyeGaze(handle, eyeGaze);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return eyeGaze;
    }

    /**
     * Returns the face id.
     * 
     * @return The face id, if present.
     */
    public int getFaceId() throws FaceException {
        int[] faceIdArray = new int[1];

        int err = nGetFaceId(handle, faceIdArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return faceIdArray[0];
    }

    /**
     * Returns the face mask.
     * 
     * @return The face mask, if present.
     */
    public int getFaceMask() throws FaceException {
        int[] faceMaskArray = new int[1];

        int err = nGetFaceMask(handle, faceMaskArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return faceMaskArray[0];
    }

    /**
     * Returns the face template.
     * 
     * @return The face template, if present.
     */
    public FaceTemplate getFaceTemplate() throws FaceException {
        // A new owned FaceTemplate is made first so native code can fill it through its handle.
        FaceTemplate faceTemplate = new FaceTemplate();

        int err = nGetFaceTemplate(handle, faceTemplate.getHandle());

        // A missing template is not an error: the caller gets null, and only other failure codes
        // throw.
        if (err == FaceError.OBJECT_DOES_NOT_EXIST.getValue()) {
            faceTemplate.close();
            return null;
        }

        if (err != FaceError.SUCCESS.getValue()) {
            faceTemplate.close();
            throw new FaceException(err);
        }

        return faceTemplate;
    }

    /**
     * Returns the gender male.
     * 
     * @return The gender male, if present.
     */
    public int getGenderMale() throws FaceException {
        int[] genderMaleArray = new int[1];

        int err = nGetGenderMale(handle, genderMaleArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return genderMaleArray[0];
    }

    /**
     * Returns the geometric attributes.
     * 
     * @return The geometric attributes, if present.
     */
    public GeometricAttributes getGeometricAttributes() throws FaceException {
        GeometricAttributes geometricAttributes = new GeometricAttributes();

        int err = nGetGeometricAttributes(handle, geometricAttributes);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return geometricAttributes;
    }

    /**
     * Returns the glasses presence.
     * 
     * @return The glasses presence, if present.
     */
    public int getGlasses() throws FaceException {
        int[] glassesArray = new int[1];

        int err = nGetGlasses(handle, glassesArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return glassesArray[0];
    }

    /**
     * Returns the hat presence.
     * 
     * @return The hat presence, if present.
     */
    public int getHat() throws FaceException {
        int[] hatArray = new int[1];

        int err = nGetHat(handle, hatArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return hatArray[0];
    }

    /**
     * Returns the image data.
     * 
     * @return The image data.
     */
    public Image getImage() throws FaceException {
        // Same pattern as getFaceTemplate: OBJECT_DOES_NOT_EXIST gives null and other failures
        // throw.
        Image image = new Image();

        int err = nGetImage(handle, image.getHandle());

        if (err == FaceError.OBJECT_DOES_NOT_EXIST.getValue()) {
            image.close();
            return null;
        }

        if (err != FaceError.SUCCESS.getValue()) {
            image.close();
            throw new FaceException(err);
        }

        return image;
    }

    /**
     * Returns the image center.
     * 
     * @return The image center, if present.
     */
    public Point getImageCenter() throws FaceException {
        Point imageCenter = new Point();
        int err = nGetImageCenter(handle, imageCenter);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return imageCenter;
    }

    /**
     * Returns the image scale.
     * 
     * @return The image scale, if present.
     */
    public float getImageScale() throws FaceException {
        float[] imageScaleArray = new float[1];

        int err = nGetImageScale(handle, imageScaleArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return imageScaleArray[0];
    }

    /**
     * Returns the image translation.
     * 
     * @return The image translation, if present.
     */
    public Point getImageTranslation() throws FaceException {
        Point imageTranslation = new Point();

        int err = nGetImageTranslation(handle, imageTranslation);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return imageTranslation;
    }

    /**
     * Returns the next instruction to follow.
     * 
     * @return The next instruction to follow.
     */
    public PortraitInstruction getInstruction() throws FaceException {
        int[] instructionArray = new int[1];

        int err = nGetInstruction(handle, instructionArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        // Throws IllegalArgumentException if the native code is not listed in PortraitInstruction.
        return PortraitInstruction.fromValue(instructionArray[0]);
    }

    /**
     * Returns the landmarks.
     * 
     * @return A list of landmarks
     */
    public PointList getLandmarks() throws FaceException {
        // Native code fills the list through its handle, so the list must be created before the
        // call.
        PointList landmarks = new PointList();
        int err = nGetLandmarks(handle, landmarks.getHandle());

        if (err != FaceError.SUCCESS.getValue()) {
            landmarks.close();
            throw new FaceException(err);
        }

        return landmarks;
    }

    /**
     * Returns the left eye opening.
     * 
     * @return The left eye opening, if present.
     */
    public int getLeftEyeOpening() throws FaceException {
        int[] leftEyeOpeningArray = new int[1];

        int err = nGetLeftEyeOpening(handle, leftEyeOpeningArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return leftEyeOpeningArray[0];
    }

    /**
     * Returns the left eye visibility.
     * 
     * @return The left eye visibility, if present.
     */
    public int getLeftEyeVisibility() throws FaceException {
        int[] leftEyeVisibilityArray = new int[1];

        int err = nGetLeftEyeVisibility(handle, leftEyeVisibilityArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return leftEyeVisibilityArray[0];
    }

    /**
     * Returns the look straight score.
     * 
     * @return The look straight score, if present.
     */
    public int getLookStraightScore() throws FaceException {
        int[] lookStraightScoreArray = new int[1];

        int err = nGetLookStraightScore(handle, lookStraightScoreArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return lookStraightScoreArray[0];
    }

    /**
     * Returns the makeup presence.
     * 
     * @return The makeup presence, if present.
     */
    public int getMakeup() throws FaceException {
        int[] makeupArray = new int[1];

        int err = nGetMakeup(handle, makeupArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return makeupArray[0];
    }

    /**
     * Returns the mouth opening.
     * 
     * @return The mouth opening, if present.
     */
    public int getMouthOpening() throws FaceException {
        int[] mouthOpeningArray = new int[1];

        int err = nGetMouthOpening(handle, mouthOpeningArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return mouthOpeningArray[0];
    }

    /**
     * Returns the mouth visibility.
     * 
     * @return The mouth visibility, if present.
     */
    public int getMouthVisibility() throws FaceException {
        int[] mouthVisibilityArray = new int[1];

        int err = nGetMouthVisibility(handle, mouthVisibilityArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return mouthVisibilityArray[0];
    }

    /**
     * Returns the nose visibility.
     * 
     * @return The nose visibility, if present.
     */
    public int getNoseVisibility() throws FaceException {
        int[] noseVisibilityArray = new int[1];

        int err = nGetNoseVisibility(handle, noseVisibilityArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return noseVisibilityArray[0];
    }

    /**
     * Returns the PAD score.
     * 
     * @return The PAD score, if present.
     */
    public int getPadScore() throws FaceException {
        int[] padScoreArray = new int[1];

        int err = nGetPadScore(handle, padScoreArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return padScoreArray[0];
    }

    /**
     * Returns the PAD status.
     * 
     * @return The PAD status, if present.
     */
    public PadStatus getPadStatus() throws FaceException {
        int[] padStatusArray = new int[1];

        int err = nGetPadStatus(handle, padStatusArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return PadStatus.fromValue(padStatusArray[0]);
    }

    /**
     * Returns the photographic attributes.
     * 
     * @return The photographic attributes, if present.
     */
    public PhotographicAttributes getPhotographicAttributes() throws FaceException {
        PhotographicAttributes photographicAttributes = new PhotographicAttributes();

        int err = nGetPhotographicAttributes(handle, photographicAttributes);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return photographicAttributes;
    }

    /**
     * Returns the pose.
     * 
     * @return The pose, if present.
     */
    public FacePose getPose() throws FaceException {
        FacePose pose = new FacePose();

        int err = nGetPose(handle, pose);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return pose;
    }

    /**
     * Returns a list of portrait quality checkpoints.
     * 
     * @return The checkpoint list, if present.
     */
    public PortraitQualityCheckpoints getQualityCheckpoints() throws FaceException {
        PortraitQualityCheckpoints qualityCheckpoints = new PortraitQualityCheckpoints();

        int err = nGetQualityCheckpoints(handle, qualityCheckpoints);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return qualityCheckpoints;
    }

    /**
     * Returns the quality score.
     * 
     * @return The quality score, if present.
     */
    public int getQualityScore() throws FaceException {
        int[] qualityScoreArray = new int[1];

        int err = nGetQualityScore(handle, qualityScoreArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return qualityScoreArray[0];
    }

    /**
     * Returns the right eye opening.
     * 
     * @return The right eye opening, if present.
     */
    public int getRightEyeOpening() throws FaceException {
        int[] rightEyeOpeningArray = new int[1];

        int err = nGetRightEyeOpening(handle, rightEyeOpeningArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return rightEyeOpeningArray[0];
    }

    /**
     * Returns the right eye visibility.
     * 
     * @return The right eye visibility, if present.
     */
    public int getRightEyeVisibility() throws FaceException {
        int[] rightEyeVisibilityArray = new int[1];

        int err = nGetRightEyeVisibility(handle, rightEyeVisibilityArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return rightEyeVisibilityArray[0];
    }

    /**
     * Returns the smile.
     * 
     * @return The smile, if present.
     */
    public int getSmile() throws FaceException {
        int[] smileArray = new int[1];

        int err = nGetSmile(handle, smileArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return smileArray[0];
    }

    /**
     * Returns the status.
     * 
     * @return The status, if present.
     */
    public PortraitStatus getStatus() throws FaceException {
        int[] statusArray = new int[1];

        int err = nGetStatus(handle, statusArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return PortraitStatus.fromValue(statusArray[0]);
    }

    /**
     * Returns the subject position.
     * 
     * @return The subject position, if present.
     */
    public int getSubjectPosition() throws FaceException {
        int[] subjectPositionArray = new int[1];

        int err = nGetSubjectPosition(handle, subjectPositionArray);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return subjectPositionArray[0];
    }

    /**
     * Returns the underlying TrackedFace data.
     * 
     * @return A new TrackedFace object holding the tracked face data, or null if
     *         there is none.
     */
    public TrackedFace getTrackedFace() throws FaceException {
        // Returns null when the portrait holds no tracked face, the same as getImage and
        // getFaceTemplate.
        TrackedFace trackedFace = new TrackedFace();

        int err = nGetTrackedFace(handle, trackedFace.getHandle());

        if (err == FaceError.OBJECT_DOES_NOT_EXIST.getValue()) {
            trackedFace.close();
            return null;
        }

        if (err != FaceError.SUCCESS.getValue()) {
            trackedFace.close();
            throw new FaceException(err);
        }

        return trackedFace;
    }

    /**
     * Clears the portrait.
     */
    public void clear() throws FaceException {
        int err = nClear(handle);

        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Creates a portrait from a buffer.
     * 
     * @return A new portrait.
     */
    public static Portrait fromBuffer(byte[] data) throws FaceException {
        // The portrait is created before parsing; if nFromBuffer fails the new object is closed
        // and it throws.
        Portrait portrait = new Portrait();

        int err = nFromBuffer(portrait.getHandle(), data);

        if (err != FaceError.SUCCESS.getValue()) {
            portrait.close();
            throw new FaceException(err);
        }

        return portrait;
    }

    /**
     * Exports the portrait to a buffer.
     * 
     * @return The portrait data.
     */
    public byte[] toBuffer() throws FaceException {
        // Two-pass export: the first call passes a null buffer so native code reports the needed
        // size in dataSizeArray.
        byte[] data = null;
        int[] dataSizeArray = new int[1];
        // Starts at -1 so the size slot holds no valid length until native code writes one.
        dataSizeArray[0] = -1;

        int err = nToBuffer(handle, data, dataSizeArray);

        // Only INSUFFICIENT_BUFFER leads to a second call, with an array sized from the first
        // reply; any other code goes straight to the error check.
        if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            data = new byte[dataSizeArray[0]];
            err = nToBuffer(handle, data, dataSizeArray);
        }

        // If the first call already succeeds, data is still null and null is returned.
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return data;
    }

    static native int nInitialize(long[] handleRef);

    static native int nDispose(long[] handleRef);

    static native int nCopyTo(long handle, long targetHandle);

    static native int nGetAge(long handle, int[] age);

    static native int nGetBackgroundUniformity(long handle, BackgroundUniformity backgroundUniformity);

    static native int nGetExpression(long handle, int[] expression);

    static native int nGetEyeGaze(long handle, EyeGaze eyeGaze);

    static native int nGetFaceId(long handle, int[] faceId);

    static native int nGetFaceMask(long handle, int[] faceMask);

    static native int nGetFaceTemplate(long handle, long faceTemplateHandle);

    static native int nGetGenderMale(long handle, int[] genderMale);

    static native int nGetGeometricAttributes(long handle, GeometricAttributes geometricAttributes);

    static native int nGetGlasses(long handle, int[] glasses);

    static native int nGetHat(long handle, int[] hat);

    static native int nGetImage(long handle, long imageHandle);

    static native int nGetImageCenter(long handle, Point imageCenter);

    static native int nGetImageScale(long handle, float[] imageScale);

    static native int nGetImageTranslation(long handle, Point imageTranslation);

    static native int nGetInstruction(long handle, int[] instruction);

    static native int nGetLandmarks(long handle, long landmarksHandle);

    static native int nGetLeftEyeOpening(long handle, int[] leftEyeOpening);

    static native int nGetLeftEyeVisibility(long handle, int[] leftEyeVisibility);

    static native int nGetLookStraightScore(long handle, int[] lookStraightScore);

    static native int nGetMakeup(long handle, int[] makeup);

    static native int nGetMouthOpening(long handle, int[] mouthOpening);

    static native int nGetMouthVisibility(long handle, int[] mouthVisibility);

    static native int nGetNoseVisibility(long handle, int[] noseVisibility);

    static native int nGetPadScore(long handle, int[] padScore);

    static native int nGetPadStatus(long handle, int[] padStatus);

    static native int nGetPhotographicAttributes(long handle, PhotographicAttributes photographicAttributes);

    static native int nGetPose(long handle, FacePose pose);

    static native int nGetQualityCheckpoints(long handle, PortraitQualityCheckpoints qualityCheckpoints);

    static native int nGetQualityScore(long handle, int[] qualityScore);

    static native int nGetRightEyeOpening(long handle, int[] rightEyeOpening);

    static native int nGetRightEyeVisibility(long handle, int[] rightEyeVisibility);

    static native int nGetSmile(long handle, int[] smile);

    static native int nGetStatus(long handle, int[] status);

    static native int nGetSubjectPosition(long handle, int[] subjectPosition);

    static native int nGetTrackedFace(long handle, long trackedFaceHandle);

    static native int nClear(long handle);

    static native int nFromBuffer(long handle, byte[] data);

    static native int nToBuffer(long handle, byte[] data, int[] dataSize);
}
