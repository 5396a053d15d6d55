package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>
 * TrackedFaceList is a class that is used to track face through frames.
 * </p>
 * <p>
 * Face detection information for each frame is stored in TrackedFace class.
 * </p>
 * <p><b>Implements:</b></p> 
 * <ul>
 * <li>{@link AutoCloseable}</li>
 * <li>{@link Serializable}</li>
 * <li>{@link Iterable<T>}</li>
 * </ul>
 */
public class TrackedFaceList implements AutoCloseable, Serializable, Iterable<TrackedFace>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Native list handle; zero until nInitialize succeeds.
	 */
	private transient long handle;
	/**
	 * Only lists created here free their handle in close; wrappers of existing handles leave it to
	 * the owner.
	 */
	private transient boolean disposable;
	
	static {
		FaceNative.loadLibraries();
	}
	
	/**
	 * Creates a new {@link TrackedFaceList} object.
	 */
	public TrackedFaceList() throws FaceException
	{
		this.disposable = true;
		// The native side writes the new handle through this one-element array.
		long[] pHandle = new long[]{ 0 };
		int err = nInitialize(pHandle);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		this.handle = pHandle[0];
	}
	
	/**
	 * Creates a new {@link TrackedFaceList} object.
	 * 
	 * @param handle		The handle of the object.
	 */
	public TrackedFaceList(long handle) throws FaceException
	{
		// Borrowed handle: never disposed by this wrapper.
		this.disposable = false;
		this.handle = handle;
	}
	
	@Override
	public void close()
	{
		if(disposable) {
			// The handle is passed through an array so nDispose can update it, and the updated
			// value is stored back.
			long[] pHandle = new long[] { 0 };
			pHandle[0] = this.handle;
			nDispose(pHandle);
			this.handle = pHandle[0];
		}
	}
	
	@Override
	protected void finalize()
	{
		// Fallback release on collection; does nothing for borrowed handles.
		close();
	}

	/**
	 * Gets the handle of the {@link TrackedFaceList} object.
	 * @return The handle of the object.
	 */
	public long getHandle() {
		return this.handle;
	}

	//////////////
	/// Basics ///
	//////////////
	
	/**
	 * Clones this TrackedFaceList.
	 * @return The cloned object.
	 */
	public TrackedFaceList clone() throws FaceException
	{
		// A new owned list is created and filled by nCopyTo.
		TrackedFaceList clone = new TrackedFaceList();
		int err = nCopyTo(this.handle, clone.getHandle());
		// Copy failure yields null rather than an exception, so callers must null-check.
		if(err != FaceError.SUCCESS.getValue()) {
			clone.close();
			return null;
		}
		return clone;
	}

	/**
	 * Removes all elements from the list.
	 */
	public void clear() throws FaceException
	{
		int err = nClear(this.handle);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}
	
	/**
	 * Adds an item to the list.
	 * @param trackedFaceItem The item to be added at the end of the list.
	 */
	public void add(TrackedFace trackedFaceItem) throws FaceException
	{
		// Passes only the item's handle; the item must still be open during this call.
		int err = nAdd(this.handle, trackedFaceItem.getHandle());
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}
	
	/**
	 * Gets an item from the list.
	 * @param index The zero-based index.
	 */
	public TrackedFace get(int index) throws FaceException
	{
		// Each get allocates a new owned TrackedFace filled from the list entry, so the caller
		// should close it.
		TrackedFace trackedFaceItem = new TrackedFace();
		int err = nGet(this.handle, index, trackedFaceItem.getHandle());
		if(err != FaceError.SUCCESS.getValue()) {
			trackedFaceItem.close();
			throw new FaceException(err);
		}
		return trackedFaceItem;
	}
		
	/**
	 * Sets an item at the specified index of the list.
	 * @param index The zero-based index.
	 * @param trackedFaceItem The item to be added.
	 */
	public void set(int index, TrackedFace trackedFaceItem) throws FaceException
	{
		int err = nSet(this.handle, index, trackedFaceItem.getHandle());
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}

	/**
	 * Gets the number of items in the list.
	 * @return The number of items in the list.
	 */
	public int getCount() throws FaceException
	{
		int[] countArray = new int[1];
		int err = nGetCount(this.handle, countArray);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return countArray[0];
	}
	
	/**
	 * Removes an item from the list.
	 * @param index The zero-based index.
	 */
	public void removeAt(int index) throws FaceException
	{
		int err = nRemoveAt(this.handle, index);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}
	
	/**
	 * Resize the list.
	 * @param newSize The new size of the list.
	 */
	public void resize(int newSize) throws FaceException
	{
		int err = nResize(this.handle, newSize);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}
	
	/**
	 * Find a TrackedFace with such ID.
	 * @param id The searched ID.
	 * @return The found TrackedFace.
	 */
	public TrackedFace findTrackedFace(int id) throws FaceException
	{
		// A face is allocated before the search; if no match is found the native error is thrown
		// as FaceException.
		TrackedFace trackedFace = new TrackedFace();
		int err = nFindTrackedFace(this.handle, id, trackedFace.getHandle());
		if(err != FaceError.SUCCESS.getValue()) {
			trackedFace.close();
			throw new FaceException(err);
		}
		return trackedFace;
	}

	/**
	 * List of tracked face IDs in the current tracking.
	 * @return The list of IDs.
	 */
	public int[] getIdList() throws FaceException
	{
		int[] ids = null;
		int[] idsSizeArray = new int[1];
		// Size -1 with a null array asks the native side for the required count.
		idsSizeArray[0] = -1;
		int err = nGetIdList(this.handle, ids, idsSizeArray);
		if(err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			// The array is sized to the count reported by the native side, then filled by the
			// second call.
			ids = new int[idsSizeArray[0]];
			err = nGetIdList(this.handle, ids, idsSizeArray);
		}
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		// May be null if the first call succeeded without needing a buffer, for example on an
		// empty list.
		return ids;
	}

	/**
	 * Gets the larger TrackedFace of the current list of tracked faces. 
	 * This is most often used for biometrical comparison if tracking IDs change.
	 * @return The largest TrackedFace.
	 */
	public TrackedFace getLargestFace() throws FaceException
	{
		TrackedFace largestFace = new TrackedFace();
		// With an empty list the native call is expected to fail, which is thrown as
		// FaceException.
		int err = nGetLargestFace(this.handle, largestFace.getHandle());
		if(err != FaceError.SUCCESS.getValue()) {
			largestFace.close();
			throw new FaceException(err);
		}
		return largestFace;
	}

	/**
	 * Rescale all tracked face in the list by the given scale from their centers.
	 * @param scale The scale multiplier.
	 */
	public void rescaleAll(float scale) throws FaceException
	{
		int err = nRescaleAll(this.handle, scale);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}

	///////////////////////
	///// Native Funcs ////
	///////////////////////

	static native int nInitialize(long[] pHandle);
	static native int nDispose(long[] pHandle);
	static native int nCopyTo(long handle, long clone);
	static native int nClear(long handle);
	static native int nAdd(long handle, long trackedFace);
	static native int nGet(long handle, int index, long trackedFace);
	static native int nSet(long handle, int index, long trackedFace);
	static native int nGetCount(long handle, int[] countArray);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int newSize);
	static native int nFindTrackedFace(long handle, int id, long trackedFace);
	static native int nGetIdList(long handle, int[] ids, int[] idsSize);
	static native int nGetLargestFace(long handle, long largestFace);
	static native int nRescaleAll(long handle, float scale);

	public Iterator<TrackedFace> iterator() {
		return new Iterator<TrackedFace>() {
			
			private int index = 0;
			// The count is read once when iteration starts, so changes to the list during
			// iteration do not change the bound.
			private final int size = TrackedFaceList.this.getCount();
			
	        public boolean hasNext() {
	            return index < size;
	        }
	
	        public TrackedFace next() {
	        	if(!hasNext()) {
	        		throw new NoSuchElementException();
	        	}
	
	        	// Each element is a new owned TrackedFace from get, so the loop body should close
	        	// it.
	        	return TrackedFaceList.this.get(index++);
	        }
		};
	}
}
