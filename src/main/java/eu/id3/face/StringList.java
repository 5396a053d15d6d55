package eu.id3.face;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>A list of strings.</p>
 * <p><b>Implements:</b></p> 
 * <ul>
 * <li>{@link AutoCloseable}</li>
 * <li>{@link Serializable}</li>
 * <li>{@link Iterable<T>}</li>
 * </ul>
 */
public class StringList implements AutoCloseable, Serializable, Iterable<String>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Native handle; zero until nInitialize succeeds, and whatever nDispose writes back after
	 * close.
	 */
	private transient long handle;
	/**
	 * True only when this object created the handle itself; wrappers built from an existing handle
	 * never dispose it.
	 */
	private transient boolean disposable;
	
	static {
		FaceNative.loadLibraries();
	}
	
	/**
	 * Creates a new {@link StringList} object.
	 */
	public StringList() throws FaceException
	{
		this.disposable = true;
		// One-element array lets the native call return the new handle by reference.
		long[] pHandle = new long[]{ 0 };
		int err = nInitialize(pHandle);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		this.handle = pHandle[0];
	}
	
	/**
	 * Creates a new {@link StringList} object.
	 * 
	 * @param handle		The handle of the object.
	 */
	public StringList(long handle) throws FaceException
	{
		// The handle is owned elsewhere, so close leaves it alone and the owner must outlive this
		// wrapper.
		this.disposable = false;
		this.handle = handle;
	}
	
	@Override
	public void close()
	{
		if(disposable) {
			// nDispose receives the handle through an array and may overwrite it, so the
			// written-back value replaces the field.
			long[] pHandle = new long[] { 0 };
			pHandle[0] = this.handle;
			nDispose(pHandle);
			this.handle = pHandle[0];
		}
	}
	
	@Override
	protected void finalize() {
		// Calls close as a fallback when the object is collected; disposal only happens for owned
		// handles.
		close();
	}

	/**
	 * Gets the handle of the {@link StringList} object.
	 * @return The handle of the object.
	 */
	public long getHandle() {
		return this.handle;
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
	 * @param item The item to be added at the end of the list.
	 */
	public void add(String item) throws FaceException
	{
		int err = nAdd(this.handle, item);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}
	
	/**
	 * Gets an item from the list.
	 * @param index The zero-based index.
	 */
	public String get(int index) throws FaceException
	{
		byte[] item = null;
		int[] itemSizeArray = new int[1];
		// First call passes a null buffer with size -1 so the native side reports the required
		// byte count through INSUFFICIENT_BUFFER.
		itemSizeArray[0] = -1;
		int err = nGet(this.handle, index, item, itemSizeArray);
		if(err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			// Second call fills a buffer of exactly the reported size; the returned length is then
			// used to build the string.
			item = new byte[itemSizeArray[0]];
			err = nGet(this.handle, index, item, itemSizeArray);
		}
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		// Bytes are decoded as the UTF-8 the native side writes, whatever the JVM's default charset.
		return new String(item, 0, itemSizeArray[0], StandardCharsets.UTF_8);
	}
		
	/**
	 * Sets an item at the specified index of the list.
	 * @param index The zero-based index.
	 * @param item The item to be added.
	 */
	public void set(int index, String item) throws FaceException
	{
		int err = nSet(this.handle, index, item);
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

	static native int nInitialize(long[] pHandle);
	static native int nDispose(long[] pHandle);
	static native int nClear(long handle);
	static native int nAdd(long handle, String item);
	static native int nGet(long handle, int index, byte[] item, int[] itemSizeArray);
	static native int nSet(long handle, int index, String item);
	static native int nGetCount(long handle, int[] countArray);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int newSize);
	
	public Iterator<String> iterator() {
		return new Iterator<String>() {
			
			private int index = 0;
			// The count is read once when iteration starts, so items added or removed during
			// iteration are not reflected in the bound.
			private final int size = StringList.this.getCount();
			
	        public boolean hasNext() {
	            return index < size;
	        }
	
	        public String next() {
	        	if(!hasNext()) {
	        		throw new NoSuchElementException();
	        	}
	
	        	// Each step makes a native get call and builds a new String.
	        	return StringList.this.get(index++);
	        }
		};
	}
}
