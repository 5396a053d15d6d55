package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * PointList object, representing a list of points.
 */
public class PointList implements AutoCloseable, Serializable, Iterable<Point> {

    private static final long serialVersionUID = 1L;

    static {
        // Native code must be loaded before any native method in this class runs.
        FaceNative.loadLibraries();
    }

    /**
     * The native layer writes the new handle into the one-element array; a nonzero code throws
     * before the handle is stored.
     */
    public PointList() throws FaceException {
        long[] pHandle = { 0 };
        int err = nInitialize(pHandle);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
        handle = pHandle[0];
    }

    /**
     * Wraps a handle owned elsewhere; close() will never dispose it, so the owner must outlive
     * this wrapper.
     */
    public PointList(long handle) throws FaceException {
        this.handle = handle;
        disposable = false;
    }

    private transient long handle;
    private transient boolean disposable = true;

    @Override
    public void close() {
        // Only self-created lists are freed; the handle written back by nDispose replaces the old
        // one.
        if (disposable) {
            long[] pHandle = new long[1];
            pHandle[0] = handle;
            nDispose(pHandle);
            handle = pHandle[0];
        }
    }

    @Override
    protected void finalize() {
        // Relies on close() being safe to repeat, since explicit close and finalization can both
        // run.
        close();
    }

    public long getHandle() {
        return handle;
    }

    @Override
    public PointList clone() throws FaceException {
        // Creates a fresh native list, then copies into it; a copy failure closes the new list and
        // returns null.
        PointList clone = new PointList();
        int err = nCopyTo(handle, clone.getHandle());
        if (err != FaceError.SUCCESS.getValue()) {
            clone.close();
            return null;
        }
        return clone;
    }

    /**
     * Destroy all the elements stored in the list.
     * 
     * @throws FaceException
     *             Exception.
     */
    public void clear() throws FaceException {
        int err = nClear(handle);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Add the provided point at the end of the list.
     *
     * @param pointItem
     *            The 2D point.
     *
     * @throws FaceException
     *             Exception.
     */
    public void add(Point pointItem) throws FaceException {
        int err = nAdd(handle, pointItem);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Get point at the specified index.
     *
     * @param index
     *            Index of the point to get.
     * @return pointItem The point at the index.
     * @throws FaceException
     *             Exception.
     */
    public Point get(int index) throws FaceException {
        // The native call fills this Point in place, so the caller gets a new object each time.
        Point pointItem = new Point();
        int err = nGet(handle, index, pointItem);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
        return pointItem;
    }

    /**
     * Set point at the specified index.
     *
     * @param index
     *            Index of the point to modify.
     * @param pointItem
     *            The point.
     * @throws FaceException
     *             Exception.
     */
    public void set(int index, Point pointItem) throws FaceException {
        int err = nSet(handle, index, pointItem);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * GetCount
     * 
     * @return count number of objects.
     * @throws FaceException
     *             Exception.
     */
    public int getCount() throws FaceException {
        // One-element array used as an out-parameter for the native count.
        int[] countArray = new int[1];
        int err = nGetCount(handle, countArray);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
        return countArray[0];
    }

    /**
     * Remove an element from the list at the given index.
     *
     * @param index
     *            Index of the point to remove.
     *
     * @throws FaceException
     *             Exception.
     */
    public void removeAt(int index) throws FaceException {
        int err = nRemoveAt(handle, index);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * Resize the list to the given size.
     *
     * @param newSize
     *            New size for the list.
     *
     * @throws FaceException
     *             Exception.
     */
    public void resize(int newSize) throws FaceException {
        int err = nResize(handle, newSize);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }
    }

    /**
     * All natives return status codes, zero for success, and handles are passed as raw longs.
     */
    static native int nInitialize(long[] pHandle);

    static native int nDispose(long[] pHandle);

    static native int nCopyTo(long sourceHandle, long targetHandle);

    static native int nClear(long handle);

    static native int nAdd(long handle, Point pointItem);

    static native int nGet(long handle, int index, Point pointItem);

    static native int nSet(long handle, int index, Point pointItem);

    static native int nGetCount(long handle, int[] countArray);

    static native int nRemoveAt(long handle, int index);

    static native int nResize(long handle, int newSize);

    /**
     * Implementation of the Iterator interface for Point.
     */
    @Override
    public Iterator<Point> iterator() {
        // The size is read once here, so changes made while iterating are not seen; removing items
        // while iterating can push get() past the end.
        return new Iterator<Point>() {
            private int index = 0;
            // getCount() and get() can throw FaceException, so FaceException must be unchecked for
            // this to compile.
            private final int size = getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public Point next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(index++);
            }
        };
    }
}
