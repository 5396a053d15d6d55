package eu.id3.face;

import java.io.Serializable;

/**
 * Correspond to a detected face object.
 *
 */
public class DetectedFace implements AutoCloseable, Serializable {

    /**
     * The serialized form holds neither the native handle nor the disposable flag, so a
     * deserialized copy owns nothing and its calls fail; toBuffer and toFile produce the data.
     */
    private static final long serialVersionUID = 1L;

    private transient long handle;
    /**
     * True only for handles this object allocated. close releases native memory only when it is
     * set.
     */
    private transient boolean disposable = true;

    static {
        // Loads the native libraries before any native method of this class runs, including those
        // reached through the static factories.
        FaceNative.loadLibraries();
    }

    /**
     * Default constructor.
     *
     * @throws FaceException if the detected face object initialization fails
     */
    public DetectedFace() throws FaceException {
        // The native side writes the new handle into the single array slot. A non-zero code
        // throws, so no object is returned.
        long[] pHandle = {0};
        int err = nInitialize(pHandle);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        this.handle = pHandle[0];
    }

    /**
     * Constructor with an existing detected face object handle. The handle is not disposed by this object.
     *
     * @param handle pointer to the current object
     */
    public DetectedFace(long handle) throws FaceException {
        // Wraps a handle owned elsewhere. The owner must keep it alive while this object is in use
        // and must dispose of it itself.
        this.handle = handle;
        this.disposable = false;
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        if (this.disposable) {
            // The handle goes through an array so nDispose can write back a new value. close can
            // run twice, once explicitly and again from finalize, and the second call passes
            // whatever was written back.
            long[] pHandle = {0};
            pHandle[0] = this.handle;
            nDispose(pHandle);
            this.handle = pHandle[0];
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void finalize() {
        this.close();
    }

    /**
     * @return pointer to the object handle
     */
    public long getHandle() {
        return (this.handle);
    }

    /**
     * @return a copy of this {@link DetectedFace}, or {@code null} if the copy fails
     * @see DetectedFace
     */
    @Override
    public DetectedFace clone() throws FaceException {
        // An empty face is allocated first and then filled by nCopyTo. A copy error returns null
        // instead of throwing.
        DetectedFace clone = new DetectedFace();
        int err = nCopyTo(this.handle, clone.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            clone.close();
            return null;
        }
        return clone;
    }

    /**
     * @return the bounding rectangle of the face in the image
     */
    public Rectangle getBounds() throws FaceException {
        // The native side fills the passed Rectangle in place.
        Rectangle bounds = new Rectangle();
        int err = nGetBounds(this.handle, bounds);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (bounds);
    }

    /**
     * Set the face bounds.
     *
     * @param bounds the new bounding rectangle
     */
    public void setBounds(Rectangle bounds) throws FaceException {
        int err = nSetBounds(this.handle, bounds);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * @return the detection score or certainty of the detected face
     */
    public int getDetectionScore() throws FaceException {
        // Out-parameters use a one-element array because Java passes an int by value.
        int[] detectionScoreArray = {0};
        int err = nGetDetectionScore(this.handle, detectionScoreArray);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (detectionScoreArray[0]);
    }

    /**
     * @return the face identifier of the detected face
     */
    public int getId() throws FaceException {
        int[] idArray = {0};
        int err = nGetId(this.handle, idArray);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (idArray[0]);
    }

    /**
     * Set the face ID.
     *
     * @param id the new face identifier of the detected face
     */
    public void setId(int id) throws FaceException {
        int err = nSetId(this.handle, id);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * @return the list of facial landmarks
     */
    public PointList getLandmarks() throws FaceException {
        // A new PointList is allocated on every call and filled from this face.
        PointList landmarks = new PointList();
        int err = nGetLandmarks(this.handle, landmarks.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            landmarks.close();
            throw new FaceException(err);
        }
        return (landmarks);
    }

    /**
     * Set the facial landmarks.
     *
     * @param landmarks the new list of facial landmarks
     */
    public void setLandmarks(PointList landmarks) throws FaceException {
        int err = nSetLandmarks(this.handle, landmarks.getHandle());
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * @param bounds the bounding rectangle of the face
     * @param detectionScore the detection score or certainty of the detected face
     * @param id the face identifier of the detected face
     * @param landmarks the list of facial landmarks
     *
     * @return the new detected face object
     */
    public static DetectedFace create(Rectangle bounds, int detectionScore, int id, PointList landmarks)
            throws FaceException {
        DetectedFace detectedFace = new DetectedFace();
        // The empty face from the default constructor is filled in one native call. landmarks is
        // passed by its handle, so it must not be null.
        int err = nCreate(detectedFace.getHandle(), bounds, detectionScore, id, landmarks.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            detectedFace.close();
            throw new FaceException(err);
        }
        return (detectedFace);
    }

    /**
     * @param data the serialized detected face data buffer
     *
     * @return a detected face object created from a buffer
     */
    public static DetectedFace fromBuffer(byte[] data) throws FaceException {
        DetectedFace detectedFace = new DetectedFace();
        int err = nFromBuffer(detectedFace.getHandle(), data);
        if (err != FaceError.SUCCESS.getValue()) {
            detectedFace.close();
            throw new FaceException(err);
        }
        return (detectedFace);
    }

    /**
     * @param path the path of the serialized detected face file to load
     *
     * @return a detected face object loaded from the specified file
     */
    public static DetectedFace fromFile(String path) throws FaceException {
        DetectedFace detectedFace = new DetectedFace();
        int err = nFromFile(detectedFace.getHandle(), path);
        if (err != FaceError.SUCCESS.getValue()) {
            detectedFace.close();
            throw new FaceException(err);
        }
        return (detectedFace);
    }

    /**
     * @param depthImage the 3D depth information of the face
     *
     * @return the distance between the depth camera and this detected face
     */
    public int getDistanceToCamera(Image depthImage) throws FaceException {
        int[] distanceToCameraArray = {0};
        int err = nGetDistanceToCamera(this.handle, depthImage.getHandle(), distanceToCameraArray);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (distanceToCameraArray[0]);
    }

    /**
     * @param aspectRatio the desired image aspect ratio (width / height)
     * @param margin the desired margin around the face
     *
     * @return a larger rectangle around the face conforming to the given aspect ratio
     */
    public Rectangle getExpandedBounds(float aspectRatio, float margin) throws FaceException {
        // aspectRatio is width over height, so 0.75 asks for a rectangle 3 units wide for every 4
        // high.
        Rectangle portraitBounds = new Rectangle();
        int err = nGetExpandedBounds(this.handle, aspectRatio, margin, portraitBounds);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (portraitBounds);
    }

    /**
     * @return the 2D interocular distance between the two eyes in the image
     */
    public int getInterocularDistance() throws FaceException {
        int[] iodArray = {0};
        int err = nGetInterocularDistance(this.handle, iodArray);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (iodArray[0]);
    }

    /**
     * @param eyeImageWidthRatio the distance between eyes over the width of the portrait image
     * @param eyeImageHeightRatio the distance between eyes over the height of the portrait image
     * @param imageRatio the desired portrait image aspect ratio (width / height)
     *
     * @return the bounding rectangle of the face portrait
     */
    public Rectangle getPortraitBounds(float eyeImageWidthRatio, float eyeImageHeightRatio, float imageRatio)
            throws FaceException {
        // The eye ratios are interocular distance over portrait size. With eyes 60 pixels apart
        // and eyeImageWidthRatio 0.25, the portrait is about 240 pixels wide.
        Rectangle portraitBounds = new Rectangle();
        int err = nGetPortraitBounds(this.handle, eyeImageWidthRatio, eyeImageHeightRatio, imageRatio, portraitBounds);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (portraitBounds);
    }

    /**
     * @param scale the rescaling factor
     */
    public void rescale(float scale) throws FaceException {
        int err = nRescale(this.handle, scale);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * @param angle the rotation angle
     * @param center the rotation center
     */
    public void rotate(int angle, Point center) throws FaceException {
        int err = nRotate(this.handle, angle, center);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /** 
     * @return the serialized buffer of the object
     */
    public byte[] toBuffer() throws FaceException {
        byte[] data = null;
        // data stays null for the first call. Only an INSUFFICIENT_BUFFER answer leads to
        // allocating exactly the reported size and calling again. Any other error code from either
        // call throws.
        int[] dataSizeArray = {-1};
        // first call queries the required size, second call fills the buffer
        int err = nToBuffer(this.handle, data, dataSizeArray);
        if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            data = new byte[dataSizeArray[0]];
            err = nToBuffer(this.handle, data, dataSizeArray);
        }
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (data);
    }

    /** 
     * @param path the path of the serialized object file
     */
    public void toFile(String path) throws FaceException {
        int err = nToFile(this.handle, path);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /** 
     * @param tx the horizontal translation offset
     * @param ty the vertical translation offset
     */
    public void translate(int tx, int ty) throws FaceException {
        int err = nTranslate(this.handle, tx, ty);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /* ==================== Native interface ==================== */

    static native int nInitialize(long[] handleArray);

    static native int nDispose(long[] handleArray);

    static native int nCopyTo(long handle, long targetHandle);

    static native int nGetBounds(long handle, Rectangle bounds);

    static native int nSetBounds(long handle, Rectangle bounds);

    static native int nGetDetectionScore(long handle, int[] detectionScoreArray);

    static native int nGetId(long handle, int[] idArray);

    static native int nSetId(long handle, int id);

    static native int nGetLandmarks(long handle, long landmarksHandle);

    static native int nSetLandmarks(long handle, long landmarksHandle);

    static native int nCreate(long handle, Rectangle bounds, int detectionScore, int id, long landmarksHandle);

    static native int nFromBuffer(long handle, byte[] data);

    static native int nFromFile(long handle, String path);

    static native int nGetDistanceToCamera(long handle, long depthImageHandle, int[] distanceToCameraArray);

    static native int nGetExpandedBounds(long handle, float aspectRatio, float margin, Rectangle portraitBounds);

    static native int nGetInterocularDistance(long handle, int[] iodArray);

    static native int nGetPortraitBounds(long handle, float eyeImageWidthRatio, float eyeImageHeightRatio,
            float imageRatio, Rectangle portraitBounds);

    static native int nRescale(long handle, float scale);

    static native int nRotate(long handle, int angle, Point center);

    static native int nToBuffer(long handle, byte[] data, int[] dataSizeArray);
    
    static native int nToFile(long handle, String path);

    static native int nTranslate(long handle, int tx, int ty);
}
