package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class represents a list of FaceTemplate objects.
 */
public class FaceTemplateList implements AutoCloseable, Serializable, Iterable<FaceTemplate> {

    /**
     * Instances hold only a native handle, which is not serialized, so a deserialized copy owns
     * nothing and its calls fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Native library loading.
     */
    static {
        // Runs once when the class is first used, so every native method below has its library
        // loaded before any call.
        FaceNative.loadLibraries();
    }

    /**
     * Zero until nInitialize succeeds; every native call below receives this value as is.
     */
    private transient long handle;
    /**
     * Set false only by the handle constructor, so close never disposes a list this object did not
     * create.
     */
    private transient boolean disposable = true;

    /**
     * Constructor.
     *
     * @throws FaceException if an error occurred.
     */
    public FaceTemplateList() throws FaceException {
        long[] pHandle = {0};

        int err = nInitialize(pHandle);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        // The handle is stored only after a zero status, so a failed initialization leaves no
        // handle to dispose.
        handle = pHandle[0];
    }

    /**
     * Constructor.
     *
     * @param handle The handle of the instance to be created.
     * @throws FaceException if an error occurred.
     */
    public FaceTemplateList(long handle) throws FaceException {
        this.handle = handle;
        // The wrapped handle belongs to someone else; close and finalize leave it alone.
        this.disposable = false;
    }

    @Override
    public void close() {
        if (disposable) {
            long[] pHandle = {0};
            pHandle[0] = handle;

            // The native side writes the handle back through the array, and that value replaces
            // the field so it reflects the disposed state.
            nDispose(pHandle);

            handle = pHandle[0];
        }
    }

    @Override
    protected void finalize() {
        // Runs close from the garbage collector if the caller never did; disposal happens at most
        // through this same path.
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
     * Returns a copy of this object
     *
     * @return The copy of the object.
     * @throws FaceException if an error occurred.
     */
    @Override
    public FaceTemplateList clone() throws FaceException {
        // A fresh native list receives the copy, so the clone owns and disposes its own handle.
        FaceTemplateList clone = new FaceTemplateList();

        int err = nCopyTo(this.handle, clone.getHandle());
        // A failed copy returns null instead of throwing; the new list is closed first.
        if (err != FaceError.SUCCESS.getValue()) {
            clone.close();
            return null;
        }

        return clone;
    }

    /**
     * Clears this FaceTemplateList.
     *
     * @throws FaceException if an error occurred.
     */
    public void clear() throws FaceException {
        int err = nClear(handle);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Appends the specified item at the end of this FaceTemplateList.
     *
     * @param faceTemplateItem The item to add.
     * @throws FaceException if an error occurred.
     */
    public void add(FaceTemplate faceTemplateItem) throws FaceException {
        int err = nAdd(handle, faceTemplateItem.getHandle());
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Returns the element at the specified position in this FaceTemplateList.
     *
     * @param index Position of the element to return.
     * @return The requested element.
     * @throws FaceException if an error occurred.
     */
    public FaceTemplate get(int index) throws FaceException {
        // A new owned template is created first and the native call fills it, so the caller gets
        // an object independent of this list's lifetime.
        FaceTemplate faceTemplateItem = new FaceTemplate();

        int err = nGet(handle, index, faceTemplateItem.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            faceTemplateItem.close();
            throw new FaceException(err);
        }

        return faceTemplateItem;
    }

    /**
     * Replaces the element at the specified position in this FaceTemplateList with the specified item.
     *
     * @param index            Position of the element to replace.
     * @param faceTemplateItem Item to be stored at this position.
     * @throws FaceException if an error occurred.
     */
    public void set(int index, FaceTemplate faceTemplateItem) throws FaceException {
        int err = nSet(handle, index, faceTemplateItem.getHandle());
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Returns the number of objects in this FaceTemplateList.
     *
     * @return The number of items in this list.
     * @throws FaceException if an error occurred.
     */
    public int getCount() throws FaceException {
        int[] countArray = new int[1];

        int err = nGetCount(handle, countArray);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);

        // The native call writes the count into the single slot of the array.
        return countArray[0];
    }

    /**
     * Removes the element at the specified position from this FaceTemplateList.
     *
     * @param index Position of the element to be removed.
     * @throws FaceException if an error occurred.
     */
    public void removeAt(int index) throws FaceException {
        int err = nRemoveAt(handle, index);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    /**
     * Changes the length of this FaceTemplateList.
     *
     * @param newSize New size of this FaceTemplateList.
     * @throws FaceException if an error occurred.
     */
    public void resize(int newSize) throws FaceException {
        int err = nResize(handle, newSize);
        if (err != FaceError.SUCCESS.getValue())
            throw new FaceException(err);
    }

    // Natives
    native static int nInitialize(long[] handleOut);

    native static int nDispose(long[] handleOut);

    native static int nCopyTo(long sourceHandle, long destinationHandle);

    native static int nClear(long handle);

    native static int nAdd(long handle, long itemHandle);

    native static int nGet(long handle, int index, long itemHandle);

    native static int nSet(long handle, int index, long itemHandle);

    native static int nGetCount(long handle, int[] countOut);

    native static int nRemoveAt(long handle, int index);

    native static int nResize(long handle, int newSize);

    /**
     * Returns an iterator over the elements in this FaceTemplateList in proper sequence.
     *
     * @return An iterator over the elements in this FaceTemplateList in proper sequence.
     */
    @Override
    public Iterator<FaceTemplate> iterator() {
        return new Iterator<FaceTemplate>() {
            private int index = 0;
            // The size is read once, so items added or removed during iteration are not seen and
            // removals can make get fail.
            private final int size = FaceTemplateList.this.getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public FaceTemplate next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Each element is fetched through get, so every step allocates a new template that
                // the caller should close.
                return FaceTemplateList.this.get(index++);
            }
        };
    }
}
