package eu.id3.face;

import java.io.Serializable;

/**
 * The {@code ImageBuffer} class is a container for a variety of Image-compatible formats.
 * <p>
 * It enables storing in-memory binary images in supported formats (see {@link ImageFormat}).
 * <p>
 * The {@link ImageBuffer#getData()} method returns data as a byte array according to the format specified.
 * <p>
 * The {@link ImageBuffer#clone()} method copies data to a different {@link ImageBuffer} instance.
 */
public class ImageBuffer implements AutoCloseable, Serializable {

   /**
    * Handle and flag are transient, so serialization carries no buffer contents. A deserialized
    * instance has handle 0 and is not disposed by close.
    */
   private static final long serialVersionUID = 1L;

   static {
      FaceNative.loadLibraries();
   }

   private transient long handle;
   private transient boolean disposable = true;

   /**
    * Initializes a new instance of the {@code ImageBuffer} class.
    * <p>
    * No underlying data is allocated for this object.
    * 
    * @throws FaceException
    */
   public ImageBuffer() throws FaceException {
      long[] pHandle = new long[1]; // emulating out param
      pHandle[0] = 0L;
      int err = ImageBuffer.nInitialize(pHandle);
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
   public ImageBuffer(long handle) throws FaceException {
      // Only borrows the handle, so close skips it and the creator remains responsible for
      // disposing it.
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
         // The value written back replaces the handle, and a repeated close from finalize passes
         // it to nDispose again.
         ImageBuffer.nDispose(pHandle);
         handle = pHandle[0];
      }
   }

   @Override
   protected void finalize() {
      close();
   }

   /**
    * Returns a long pointer (handle) to native instance of the {@code ImageBuffer} class.
    */
   public long getHandle() {
      return handle;
   }

   /**
    * Copies data to a different {@code ImageBuffer} instance.
    * 
    * @return an {@link ImageBuffer}, or {@code null} if copying failed
    * @throws FaceException
    */
   @Override
   public ImageBuffer clone() throws FaceException {
      ImageBuffer clone = new ImageBuffer();
      // On a failed copy the new buffer is released and null is returned rather than an exception.
      int err = ImageBuffer.nCopyTo(handle, clone.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         clone.close();
         return null;
      }
      return clone;
   }

   /**
    * Returns images binary data stored in a byte array.
    * 
    * @return The data stored in the buffer as a {@code byte[]}
    * @throws FaceException
    */
   public byte[] getData() throws FaceException {
      byte[] data = null;
      int[] dataSizeArray = new int[1]; // emulating out parameters
      dataSizeArray[0] = -1;
      // Same two-call sizing as Image.getData: the first call reports the length and the second
      // fills an array of exactly that size. A SUCCESS on the first call returns null.
      int err = ImageBuffer.nGetData(handle, data, dataSizeArray);
      // repeat if required buffer length
      if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
         data = new byte[dataSizeArray[0]];
         err = ImageBuffer.nGetData(handle, data, dataSizeArray);
      }
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return data;
   }

   static native int nInitialize(long[] pHandle);

   static native int nDispose(long[] pHandle);

   static native int nCopyTo(long handle, long dstHandle);

   static native int nGetData(long handle, byte[] data, int[] dataSizeArray);

}
