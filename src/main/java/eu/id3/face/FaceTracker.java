package eu.id3.face;

import java.io.Serializable;

/**
 * This class represents a tracker Java wrapper. It detects faces in images and tracks them across successive images.
 */
public class FaceTracker implements AutoCloseable, Serializable {

    /**
     * Native library loading.
     */
    static {
        // Loads the native libraries once, before any native method of this class is called.
        FaceNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    /**
     * Zero until nInitialize succeeds; every native call receives this value as is.
     */
    private transient long handle;
    /**
     * Only the no-argument constructor leaves this true, so only trackers created here are
     * disposed by close.
     */
    private transient boolean disposable = true;

    /**
     * Constructor.
     *
     * @throws FaceException if an error occurred.
     */
    public FaceTracker() throws FaceException {
        long[] pHandle = {0};

        int err = nInitialize(pHandle);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        // Stored only after a zero status, so a failed initialization leaves nothing to dispose.
        handle = pHandle[0];
    }

    /**
     * Constructor.
     *
     * @param handle The handle of the instance to be created.
     * @throws FaceException if an error occurred.
     */
    public FaceTracker(long handle) throws FaceException {
        this.handle = handle;
        // The handle is borrowed; close and finalize will not dispose it.
        this.disposable = false;
    }

    @Override
    public void close() {
        if (disposable) {
            long[] pHandle = {0};
            pHandle[0] = handle;

            // The native side writes the resulting handle back through the array, and the field
            // takes that value.
            nDispose(pHandle);

            handle = pHandle[0];
        }
    }

    @Override
    protected void finalize() {
        // Disposes an owned tracker from the garbage collector when close was not called.
        close();
    }

    /**
     * Returns the native handle.
     *
     * @return The handle.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Gets the threshold under which any detection is considered as a false alarm.
     *
     * @return The confidence threshold.
     * @throws FaceException if an error occurred.
     */
    public int getConfidenceThreshold() throws FaceException {
        int[] confidenceThresholdArray = new int[1];

        // Getters pass a one-slot array for the native side to fill, and the value is read only
        // after a success status.
        int err = nGetConfidenceThreshold(handle, confidenceThresholdArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        return confidenceThresholdArray[0];
    }

    /**
     * Sets the threshold under which any detection is considered as a false alarm.
     *
     * @param confidenceThreshold The confidence threshold.
     * @throws FaceException if an error occurred.
     */
    public void setConfidenceThreshold(int confidenceThreshold) throws FaceException {
        int err = nSetConfidenceThreshold(handle, confidenceThreshold);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Gets the detection model.
     *
     * @return The face model used for detection.
     * @throws FaceException if an error occurred.
     */
    public FaceModel getDetectionModel() throws FaceException {
        int[] detectionModelArray = new int[1];

        int err = nGetDetectionModel(handle, detectionModelArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        // The native integer is mapped back to the enum through FaceModel.fromValue.
        return FaceModel.fromValue(detectionModelArray[0]);
    }

    /**
     * Sets the detection model.
     *
     * @param detectionModel The face model used for detection.
     * @throws FaceException if an error occurred.
     */
    public void setDetectionModel(FaceModel detectionModel) throws FaceException {
        // The enum is passed to the native side as its integer value; a null model throws before
        // any native call.
        int err = nSetDetectionModel(handle, detectionModel.getValue());
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Gets the feature extraction model.
     *
     * @return The face model used for features extraction.
     * @throws FaceException if an error occurred.
     */
    public FaceModel getEncodingModel() throws FaceException {
        int[] encodingModelArray = new int[1];

        int err = nGetEncodingModel(handle, encodingModelArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        return FaceModel.fromValue(encodingModelArray[0]);
    }

    /**
     * Sets the feature extraction model.
     *
     * @param encodingModel The face model used for features extraction.
     * @throws FaceException if an error occurred.
     */
    public void setEncodingModel(FaceModel encodingModel) throws FaceException {
        int err = nSetEncodingModel(handle, encodingModel.getValue());
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Gets the threshold used to compare two templates.
     *
     * @return The match threshold.
     * @throws FaceException if an error occurred.
     */
    public int getMatchThreshold() throws FaceException {
        int[] matchThresholdArray = new int[1];

        int err = nGetMatchThreshold(handle, matchThresholdArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        return matchThresholdArray[0];
    }

    /**
     * Sets the threshold used to compare two templates.
     *
     * @param matchThreshold The match threshold.
     * @throws FaceException if an error occurred.
     */
    public void setMatchThreshold(int matchThreshold) throws FaceException {
        int err = nSetMatchThreshold(handle, matchThreshold);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Gets the duration to retain a tracked face in memory before it expires.
     *
     * @return The duration to retain a tracked face in memory before it expires.
     * @throws FaceException if an error occurred.
     */
    public int getMaximumTrackedFaceAge() throws FaceException {
        int[] maximumTrackedFaceAgeArray = new int[1];

        int err = nGetMaximumTrackedFaceAge(handle, maximumTrackedFaceAgeArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        return maximumTrackedFaceAgeArray[0];
    }

    /**
     * Sets the duration to retain a tracked face in memory before it expires.
     *
     * @param maximumTrackedFaceAge The duration to retain a tracked face in memory before it expires.
     * @throws FaceException if an error occurred.
     */
    public void setMaximumTrackedFaceAge(int maximumTrackedFaceAge) throws FaceException {
        int err = nSetMaximumTrackedFaceAge(handle, maximumTrackedFaceAge);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Gets the minimum duration of a tracked face before it is confirmed.
     *
     * @return The minimum duration of a tracked face before it is confirmed.
     * @throws FaceException if an error occurred.
     */
    public int getMinimumTrackedFaceAge() throws FaceException {
        int[] minimumTrackedFaceAgeArray = new int[1];

        int err = nGetMinimumTrackedFaceAge(handle, minimumTrackedFaceAgeArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        return minimumTrackedFaceAgeArray[0];
    }

    /**
     * Sets the minimum duration of a tracked face before it is confirmed.
     *
     * @param minimumTrackedFaceAge The minimum duration of a tracked face before it is confirmed.
     * @throws FaceException if an error occurred.
     */
    public void setMinimumTrackedFaceAge(int minimumTrackedFaceAge) throws FaceException {
        int err = nSetMinimumTrackedFaceAge(handle, minimumTrackedFaceAge);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Gets the Intersection over Union (IoU) threshold used by non-maximum suppression.
     *
     * @return The Intersection over Union (IoU) threshold.
     * @throws FaceException if an error occurred.
     */
    public int getNmsIouThreshold() throws FaceException {
        int[] nmsIouThresholdArray = new int[1];

        int err = nGetNmsIouThreshold(handle, nmsIouThresholdArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        return nmsIouThresholdArray[0];
    }

    /**
     * Sets the Intersection over Union (IoU) threshold used by non-maximum suppression.
     *
     * @param nmsIouThreshold The Intersection over Union (IoU) threshold.
     * @throws FaceException if an error occurred.
     */
    public void setNmsIouThreshold(int nmsIouThreshold) throws FaceException {
        int err = nSetNmsIouThreshold(handle, nmsIouThreshold);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Gets the number of threads.
     *
     * @return The number of threads.
     * @throws FaceException if an error occurred.
     */
    public int getThreadCount() throws FaceException {
        int[] threadCountArray = new int[1];

        int err = nGetThreadCount(handle, threadCountArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        return threadCountArray[0];
    }

    /**
     * Sets the number of threads.
     *
     * @param threadCount The number of threads.
     * @throws FaceException if an error occurred.
     */
    public void setThreadCount(int threadCount) throws FaceException {
        int err = nSetThreadCount(handle, threadCount);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Detect faces in the input image.
     *
     * @param image           The input image of the face(s).
     * @param trackedFaceList The list of tracked faces.
     * @throws FaceException if an error occurred.
     */
    public void detectFaces(Image image, TrackedFaceList trackedFaceList) throws FaceException {
        // The results are written into the native list behind trackedFaceList, so the caller
        // supplies and owns that list.
        int err = nDetectFaces(handle, image.getHandle(), trackedFaceList.getHandle());
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Detect faces in the input image and track those detected in previous images.
     *
     * @param image           The input image of the face(s).
     * @param trackedFaceList The updated list of tracked faces.
     * @throws FaceException if an error occurred.
     */
    public void trackFaces(Image image, TrackedFaceList trackedFaceList) throws FaceException {
        // The list passed in carries the state from earlier frames and is updated in place, so the
        // same list should be reused across successive images.
        int err = nTrackFaces(handle, image.getHandle(), trackedFaceList.getHandle());
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Warms up the tracker for the given image size.
     *
     * @param imageWidth  The image width.
     * @param imageHeight The image height.
     * @throws FaceException if an error occurred.
     */
    public void warmUp(int imageWidth, int imageHeight) throws FaceException {
        // Any nonzero status is raised as a FaceException carrying that code.
        int err = nWarmUp(handle, imageWidth, imageHeight);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    // Natives
    native static int nInitialize(long[] handleOut);

    native static int nDispose(long[] handleOut);

    native static int nGetConfidenceThreshold(long handle, int[] valueOut);

    native static int nSetConfidenceThreshold(long handle, int confidenceThreshold);

    native static int nGetDetectionModel(long handle, int[] valueOut);

    native static int nSetDetectionModel(long handle, int detectionModel);

    native static int nGetEncodingModel(long handle, int[] valueOut);

    native static int nSetEncodingModel(long handle, int encodingModel);

    native static int nGetMatchThreshold(long handle, int[] valueOut);

    native static int nSetMatchThreshold(long handle, int matchThreshold);

    native static int nGetMaximumTrackedFaceAge(long handle, int[] valueOut);

    native static int nSetMaximumTrackedFaceAge(long handle, int maximumTrackedFaceAge);

    native static int nGetMinimumTrackedFaceAge(long handle, int[] valueOut);

    native static int nSetMinimumTrackedFaceAge(long handle, int minimumTrackedFaceAge);

    native static int nGetNmsIouThreshold(long handle, int[] valueOut);

    native static int nSetNmsIouThreshold(long handle, int nmsIouThreshold);

    native static int nGetThreadCount(long handle, int[] valueOut);

    native static int nSetThreadCount(long handle, int threadCount);

    native static int nDetectFaces(long handle, long imageHandle, long trackedFaceListHandle);

    native static int nTrackFaces(long handle, long imageHandle, long trackedFaceListHandle);

    native static int nWarmUp(long handle, int imageWidth, int imageHeight);
}
