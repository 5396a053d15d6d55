package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Native dictionary of templates keyed by string. Iterating yields the templates, not the keys.
 */
public class FaceTemplateDict implements AutoCloseable, Serializable, Iterable<FaceTemplate> {

	private static final long serialVersionUID = 1L;

	static {
		FaceNative.loadLibraries();
	}

	private transient long handle;

	private transient boolean disposable = true;

	/**
	 * A nonzero return from the native initializer is an error code.
	 */
	public FaceTemplateDict() throws FaceException {
		long[] pHandle = { 0 };
		int err = FaceTemplateDict.nInitialize(pHandle);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		this.handle = pHandle[0];
	}

	/**
	 * Wraps an existing handle without taking ownership; close() leaves it alone.
	 */
	public FaceTemplateDict(long handle) throws FaceException {
		this.handle = handle;
		this.disposable = false;
	}

	@Override
	public void close() {
		if (this.disposable) {
			long[] pHandle = { 0 };
			pHandle[0] = this.handle;
			FaceTemplateDict.nDispose(pHandle);
			this.handle = pHandle[0];
		}
	}

	@Override
	protected void finalize() {
		close();
	}

	public long getHandle() {
		return this.handle;
	}

	/**
	 * Copy the content of a FaceTemplateDict to another.
	 * 
	 * @return cloned FaceTemplateDict, or null if the copy failed
	 * @throws FaceException
	 */
	@Override
	public FaceTemplateDict clone() throws FaceException {
		// The clone gets its own handle before the copy. A failed copy returns null rather than
		// throwing.
		FaceTemplateDict clone = new FaceTemplateDict();
		int err = FaceTemplateDict.nCopyTo(this.handle, clone.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			clone.close();
			return null;
		}
		return clone;
	}

	/**
	 * Get the keys present in the dictionary.
	 * 
	 * @return the list of keys
	 */
	public StringList getKeys() throws FaceException {
		// Creates a new key list that the native call fills; the caller owns it.
		StringList keys = new StringList();
		int err = FaceTemplateDict.nGetKeys(this.handle, keys.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			keys.close();
			throw new FaceException(err);
		}
		return keys;
	}

	/**
	 * Remove all items from dictionary.
	 * 
	 * \throws FaceException
	 */
	public void clear() throws FaceException {
		int err = FaceTemplateDict.nClear(this.handle);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Add an item to the dictionary given a key and the associated item object.
	 * 
	 * @param key
	 * @param faceTemplateItem
	 * @throws FaceException 
	 */
	public void add(String key, FaceTemplate faceTemplateItem) throws FaceException {
		// Only the item's handle is passed, so faceTemplateItem must not be null. Any native
		// failure surfaces as FaceException.
		int err = FaceTemplateDict.nAdd(this.handle, key, faceTemplateItem.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Get the item from a key.
	 * 
	 * \throws FaceException
	 */
	public FaceTemplate get(String key) throws FaceException {
		// A new owned FaceTemplate is created and filled by the lookup, so the caller should close
		// it. A failed lookup throws FaceException.
		FaceTemplate faceTemplateItem = new FaceTemplate();
		int err = FaceTemplateDict.nGet(this.handle, key, faceTemplateItem.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			faceTemplateItem.close();
			throw new FaceException(err);
		}
		return faceTemplateItem;
	}

	/**
	 * Set or replace an existing item using the provided key.
	 * 
	 * @param key
	 * @param faceTemplateItem
	 * @throws FaceException
	 */
	public void set(String key, FaceTemplate faceTemplateItem) throws FaceException {
		int err = FaceTemplateDict.nSet(this.handle, key, faceTemplateItem.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Return the number of items in the dictionary.
	 * 
	 * @return the number of items
	 * @throws FaceException 
	 */
	public int getCount() throws FaceException {
		int[] countArray = new int[1];
		int err = FaceTemplateDict.nGetCount(this.handle, countArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return countArray[0];
	}

	/**
	 * Return true if the dictionary contains a "key" item.
	 * 
	 * @param key
	 * @return
	 * @throws FaceException
	 */
	public boolean containsKey(String key) throws FaceException{
		boolean[] resultArray = new boolean[1];
		int err = FaceTemplateDict.nContainsKey(this.handle, key, resultArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return resultArray[0];
	}

	/**
	 * Remove the item associated with the key.
	 * 
	 * @param key
	 * @throws FaceException
	 */
	public void remove(String key) throws FaceException {
		int err = FaceTemplateDict.nRemove(this.handle, key);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	native static int nInitialize(long[] pHandle);

	native static int nDispose(long[] pHandle);

	native static int nCopyTo(long handle, long targetHandle);

	native static int nGetKeys(long handle, long keysHandle);

	native static int nClear(long handle);

	native static int nAdd(long handle, String key, long itemHandle);

	native static int nGet(long handle, String key, long itemHandle);

	native static int nSet(long handle, String key, long itemHandle);

	native static int nGetCount(long handle, int[] countArray);

	native static int nContainsKey(long handle, String key, boolean[] resultArray);

	native static int nRemove(long handle, String key);

	/**
	 * Keys and count are read once, when the iterator is created, so later changes to the
	 * dictionary do not change the key list being walked.
	 */
	@Override
	public Iterator<FaceTemplate> iterator() {
		return new Iterator<FaceTemplate>() {

			private int index = 0;
			private final StringList keyList = FaceTemplateDict.this.getKeys();
			// hasNext compares index against this count captured at creation.
			private final int size = FaceTemplateDict.this.getCount();

			@Override
			public boolean hasNext() {
				// The key list is released once the walk is over.
				if (index >= size) keyList.close();
				return index < size;
			}

			@Override
			public FaceTemplate next() {
				if (!hasNext())
					throw new NoSuchElementException();
				// Each step fetches through get(), which creates a new owned FaceTemplate for the
				// caller.
				return FaceTemplateDict.this.get(keyList.get(index++));
			}

		};
	}

}
