package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class representing a collection of {@link FaceCandidate}.
 */
public class FaceCandidateList implements AutoCloseable, Serializable, Iterable<FaceCandidate> {

    static {
        // Runs once per class load so the native library is bound before use.
        FaceNative.loadLibraries();
    }

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The internal face candidate list handle.
     */
    private transient long handle;

    /**
     * Indicates if the candidate list can be disposed.
     */
    private transient boolean disposable;

    /**
     * Initializes a new instance of the {@link FaceCandidateList} class.
     *
     * @throws FaceException any error that occurred during the initialization.
     */
    public FaceCandidateList() throws FaceException {
        // Marked disposable before the native call, so an instance that owns its handle is
        // released by close or finalize.
        this.disposable = true;
        long[] pHandle = {0};
        int err = nInitialize(pHandle);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        this.handle = pHandle[0];
    }

    /**
     * Creates an instance of a FaceCandidateList wrapping an existing face candidate list handle,
     * which is not disposed by this instance.
     *
     * @param handle to be converted to FaceCandidateList.
     * @throws FaceException any error that occurred while preparing the candidate list.
     */
    public FaceCandidateList(long handle) throws FaceException {
        // The caller keeps ownership of this handle; close leaves it alone.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Disposes this face candidate list.
     */
    @Override
    public void close()
    {
        // Only handles created by this instance are released.
        if (this.disposable)
        {
            long[] pHandle = {0};
            pHandle[0] = this.handle;
            nDispose(pHandle);
            this.handle = pHandle[0];
        }
    }

    @Override
    protected void finalize()
    {
        this.close();
    }

    /**
     * Returns the face candidate list handle
     * @return the handle
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Copies the Face Candidate List properties to another object.
     *
     * @return returns a copy of a FaceCandidateList object, or null if the copy failed.
     * @throws FaceException When any error occurs.
     */
    @Override
    public FaceCandidateList clone() throws FaceException{
        // A new native list is created as the copy target; if the copy fails it is closed here.
        FaceCandidateList clone = new FaceCandidateList();

        int err = nCopyTo(this.handle, clone.getHandle());
        if (err != FaceError.SUCCESS.getValue())
        {
            // A failed copy returns null instead of throwing, so callers must check the result.
            clone.close();
            return null;
        }

        return clone;
    }

    /**
     * Removes all elements from the list.
     *
     * @throws FaceException on error.
     */
    public void clear() throws FaceException
    {
        int err = nClear(this.handle);
        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }
    }

    /**
     * Adds an object to the list.
     *
     * @param faceCandidateItem the object to add to the list.
     * @throws FaceException on errors.
     */
    public void add(FaceCandidate faceCandidateItem) throws FaceException
    {
        // The candidate is passed by handle; whether the list keeps a copy or a reference is
        // decided by the native side.
        int err = nAdd(this.handle, faceCandidateItem.getHandle());
        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }
    }

    /**
     * Gets the object at the specified index in the list.
     *
     * @param index is the index to look for an item.
     * @return the item at that index.
     * @throws FaceException on errors.
     */
    public FaceCandidate get(int index) throws FaceException
    {
        // Each call creates a new owned candidate that the native side fills, so callers should
        // close every returned item.
        FaceCandidate faceCandidateItem = new FaceCandidate();

        // An out-of-range index is reported by the native call and thrown as a FaceException.
        int err = nGet(this.handle, index, faceCandidateItem.getHandle());
        if (err != FaceError.SUCCESS.getValue())
        {
            faceCandidateItem.close();
            throw new FaceException(err);
        }

        return faceCandidateItem;
    }

    /**
     * Sets the object at the specified index in the list.
     *
     * @param index is the location at which item is to be set.
     * @param faceCandidateItem new item that will be set at that index.
     * @throws FaceException on errors.
     */
    public void set(int index, FaceCandidate faceCandidateItem) throws FaceException
    {
        int err = nSet(this.handle, index, faceCandidateItem.getHandle());
        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }
    }

    /**
     * Gets the number of objects in the list.
     *
     * @return the number of objects in the list
     * @throws FaceException on errors.
     */
    public int getCount()  throws FaceException
    {
        int[] countArray = new int[1];

        int err = nGetCount(this.handle, countArray);
        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }

        return countArray[0];
    }

    /**
     * Removes a single object at a selected index.
     *
     * @param index the index of the object to remove.
     * @throws FaceException on errors.
     */
    public void removeAt(int index) throws FaceException
    {
        int err = nRemoveAt(this.handle, index);
        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }
    }

    /**
     * Resizes the list to a number of objects.
     *
     * @param newSize the new list size.
     * @throws FaceException on errors.
     */
    public void resize(int newSize) throws FaceException
    {
        // The new size is passed unchecked; a negative value is rejected only by the native call.
        int err = nResize(this.handle, newSize);
        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }
    }

    static native int nInitialize(long[] pHandle);

    static native int nDispose(long[] pHandle);

    static native int nCopyTo(long source, long destination);

    static native int nClear(long list);

    static native int nAdd(long list, long candidate);

    static native int nGet(long list, int index, long candidate);

    static native int nSet(long list, int index, long candidate);

    static native int nGetCount(long list, int[] countArray);

    static native int nRemoveAt(long list, int index);

    static native int nResize(long list, int newSize);

    @Override
    public Iterator<FaceCandidate> iterator() {
        return new Iterator<FaceCandidate>() {
            private int index = 0;
            // The size is read once when the iterator is created, so items added or removed during
            // iteration are not seen.
            private final int size = getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public FaceCandidate next() {
                if (hasNext()) {
                    // Each step creates a new candidate through get, so each returned item should
                    // be closed by the caller.
                    return get(index++);
                }
                // Follows the Iterator contract by throwing when next is called past the end.
                throw new NoSuchElementException();
            }
        };
    }
}
