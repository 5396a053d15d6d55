package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>
 * This class implements an interface similar to the standard library's vector&lt;Image&gt; container and must be used to pass input and/or
 * store output parameters Image type values.
 * <p>
 * All {@code ImageList} instances are instances of {@link AutoCloseable} to control the life cycle of the underlying native resources.
 */
public class ImageList implements AutoCloseable, Serializable, Iterable<Image> {

   /**
    * Handle and flag are transient, so elements are not serialized. A deserialized instance has
    * handle 0 and is never disposed.
    */
   private static final long serialVersionUID = 1L;

   static {
      FaceNative.loadLibraries();
   }

   private transient long handle;
   private transient boolean disposable = true;

   /**
    * Initializes a new instance of the {@code ImageList} class.
    * <p>
    * No underlying elements are allocated for the resulting object.
    * 
    * @throws FaceException
    */
   public ImageList() throws FaceException {
      long[] pHandle = new long[1];
      pHandle[0] = 0l;
      int err = ImageList.nInitialize(pHandle);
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
   public ImageList(long handle) throws FaceException {
      // Only borrows the handle, so close leaves the native list to its creator.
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
         ImageList.nDispose(pHandle);
         handle = pHandle[0];
      }
   }

   @Override
   protected void finalize() {
      close();
   }

   /**
    * Returns a long pointer (handle) to native instance of the {@code ImageList} class.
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
   public ImageList clone() throws FaceException {
      ImageList clone = new ImageList();
      int err = ImageList.nCopyTo(handle, clone.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         // A failed copy releases the new list and returns null instead of throwing.
         clone.close();
         return null;
      }
      return clone;
   }

   /**
    * Removes all elements from the collection.
    */
   public void clear() throws FaceException {
      int err = ImageList.nClear(handle);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Adds the specified element to the instance of {@code ImageList}.
    * 
    * @param imageItem
    */
   public void add(Image imageItem) throws FaceException {
      // Only the handle of imageItem is passed, and its disposable flag is unchanged, so the
      // caller still closes imageItem.
      int err = ImageList.nAdd(handle, imageItem.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Returns Image for specified index.
    * 
    * @param index
    * @return the image at {@code index}
    */
   public Image get(int index) throws FaceException {
      // Each call makes a new disposable Image for the native side to fill, and the caller must
      // close every returned value.
      Image imageItem = new Image();
      int err = ImageList.nGet(handle, index, imageItem.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         imageItem.close();
         throw new FaceException(err);
      }
      return imageItem;
   }

   /**
    * Sets Image for specified index.
    * 
    * @param index
    * @param imageItem
    */
   public void set(int index, Image imageItem) throws FaceException {
      // As with add, only the handle is passed and imageItem stays the caller's to close.
      int err = ImageList.nSet(handle, index, imageItem.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Returns the number of values of the collection.
    * 
    * @return the number of values
    */
   public int getCount() throws FaceException {
      int[] countArray = new int[1];
      int err = ImageList.nGetCount(handle, countArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return countArray[0];
   }

   /**
    * Removes the element at the specified index of the {@code ImageList}.
    * 
    * @param index
    */
   public void removeAt(int index) throws FaceException {
      int err = ImageList.nRemoveAt(handle, index);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Resizes the list of images to a new array size.
    * 
    * @param newSize
    */
   public void resize(int newSize) throws FaceException {
      // Changes the number of elements in the list, not the dimensions of any image, unlike
      // Image.resize.
      int err = ImageList.nResize(handle, newSize);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   static native int nInitialize(long[] pHandle);

   static native int nDispose(long[] pHandle);

   static native int nCopyTo(long handle, long dstHandle);

   static native int nClear(long handle);

   static native int nAdd(long handle, long imageHandle);

   static native int nGet(long handle, int index, long imageHandle);

   static native int nSet(long handle, int index, long imageHandle);

   static native int nGetCount(long handle, int[] countArray);

   static native int nRemoveAt(long handle, int index);

   static native int nResize(long handle, int newSize);

   @Override
   public Iterator<Image> iterator() {
      // The count is read once when the iterator is created. Elements added later are not visited,
      // and after a removal a later get fails with an exception.
      return new Iterator<Image>() {

         private int index = 0;
         private final int size = getCount();

         @Override
         public boolean hasNext() {
            return index < size;
         }

         @Override
         public Image next() {
            if (!hasNext()) {
               throw new NoSuchElementException();
            }
            // Each returned image is a new wrapper that the caller must close. A FaceException
            // from get propagates out of next unchecked.
            return get(index++);
         }
      };
   }

}
