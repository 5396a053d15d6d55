package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>
 * This class implements an interface similar to the standard library's unordered_map&lt;String, Image&gt; container and must be used to
 * pass input and/or store output parameters Image type values.
 * <p>
 * All {@code ImageDict} instances are instances of {@link AutoCloseable} to control the life cycle of the underlying native resources.
 */
public class ImageDict implements AutoCloseable, Serializable, Iterable<Image> {

   /**
    * Handle and flag are transient, so entries are not serialized. A deserialized instance has
    * handle 0 and is never disposed.
    */
   private static final long serialVersionUID = 1L;

   static {
      FaceNative.loadLibraries();
   }

   private transient long handle;
   private transient boolean disposable = true;

   /**
    * Initializes a new instance of the {@code ImageDict} class.
    * <p>
    * No underlying mapping is allocated for the resulting object.
    * 
    * @throws FaceException
    */
   public ImageDict() throws FaceException {
      long[] pHandle = new long[1]; // emulating out param
      pHandle[0] = 0L;
      int err = ImageDict.nInitialize(pHandle);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      this.handle = pHandle[0];
   }

   /**
    * Wraps an existing native handle; the wrapped instance is not disposed by {@link #close()}.
    * 
    * @param handle
    */
   public ImageDict(long handle) throws FaceException {
      // Only borrows the handle, so close leaves the native dictionary to its creator.
      this.handle = handle;
      disposable = false;
   }

   /**
    * Release the resources associated with pointers or handles.
    */
   @Override
   public void close() {
      if (disposable) {
         long[] pHandle = new long[1]; // emulating in/out parameter
         pHandle[0] = handle;
         ImageDict.nDispose(pHandle);
         handle = pHandle[0];
      }
   }

   @Override
   protected void finalize() {
      close();
   }

   /**
    * Returns a long pointer (handle) to native instance of the {@code ImageDict} class.
    */
   public long getHandle() {
      return handle;
   }

   /**
    * Creates a deep copy of this instance.
    * 
    * @return the copy, or {@code null} if copying failed
    * @throws FaceException
    */
   @Override
   public ImageDict clone() throws FaceException {
      ImageDict clone = new ImageDict();
      int err = ImageDict.nCopyTo(handle, clone.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         // A failed copy releases the new dictionary and returns null instead of throwing.
         clone.close();
         return null;
      }
      return clone;
   }

   /**
    * Return a list of keys in the dictionary.
    * <p>
    * Method returns a list of key names to be used in order to operate on the elements of the dictionary.
    * 
    * @return {@link StringList} containing keys of the dictionary.
    */
   public StringList getKeys() throws FaceException {
      // The key list is a new native object. It is closed here only if filling it fails, and
      // otherwise the caller closes it.
      StringList keys = new StringList();
      int err = ImageDict.nGetKeys(handle, keys.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         keys.close();
         throw new FaceException(err);
      }
      return keys;
   }

   /**
    * Clear the dictionary.
    * <p>
    * Clears all key/value pairs. After {@code clear} has been called, {@link ImageDict#getCount()} will return 0.
    */
   public void clear() throws FaceException {
      int err = ImageDict.nClear(handle);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Adds the specified key and value pair to the {@code ImageDict}.
    * <p>
    * If the key already exists, an exception is thrown.
    * 
    * @param key
    * @param imageItem
    */
   public void add(String key, Image imageItem) throws FaceException {
      // Only the handle of imageItem is passed, and its disposable flag is unchanged, so closing
      // imageItem still disposes its native object.
      int err = ImageDict.nAdd(handle, key, imageItem.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Returns Image for specified key.
    * <p>
    * If the requested key is not in the dictionary, an exception is thrown.
    * 
    * @param key
    * @return the image stored under {@code key}
    */
   public Image get(String key) throws FaceException {
      // Each call makes a new disposable Image for the native side to fill. Every returned value,
      // including those from the iterator, must be closed by the caller.
      Image imageItem = new Image();
      int err = ImageDict.nGet(handle, key, imageItem.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         imageItem.close();
         throw new FaceException(err);
      }
      return imageItem;
   }

   /**
    * Updates the value associated with the supplied key.
    * 
    * @param key
    * @param imageItem
    */
   public void set(String key, Image imageItem) throws FaceException {
      int err = ImageDict.nSet(handle, key, imageItem.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Returns the number of values of the dictionary.
    * 
    * @return the number of values
    */
   public int getCount() throws FaceException {
      int[] countArray = new int[1];
      int err = ImageDict.nGetCount(handle, countArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return countArray[0];
   }

   /**
    * Determines whether the {@code ImageDict} contains the specified key.
    * 
    * @param key
    * @return {@code true} if the key is present
    */
   public boolean containsKey(String key) throws FaceException {
      boolean[] resultArray = new boolean[1];
      // The answer comes back through the one-element array, and the return value carries only the
      // error code.
      int err = ImageDict.nContainsKey(handle, key, resultArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return resultArray[0];
   }

   /**
    * Removes the value with the specified key.
    * 
    * @param key
    */
   public void remove(String key) throws FaceException {
      int err = ImageDict.nRemove(handle, key);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   static native int nInitialize(long[] pHandle);

   static native int nDispose(long[] pHandle);

   static native int nCopyTo(long handle, long dstHandle);

   static native int nGetKeys(long handle, long keysHandle);

   static native int nClear(long handle);

   static native int nAdd(long handle, String key, long imageHandle);

   static native int nGet(long handle, String key, long imageHandle);

   static native int nSet(long handle, String key, long imageHandle);

   static native int nGetCount(long handle, int[] countArray);

   static native int nContainsKey(long handle, String key, boolean[] resultArray);

   static native int nRemove(long handle, String key);

   @Override
   public Iterator<Image> iterator() {
      // Keys and count are read once when the iterator is created. Entries added later are not
      // visited, and a key removed meanwhile makes get throw.
      return new Iterator<Image>() {

         private int index = 0;
         private final StringList keyList = getKeys();
         // Count and keys come from two separate calls. The walk is bounded by size, not by the
         // length of the key list.
         private final int size = getCount();

         @Override
         public boolean hasNext() {
            // The key list is released once the walk is over.
            if (index >= size) keyList.close();
            return index < size;
         }

         @Override
         public Image next() {
            // Calling hasNext here also releases the key list once the end is reached.
            if (!hasNext()) {
               throw new NoSuchElementException();
            }
            // get declares FaceException but next declares none, so FaceException is unchecked and
            // a failed lookup propagates out of next. Each image returned is new and must be
            // closed.
            return get(keyList.get(index++));
         }
      };
   }

}
