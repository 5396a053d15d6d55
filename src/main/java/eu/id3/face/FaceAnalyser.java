package eu.id3.face;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class used to analyze the content of a face image.
 */
public class FaceAnalyser implements AutoCloseable, Serializable {

    static {
        // Runs once per class load, so the native library is bound before any native method of
        // this class can be called.
        FaceNative.loadLibraries();
    }

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The internal face analyser handle.
     */
    private transient long handle;

    /**
     * Indicates if the analyser can be disposed.
     */
    private transient boolean disposable;

    /**
     * Initializes a new instance of the {@link FaceAnalyser} class.
     *
     * @throws FaceException any error that occurred during the initialization.
     */
    public FaceAnalyser() throws FaceException {
        // Marked disposable before the native call, so an instance that owns its handle is
        // released by close or finalize.
        this.disposable = true;
        // One-element array used as an out parameter: the native side writes the new handle into
        // slot zero.
        long[] pHandle = {0};
        int err = nInitialize(pHandle);
        // Any non-zero code aborts construction, and the handle field keeps its default of zero.
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        this.handle = pHandle[0];
    }

    /**
     * Wraps an existing face analyser handle, which is not disposed by this instance.
     * @param handle face analyzer handle
     * @throws FaceException any error that occurred during the initialization.
     */
    public FaceAnalyser(long handle) throws FaceException {
        // The caller keeps ownership of the handle; close never releases it, so the caller must
        // keep it alive while this wrapper is used.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Dispose this analyser.
     */
    @Override
    public void close() {
        // Only handles created by this instance are released; wrapped handles are left to their
        // owner.
        if (this.disposable) {
            // The handle is passed by array so the native side can write back the value it leaves
            // after disposal.
            long[] pHandle = {0};
            pHandle[0] = this.handle;
            nDispose(pHandle);
            // Stores whatever value nDispose wrote back, so a later close or finalize passes that
            // value instead of the old handle.
            this.handle = pHandle[0];
        }
    }

    /**
     * Dispose this analyser.
     */
    @Override
    protected void finalize() {
        // Runs close again when the object is collected, so a second close must be tolerated by
        // nDispose on the stored handle.
        this.close();
    }

    /**
     * Returns the face analyzer handle
     * @return the handle
     */
    public long getHandle() {
        // Raw native handle; it stays valid only while this analyser is open.
        return this.handle;
    }

    /**
     * Returns the face analyzer expression sensibility.
     *
     * @return face analyser expression sensibility.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public int getExpressionSensibility()
        throws FaceException {
        // Single-slot out parameter filled by the native getter.
        int[] expressionSensibilityArray = new int[1];

        // The result is read only after a SUCCESS code; on failure an exception is thrown and the
        // slot is ignored.
        int err = nGetExpressionSensibility(this.handle, expressionSensibilityArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
        return expressionSensibilityArray[0];
    }

    /**
     * Sets the face analyzer expression sensibility.
     *
     * @param expressionSensibility The expression sensibility of the face analyser.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public void setExpressionSensibility(int expressionSensibility)
        throws FaceException {
        // The value is passed as given; range checks, if any, happen on the native side and
        // surface as a FaceException.
        int err = nSetExpressionSensibility(this.handle, expressionSensibility);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Returns the face analyzer over exposure sensibility.
     *
     * @return The over exposure sensibility.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public int getOverExposureSensibility()
        throws FaceException {
        // Single-slot out parameter filled by the native getter.
        int[] overExposureSensibilityArray = new int[1];

        int err = nGetOverExposureSensibility(this.handle, overExposureSensibilityArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
        return overExposureSensibilityArray[0];
    }

    /**
     * Sets the face analyzer over exposure sensibility.
     *
     * @param overExposureSensibility The over exposure sensibility.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public void setOverExposureSensibility(int overExposureSensibility)
        throws FaceException {
        int err = nSetOverExposureSensibility(this.handle, overExposureSensibility);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Returns the number of threads used by the face analyser.
     * 
     * @return The number of threads.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public int getThreadCount()
        throws FaceException {
        // Single-slot out parameter filled by the native getter.
        int[] threadCountArray = new int[1];

        int err = nGetThreadCount(this.handle, threadCountArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
        return threadCountArray[0];
    }

    /**
     * Sets the number of threads used by the face analyser.
     * 
     * @param threadCount The number of threads.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public void setThreadCount(int threadCount)
        throws FaceException {
        // The count is passed unchecked, so zero or negative values are accepted or rejected only
        // by the native call.
        int err = nSetThreadCount(this.handle, threadCount);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Returns the face analyzer under exposure sensibility.
     *
     * @return The under exposure sensibility.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public int getUnderExposureSensibility()
        throws FaceException {
        // Single-slot out parameter filled by the native getter.
        int[] underExposureSensibilityArray = new int[1];

        int err = nGetUnderExposureSensibility(this.handle, underExposureSensibilityArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
        return underExposureSensibilityArray[0];
    }

    /**
     * Sets the face analyzer under exposure sensibility.
     *
     * @param underExposureSensibility The under exposure sensibility.
     * @throws FaceException Any error that occurs while accessing the property.
     */
    public void setUnderExposureSensibility(int underExposureSensibility)
        throws FaceException {
        int err = nSetUnderExposureSensibility(this.handle, underExposureSensibility);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Applies the alpha mask to the specified image.
     *
     * @param image The image to treat.
     * @param mask The mask to apply on the image.
     * @return The segmented face image.
     * @throws FaceException Any error that occurs while treating the image.
     */
    public Image applyAlphaMask(Image image, Image mask)
            throws FaceException {
        // The output image is created first so the native call can write into its handle; on
        // failure it is closed here.
        Image segmentedFace = new Image();

        int err = nApplyAlphaMask(this.handle, image.getHandle(), mask.getHandle(),
                segmentedFace.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            segmentedFace.close();
            throw new FaceException(err);
        }

        return segmentedFace;
    }

    /**
     * Applies the mask to the specified image.
     *
     * @param image The image to treat.
     * @param mask The mask to apply on the image.
     * @param red The red component.
     * @param green The green component.
     * @param blue The blue component.
     * @return The segmented face image.
     * @throws FaceException Any error that occurs while treating the image.
     */
    public Image applyMask(Image image, Image mask, int red, int green, int blue)
            throws FaceException {
        // The output image is created first so the native call can write into its handle.
        Image segmentedFace = new Image();

        // The colour components are passed as given, with no range check in this method.
        int err = nApplyMask(this.handle, image.getHandle(), mask.getHandle(),
                             red, green, blue,
                             segmentedFace.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            segmentedFace.close();
            throw new FaceException(err);
        }

        return segmentedFace;
    }

    /**
     * Returns whether the input image is a color image.
     *
     * @param image The input image.
     * @return A value indicating whether the input image is a color image.
     * @throws FaceException Any error that occurs while checking the image.
     */
    public boolean checkColorizedImage(Image image)
            throws FaceException {
        // Single-slot out parameter receiving the colour test result.
        boolean[] isColorizedArray = new boolean[1];

        int err = nCheckColorizedImage(this.handle, image.getHandle(),
                                       isColorizedArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return isColorizedArray[0];
    }

    /**
     * Computes the age represented by the face of the detected individual.
     * @param image The image that contains the face to analyze.
     * @param face The face region.
     * @return The age represented by the face of the detected individual.
     * @throws FaceException Any error that occurs while computing the age.
     */
    public int computeAge(Image image, DetectedFace face)
        throws FaceException {
        // Single-slot out parameter receiving the estimated age.
        int[] ageArray = new int[1];

        int err = nComputeAge(this.handle, image.getHandle(), face.getHandle(),
                              ageArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return ageArray[0];
    }

    /**
     * Computes the attributes of detected individual.
     * @param image The image that contains the face to analyze.
     * @param face The face region.
     * @return The attributes of detected individual.
     * @throws FaceException Any error that occurs while computing the facial attributes.
     */
    public FaceAttributes computeAttributes(Image image, DetectedFace face)
            throws FaceException {
        // The native call fills the public fields of this object directly.
        FaceAttributes attributes = new FaceAttributes();

        int err = nComputeAttributes(this.handle, image.getHandle(),
                                     face.getHandle(), attributes);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return attributes;
    }

    /**
     * Estimates the background uniformity.
     * @param image The image that contains the face to analyze.
     * @param face The face region.
     * @return The estimated background uniformity.
     * @throws FaceException Any error that occurs while estimating the background uniformity.
     */
    public BackgroundUniformity computeBackgroundUniformity(Image image, DetectedFace face)
            throws FaceException {
        // The native call fills this result object directly.
        BackgroundUniformity backgroundUniformity = new BackgroundUniformity();

        int err = nComputeBackgroundUniformity(this.handle, image.getHandle(), face.getHandle(),
                                               backgroundUniformity);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return backgroundUniformity;
    }

    /**
     * Computes the expression of the detected individual.
     * @param image The image that contains the face to analyze.
     * @param face The face region.
     * @return The expression of the detected individual.
     * @throws FaceException Any error that occurs while computing the expression.
     */
    public FaceExpression computeExpression(Image image, DetectedFace face)
        throws FaceException {
        int[] expressionArray = new int[1];

        int err = nComputeExpression(this.handle, image.getHandle(), face.getHandle(),
                                     expressionArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        // fromValue throws IllegalArgumentException if the native code returns a value that no
        // FaceExpression constant has.
        return FaceExpression.fromValue(expressionArray[0]);
    }

    /**
     * Computes the left and right eye gaze estimations.
     * @param image     The image that contains the face to analyze.
     * @param face      The face region.
     * @param landmarks The facial landmarks.
     * @return The left and right eyes gaze estimations.
     * @throws FaceException Any error that occurs during the computation.
     */
    public EyeGaze computeEyeGaze(Image image, DetectedFace face, PointList landmarks)
            throws FaceException {
        // The native call fills this result object directly.
        EyeGaze eyeGaze = new EyeGaze();

        int err = nComputeEyeGaze(this.handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), eyeGaze);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return eyeGaze;
    }

    /**
     * Computes whether the eyes are open.
     * @param image           The image that contains the face to analyze.
     * @param face            The face region.
     * @param landmarks       The facial landmarks.
     * @return The eye openness scores.
     * @throws FaceException Any error that occurs during the computation.
     */
    public int[] computeEyeOpenness(Image image, DetectedFace face, PointList landmarks)
            throws FaceException {
        // Starts with room for two scores; the size slot tells the native side the buffer capacity
        // and receives the count it actually wrote.
        int[] eyeOpennessScores = new int[2];
        int[] eyeOpennessScoresSizeArray = new int[1];
        eyeOpennessScoresSizeArray[0] = 2;

        int err = nComputeEyeOpenness(this.handle, image.getHandle(), face.getHandle(), landmarks.getHandle(),
                eyeOpennessScores, eyeOpennessScoresSizeArray);
        // On success the array is trimmed to the reported count, for example a reported size of 1
        // returns a one-element array.
        if (err == FaceError.SUCCESS.getValue()) {
            // No error, crop the scores
            return Arrays.copyOf(eyeOpennessScores, eyeOpennessScoresSizeArray[0]);
        } else if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            // The size of the array need to be corrected recall compute scores
            eyeOpennessScores = new int[eyeOpennessScoresSizeArray[0]];
            // Second attempt with a buffer of the size the native side asked for; on success this
            // array is returned without trimming.
            err = nComputeEyeOpenness(this.handle, image.getHandle(), face.getHandle(), landmarks.getHandle(),
                    eyeOpennessScores, eyeOpennessScoresSizeArray);
        }

        // Reached when the first call failed, or after the retry; any remaining error, including a
        // second INSUFFICIENT_BUFFER, is thrown.
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return eyeOpennessScores;
    }

    /**
     * Computes the redness of the eyes.
     * @param image           The image that contains the face to analyze.
     * @param face            The face region.
     * @param landmarks       The facial landmarks.
     * @return The eye redness scores.
     * @throws FaceException Any error that occurs during the computation.
     */
    public int[] computeEyeRedness(Image image, DetectedFace face, PointList landmarks)
            throws FaceException {
        // Starts with room for two scores; the size slot carries the capacity in and the written
        // count out.
        int[] eyeRednessScores = new int[2];
        int[] eyeRednessScoresSizeArray = new int[1];
        eyeRednessScoresSizeArray[0] = 2;

        int err = nComputeEyeRedness(this.handle, image.getHandle(), face.getHandle(), landmarks.getHandle(),
                eyeRednessScores, eyeRednessScoresSizeArray);

        // On success the array is trimmed to the reported count.
        if (err == FaceError.SUCCESS.getValue()) {
            // No error, crop the scores
            return Arrays.copyOf(eyeRednessScores, eyeRednessScoresSizeArray[0]);
        } else if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            // The size of the array need to be corrected recall compute scores
            eyeRednessScores = new int[eyeRednessScoresSizeArray[0]];
            // Second attempt with the buffer size reported by the first call; on success it is
            // returned as is.
            err = nComputeEyeRedness(this.handle, image.getHandle(), face.getHandle(), landmarks.getHandle(),
                    eyeRednessScores, eyeRednessScoresSizeArray);
        }

        // Any error from the first call other than INSUFFICIENT_BUFFER, or from the retry, is
        // thrown here.
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return eyeRednessScores;
    }

    /**
     * Computes the geometric attributes of the detected individual.
     * @param image     The image that contains the face to analyze.
     * @param face      The face region.
     * @param landmarks Facial landmarks.
     * @return The geometric attributes of the detected individual.
     * @throws FaceException Any error that occurs while computing the facial attributes.
     */
    public GeometricAttributes computeGeometricAttributes(Image image, DetectedFace face, PointList landmarks)
            throws FaceException {
        // The native call fills this result object directly.
        GeometricAttributes geometricAttributes = new GeometricAttributes();

        int err = nComputeGeometricAttributes(this.handle, image.getHandle(),
                                              face.getHandle(), landmarks.getHandle(), geometricAttributes);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return geometricAttributes;
    }

    /**
     * Computes the eye glasses attributes of the detected individual.
     * @param image     The image that contains the face to analyze.
     * @param face      The face region.
     * @param landmarks Facial landmarks.
     * @return The glasses attributes of the detected individual.
     * @throws FaceException Any error that occurs while computing the glasses attributes.
     */
    public GlassesAttributes computeGlassesAttributes(Image image, DetectedFace face, PointList landmarks)
            throws FaceException {
        // The native call fills this result object directly.
        GlassesAttributes glassesAttributes = new GlassesAttributes();

        int err = nComputeGlassesAttributes(this.handle, image.getHandle(),
                                            face.getHandle(), landmarks.getHandle(), glassesAttributes);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return glassesAttributes;
    }

    /**
     * Computes the landmarks of the specified face in the image.
     *
     * @param image The image containing the face.
     * @param face The region of the face to treat.
     * @return The landmarks of the face in the specified region.
     * @throws FaceException Any error that occurs while computing the landmarks.
     */
    public PointList computeLandmarks(Image image, DetectedFace face)
        throws FaceException {
        // The list is created first so the native call can fill it through its handle.
        PointList landmarks = new PointList();

        int err = nComputeLandmarks(this.handle, image.getHandle(), face.getHandle(),
                                    landmarks.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            landmarks.close();
            throw new FaceException(err);
        }

        return landmarks;
    }

    /**
     * Computes the noise score of the image.
     *
     * @param image The image containing the face.
     * @return The noise score.
     * @throws FaceException Any error that occurs during the computation.
     */
    public int computeNoise(Image image)
            throws FaceException {
        // Single-slot out parameter receiving the noise score.
        int[] noiseScoreArray = new int[1];

        int err = nComputeNoise(this.handle, image.getHandle(), noiseScoreArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return noiseScoreArray[0];
    }

    /**
     * Analyzes the photographic attributes of the image.
     * @param image     The image that contains the face to analyze.
     * @param face      The face region.
     * @param landmarks Facial landmarks.
     * @return The photographic attributes of the image.
     * @throws FaceException Any error that occurs while analyzing the photographic attributes.
     */
    public PhotographicAttributes computePhotographicAttributes(Image image, DetectedFace face, PointList landmarks)
            throws FaceException {
        // The native call fills this result object directly.
        PhotographicAttributes photographicAttributes = new PhotographicAttributes();

        int err = nComputePhotographicAttributes(this.handle, image.getHandle(),
                                                 face.getHandle(), landmarks.getHandle(), photographicAttributes);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return photographicAttributes;
    }

    /**
     * Computes the 3D pose direction and position of the head.
     *
     * @param detectedFace The detected face.
     * @return The 3D pose direction and position of the head.
     * @throws FaceException Any error that occurs while computing the face pose.
     */
    public FacePose computePose(DetectedFace detectedFace)
            throws FaceException {
        // This overload takes no image; the pose is computed from the detected face alone.
        FacePose pose = new FacePose();

        int err = nComputePose(this.handle, detectedFace.getHandle(), pose);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return pose;
    }

    /**
     * Computes the 3D pose direction and position of the head using the face landmarks.
     *
     * @param detectedFace The detected face region.
     * @param landmarks The face landmarks.
     * @return The head pose.
     * @throws FaceException Any error that occurs while computing the face pose.
     */
    public FacePose computePoseWithLandmarks(DetectedFace detectedFace, PointList landmarks)
            throws FaceException {
        FacePose pose = new FacePose();

        // Same as computePose, but the native call also receives the landmark list.
        int err = nComputePoseWithLandmarks(this.handle, detectedFace.getHandle(), landmarks.getHandle(), pose);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return pose;
    }

    /**
     * Detects whether the face is covered by a mask.
     *
     * @param image        The image that contains the face to analyze.
     * @param detectedFace The detected face.
     * @return The face mask score.
     * @throws FaceException Any error that occurs during the computation.
     */
    public int detectFaceMask(Image image, DetectedFace detectedFace)
            throws FaceException {
        // Single-slot out parameter receiving the mask score.
        int[] scoreArray = new int[1];

        int err = nDetectFaceMask(this.handle, image.getHandle(), detectedFace.getHandle(), scoreArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return scoreArray[0];
    }

    /**
     * Detects the occlusions of the face.
     *
     * @param image        The image that contains the face to analyze.
     * @param detectedFace The detected face.
     * @return The occlusion scores.
     * @throws FaceException Any error that occurs during the computation.
     */
    public FaceOcclusionScores detectOcclusions(Image image, DetectedFace detectedFace)
            throws FaceException {
        // The native call fills this result object directly.
        FaceOcclusionScores scores = new FaceOcclusionScores();

        int err = nDetectOcclusions(this.handle, image.getHandle(), detectedFace.getHandle(), scores);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        return scores;
    }

    /**
     * Removes image compression artifacts.
     *
     * @param image The input image.
     * @return The output image without compression artifacts.
     * @throws FaceException Any error that occurs while removing artifacts.
     */
    public Image removeCompressionArtifacts(Image image)
            throws FaceException {
        // The output image is created first so the native call can write into its handle.
        Image enhancedImage = new Image();

        int err = nRemoveCompressionArtifacts(this.handle, image.getHandle(), enhancedImage.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            enhancedImage.close();
            throw new FaceException(err);
        }

        return enhancedImage;
    }

    /**
     * Segments the background of the input image.
     *
     * @param image The input image.
     * @return The output segmentation mask image.
     * @throws FaceException Any error that occurs while analyzing the image.
     */
    public Image segmentBackground(Image image)
        throws FaceException {
        // The output mask image is created first so the native call can write into its handle.
        Image segmentationMask = new Image();

        int err = nSegmentBackground(this.handle, image.getHandle(), segmentationMask.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            segmentationMask.close();
            throw new FaceException(err);
        }

        return segmentationMask;
    }

    /**
     * Segments the face of the input image.
     *
     * @param image The input image.
     * @return The resulting face segmentation map.
     * @throws FaceException Any error that occurs while analyzing the image.
     */
    public Image segmentFace(Image image)
        throws FaceException {
        // The output map image is created first so the native call can write into its handle.
        Image segmentationMap = new Image();

        int err = nSegmentFace(this.handle, image.getHandle(), segmentationMap.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            segmentationMap.close();
            throw new FaceException(err);
        }

        return segmentationMap;
    }

    /**
     * Every native method returns a status code, and zero is checked as success by the
     * constructor.
     */
    static native int nInitialize(long[] pHandle);

    static native int nDispose(long[] pHandle);

    static native int nGetExpressionSensibility(long analyser, int[] expressionSensibilityArray);

    static native int nSetExpressionSensibility(long analyser, int expressionSensibility);

    static native int nGetOverExposureSensibility(long analyser, int[] overExposureSensibilityArray);

    static native int nSetOverExposureSensibility(long analyser, int overExposureSensibility);

    static native int nGetThreadCount(long analyser, int[] threadCountArray);

    static native int nSetThreadCount(long analyser, int threadCount);

    static native int nGetUnderExposureSensibility(long analyser, int[] underExposureSensibilityArray);

    static native int nSetUnderExposureSensibility(long analyser, int underExposureSensibility);

    static native int nApplyAlphaMask(long analyser, long image, long mask, long segmentedFace);

    static native int nApplyMask(long analyser, long image, long mask, int red, int green, int blue, long segmentedFace);

    static native int nCheckColorizedImage(long analyser, long image, boolean[] isColorizedArray);

    static native int nComputeAge(long analyser, long image, long detectedFace, int[] ageArray);

    static native int nComputeAttributes(long analyser, long image, long detectedFace, FaceAttributes attributes);

    static native int nComputeBackgroundUniformity(long analyser, long image, long detectedFace,
                                                   BackgroundUniformity backgroundUniformity);

    static native int nComputeExpression(long analyser, long image, long detectedFace, int[] expressionArray);

    static native int nComputeEyeGaze(long analyser, long image, long detectedFace, long landmarks, EyeGaze eyeGaze);

    static native int nComputeEyeOpenness(long analyser, long image, long detectedFace, long landmarks,
            int[] eyeOpennessScores, int[] eyeOpennessScoresSizeArray);

    static native int nComputeEyeRedness(long analyser, long image, long detectedFace, long landmarks,
                                         int[] eyeRednessScores, int[] eyeRednessScoresSizeArray);

    static native int nComputeGeometricAttributes(long analyser, long image, long detectedFace, long landmarks,
                                                  GeometricAttributes geometricAttributes);

    static native int nComputeGlassesAttributes(long analyser, long image, long detectedFace, long landmarks,
                                                GlassesAttributes glassesAttributes);

    static native int nComputeLandmarks(long analyser, long image, long detectedFace, long landmarks);

    static native int nComputeNoise(long analyser, long image, int[] noiseScoreArray);

    static native int nComputePhotographicAttributes(long analyser, long image, long detectedFace, long landmarks,
                                                     PhotographicAttributes photographicAttributes);

    static native int nComputePose(long analyser, long detectedFace, FacePose pose);

    static native int nComputePoseWithLandmarks(long analyser, long detectedFace, long landmarks, FacePose pose);

    static native int nDetectFaceMask(long analyser, long image, long detectedFace, int[] scoreArray);

    static native int nDetectOcclusions(long analyser, long image, long detectedFace, FaceOcclusionScores scores);

    static native int nRemoveCompressionArtifacts(long analyser, long image, long enhancedImage);

    static native int nSegmentBackground(long analyser, long image, long segmentationMask);

    static native int nSegmentFace(long analyser, long image, long segmentationMap);
}
