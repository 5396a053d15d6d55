package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Correspond to a list of detected faces objects.
 *
 */
public class DetectedFaceList implements AutoCloseable, Serializable, Iterable<DetectedFace> {

    /**
     * The serialized form holds neither the native handle nor the disposable flag, nor the list
     * contents, so a deserialized copy owns nothing and its calls fail.
     */
    private static final long serialVersionUID = 1L;

    private transient long handle;
    /**
     * True only for handles this object allocated. close releases native memory only when it is
     * set.
     */
    private transient boolean disposable = true;

    static {
        // Loads the native libraries before any native method of this class runs.
        FaceNative.loadLibraries();
    }

    /**
     * Default constructor.
     *
     * @throws FaceException if the detected face list initialization fails
     */
    public DetectedFaceList() throws FaceException {
        long[] pHandle = {0};
        int err = nInitialize(pHandle);
        // The native side writes the new handle into the single array slot. A non-zero code
        // throws, so no object is returned.
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        this.handle = pHandle[0];
    }

    /**
     * Constructor with an existing detected face list handle. The handle is not disposed by this object.
     *
     * @param handle pointer to the current object
     */
    public DetectedFaceList(long handle) throws FaceException {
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
            // run again from finalize after an explicit call, and that call passes the
            // written-back value.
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
     * @return a copy of this {@link DetectedFaceList}, or {@code null} if the copy fails
     * @see DetectedFaceList
     */
    @Override
    public DetectedFaceList clone() throws FaceException {
        // An empty list is allocated first and then filled by nCopyTo. A copy error returns null
        // instead of throwing.
        DetectedFaceList clone = new DetectedFaceList();
        int err = nCopyTo(this.handle, clone.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            clone.close();
            return null;
        }
        return clone;
    }

    /**
     * Clear the current detected faces list object
     */
    public void clear() throws FaceException {
        int err = nClear(this.handle);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * Insert a new detected face at the end of the list.
     *
     * @param detectedFaceItem the detected face to be added at the end of the list
     */
    public void add(DetectedFace detectedFaceItem) throws FaceException {
        int err = nAdd(this.handle, detectedFaceItem.getHandle());
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * @param index the position of the desired detected face
     *
     * @return the detected face at position {@code index}
     */
    public DetectedFace get(int index) throws FaceException {
        // Each call allocates a new DetectedFace and fills it from the entry at index. Any native
        // error code throws FaceException.
        DetectedFace detectedFaceItem = new DetectedFace();
        int err = nGet(this.handle, index, detectedFaceItem.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            detectedFaceItem.close();
            throw new FaceException(err);
        }
        return (detectedFaceItem);
    }

    /**
     * Set the detected face at the specific position.
     *
     * @param index the position of the detected face to be set
     * @param detectedFaceItem the new detected face
     */
    public void set(int index, DetectedFace detectedFaceItem) throws FaceException {
        int err = nSet(this.handle, index, detectedFaceItem.getHandle());
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * @return the total number of detected faces in the list
     */
    public int getCount() throws FaceException {
        int[] countArray = {0};
        int err = nGetCount(this.handle, countArray);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (countArray[0]);
    }

    /**
     * Remove the detected face at position {@code index}.
     *
     * @param index the position of the detected face to be removed
     */
    public void removeAt(int index) throws FaceException {
        int err = nRemoveAt(this.handle, index);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * Update the list size to fit the given new number of items
     *
     * @param newSize the new desired size of the current detected face list.
     */
    public void resize(int newSize) throws FaceException {
        int err = nResize(this.handle, newSize);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /**
     * @param id the face id used to search for the detected face 
     *
     * @return the {@link DetectedFace} with the matching ID
     */
    public DetectedFace findDetectedFace(int id) throws FaceException {
        DetectedFace detectedFace = new DetectedFace();
        // A face is allocated before the search. A native error throws FaceException rather than
        // returning null.
        int err = nFindDetectedFace(this.handle, id, detectedFace.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            detectedFace.close();
            throw new FaceException(err);
        }
        return (detectedFace);
    }

    /**
     * @return the list of face IDs of all detected faces
     */
    public int[] getIdList() throws FaceException {
        int[] ids = null;
        // Uses the same two-call pattern as DetectedFace.toBuffer. The size starts at -1 with a
        // null array, and only INSUFFICIENT_BUFFER triggers allocating the reported count.
        int[] idsSizeArray = {-1};
        // first call queries the required size, second call fills the array
        int err = nGetIdList(this.handle, ids, idsSizeArray);
        if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            ids = new int[idsSizeArray[0]];
            err = nGetIdList(this.handle, ids, idsSizeArray);
        }
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
        return (ids);
    }

    /**
     * @return the largest detected face
     */
    public DetectedFace getLargestFace() throws FaceException {
        DetectedFace largestFace = new DetectedFace();
        int err = nGetLargestFace(this.handle, largestFace.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            largestFace.close();
            throw new FaceException(err);
        }
        return (largestFace);
    }

    /**
     * Rescale all detected faces found in the current detected face list
     *
     * @param scale the rescaling factor
     */
    public void rescaleAll(float scale) throws FaceException {
        int err = nRescaleAll(this.handle, scale);
        if (err != FaceError.SUCCESS.getValue()) throw new FaceException(err);
    }

    /* ==================== Native interface ==================== */

    static native int nInitialize(long[] handleArray);

    static native int nDispose(long[] handleArray);

    static native int nCopyTo(long handle, long targetHandle);

    static native int nClear(long handle);

    static native int nAdd(long handle, long itemHandle);

    static native int nGet(long handle, int index, long itemHandle);

    static native int nSet(long handle, int index, long itemHandle);

    static native int nGetCount(long handle, int[] countArray);

    static native int nRemoveAt(long handle, int index);

    static native int nResize(long handle, int newSize);

    static native int nFindDetectedFace(long handle, int id, long detectedFaceHandle);

    static native int nGetIdList(long handle, int[] ids, int[] idsSizeArray);

    static native int nGetLargestFace(long handle, long largestFaceHandle);

    static native int nRescaleAll(long handle, float scale);

    /** {@inheritDoc} */
    @Override
    public Iterator<DetectedFace> iterator() {
        return new Iterator<DetectedFace>() {
            private int index = 0;
            // The count is read once, when the iterator is created. Faces added or removed
            // afterwards are not reflected in hasNext, and get then reports any invalid index.
            private final int size = getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public DetectedFace next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Each element is a fresh DetectedFace from get. Closing it is left to the caller
                // or to its finalizer.
                return get(index++);
            }
        };
    }
}
