package eu.id3.face;

import java.io.Serializable;

/**
 * The {@code Image} class offers multi-format image loading, processing operations such as modification or cropping and saving in
 * various formats.
 * <p>
 * The following code snippet shows how to load and save an image after some processing:
 * 
 * <pre>
 * // Load picture from 'input.jpg'
 * Image im = Image.fromFile(&quot;input.jpg&quot;, PixelFormat.R8G8B8);
 * // Resize to 250x250 pixels
 * im.resize(250, 250);
 * // Save in JPEG format, compression factor 0.5
 * im.toFile(&quot;output.jpg&quot;, 0.5f);
 * </pre>
 * 
 * A variety of processing operations allow, among others, to specify the target pixel format.
 * </p>
 * <p>
 * All {@code Image} instances are instances of {@link AutoCloseable} to control the life cycle of the underlying native resources.
 * 
 * @see eu.id3.face.PixelFormat
 */
public class Image implements AutoCloseable, Serializable {

   /**
    * Both instance fields are transient, so serializing an Image carries neither pixels nor a
    * native object.
    */
   private static final long serialVersionUID = 1L;

   static {
      // Runs once, on first use of the class, so the native libraries are loaded before any native
      // method below is reached, including through the static factories.
      FaceNative.loadLibraries();
   }

   /**
    * Native object that every method passes to the native side. Because it is transient, a
    * deserialized instance holds 0 here: field initializers and constructors of a Serializable
    * class do not run on deserialization.
    */
   private transient long handle;
   /**
    * True only when this instance created its own native object, and close disposes only in that
    * case. A deserialized instance has false here, since the initializer is skipped.
    */
   private transient boolean disposable = true;

   /**
    * Initializes a new instance of the {@code Image} class.
    * <p>
    * No underlying pixel buffers are allocated for the resulting object.
    * 
    * @throws FaceException
    */
   public Image() throws FaceException {
      long[] pHandle = new long[1]; // emulating out param
      pHandle[0] = 0L;
      // The error code is the return value, and the new handle arrives in pHandle. On failure no
      // handle is kept, so the exception leaves nothing to release.
      int err = nInitialize(pHandle);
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
   public Image(long handle) throws FaceException {
      // Only borrows the handle. No native call is made and nothing is checked, and the creator of
      // the native object stays responsible for disposing it.
      this.handle = handle;
      disposable = false;
   }

   /**
    * Release the resources associated with pointers or handles.
    */
   @Override
   public void close() {
      // Borrowed handles are skipped, so closing a wrapper never disposes an object it did not
      // create.
      if (disposable) {
         long[] pHandle = new long[1]; // emulating in/out parameter
         pHandle[0] = handle;
         Image.nDispose(pHandle);
         // Whatever nDispose writes back becomes the handle. A second close, from the caller or
         // from finalize, passes that value back to nDispose.
         handle = pHandle[0];
      }
   }

   /**
    * Backup for instances that are never closed. It calls the same close, so an explicit close
    * followed by finalization takes the dispose path twice.
    */
   @Override
   protected void finalize() {
      close();
   }

   /**
    * Returns a long pointer (handle) to native instance of the {@code Image} class.
    */
   public long getHandle() {
      // Ownership stays with this instance. A wrapper built from this value with the long
      // constructor will not dispose it.
      return handle;
   }

   /**
    * Creates a deep copy of this instance.
    * 
    * @return the copy, or {@code null} if copying failed
    * @throws FaceException
    */
   @Override
   public Image clone() throws FaceException {
      // A failed copy closes the fresh image and reports failure as null rather than as an
      // exception, unlike the other operations here. A failing constructor still throws.
      Image clone = new Image();
      int err = Image.nCopyTo(handle, clone.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         clone.close();
         return null;
      }
      return clone;
   }

   /**
    * Returns image binary data stored in the buffer.
    * 
    * @return {@code byte[]} representing image binary data.
    * @throws FaceException
    */
   public byte[] getData() throws FaceException {
      // The first call passes no array, so the native side reports the required length in
      // dataSizeArray. The -1 is only a starting value.
      byte[] data = null;
      int[] dataSizeArray = new int[1]; // emulating out parameters
      dataSizeArray[0] = -1;
      int err = Image.nGetData(handle, data, dataSizeArray);
      // repeat if required buffer length
      if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
         // The array is sized exactly to the reported length, and the second call fills it. If the
         // first call already returns SUCCESS, no array is allocated and null is returned.
         data = new byte[dataSizeArray[0]];
         err = Image.nGetData(handle, data, dataSizeArray);
      }
      // Any code other than SUCCESS from either call becomes an exception. INSUFFICIENT_BUFFER on
      // the second call is not retried.
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return data;
   }

   /**
    * Returns the image height in pixels.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @return image height
    * @throws FaceException
    */
   public int getHeight() throws FaceException {
      int[] heightArray = new int[1];
      int err = Image.nGetHeight(handle, heightArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return heightArray[0];
   }

   /**
    * Returns the pixel depth (bits per pixel).
    * 
    * @return pixel depth
    * @throws FaceException
    */
   public int getPixelDepth() throws FaceException {
      int[] pixelDepthArray = new int[1];
      int err = Image.nGetPixelDepth(handle, pixelDepthArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return pixelDepthArray[0];
   }

   /**
    * Retrieve {@link PixelFormat} from the image.
    * 
    * @return pixel format
    * @throws FaceException
    */
   public PixelFormat getPixelFormat() throws FaceException {
      int[] pixelFormatArray = new int[1];
      int err = Image.nGetPixelFormat(handle, pixelFormatArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return PixelFormat.fromValue(pixelFormatArray[0]);
   }

   /**
    * Returns the number of bytes between one row of an image and the next row.
    * 
    * @return stride
    * @throws FaceException
    */
   public int getStride() throws FaceException {
      // Stride can exceed width times bytes per pixel when rows are padded. For example, 250
      // pixels at 24 bits per pixel take 750 bytes, so a stride of 752 means 2 padding bytes per
      // row.
      int[] strideArray = new int[1];
      int err = Image.nGetStride(handle, strideArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return strideArray[0];
   }

   /**
    * Returns the image width in pixels.
    * 
    * @return image width
    * @throws FaceException
    */
   public int getWidth() throws FaceException {
      int[] widthArray = new int[1];
      int err = Image.nGetWidth(handle, widthArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return widthArray[0];
   }

   /**
    * Calculates similarity measure between current image and the {@code cmpImage} image.
    * <p>
    * Both input images must contain non-null image buffers.
    * 
    * @param cmpImage
    * @return float
    * @throws FaceException
    */
   public float compare(Image cmpImage) throws FaceException {
      float[] resultArray = new float[1];
      // Only the handle of cmpImage is passed, so the caller keeps owning it and it must still be
      // open here.
      int err = Image.nCompare(handle, cmpImage.getHandle(), resultArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return resultArray[0];
   }

   /**
    * Perform gamma correction on the image. The operation is performed in-place.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param contrast
    * @param brightness
    * @param gamma
    * @throws FaceException
    */
   public void correctGamma(int contrast, int brightness, float gamma) throws FaceException {
      int err = Image.nCorrectGamma(handle, contrast, brightness, gamma);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Crop an image (ROI) by coordinates specified and return the cropped image. The image ROI is specified in pixels as the
    * rectangle with the top, left corner and of particular width and height.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param left
    * @param top
    * @param width
    * @param height
    * @return the cropped image
    * @throws FaceException
    */
   public Image crop(int left, int top, int width, int height) throws FaceException {
      // The destination is created before the native call because the native side writes into an
      // existing handle. On failure it is closed so no native image is left behind. The caller
      // owns and closes the returned image.
      Image imageCrop = new Image();
      int err = Image.nCrop(handle, left, top, width, height, imageCrop.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         imageCrop.close();
         throw new FaceException(err);
      }
      return imageCrop;
   }

   /**
    * Downscale the image to a target maximum size.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param maxSize
    * @return float
    * @throws FaceException
    */
   public float downscale(int maxSize) throws FaceException {
      float[] scaleRatioArray = new float[1];
      // The ratio comes back through the one-element array and is the method's result.
      int err = Image.nDownscale(handle, maxSize, scaleRatioArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return scaleRatioArray[0];
   }

   /**
    * Downscale the image to a target maximum size and save the output in {@code dstImage}.
    * <p>
    * Input {@code Image} must have non-null image buffer set. Target {@code dstImage} does not need to have any parameters set.
    * 
    * @param dstImage
    * @param maxSize
    * @return float
    * @throws FaceException
    */
   public float downscaleTo(Image dstImage, int maxSize) throws FaceException {
      float[] scaleRatioArray = new float[1];
      // dstImage is filled through its handle, not replaced, so the caller keeps owning and
      // closing it, also when this throws.
      int err = Image.nDownscaleTo(handle, dstImage.getHandle(), maxSize, scaleRatioArray);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return scaleRatioArray[0];
   }

   /**
    * Extract the ROI defined by {@code bounds} from the current instance into a new image.
    * <p>
    * The ROI (region of interest) is rectangular and is defined in the current image's coordinate system.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param bounds ROI (region of interest) of the input image.
    * @return the extracted image.
    * @throws FaceException
    */
   public Image extractRoi(Rectangle bounds) throws FaceException {
      // Same ownership rule as crop: the new image is closed if extraction fails, and otherwise it
      // belongs to the caller.
      Image imageRoi = new Image();
      int err = Image.nExtractRoi(handle, bounds, imageRoi.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         imageRoi.close();
         throw new FaceException(err);
      }
      return imageRoi;
   }

   /**
    * Extract the ROI defined by {@code bounds} into a new image, filling the areas outside the current image with a color specified
    * as red, green and blue components.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param bounds
    * @param colorRed
    * @param colorGreen
    * @param colorBlue
    * @return the extracted image
    * @throws FaceException
    */
   public Image extractRoiWithColor(Rectangle bounds, int colorRed, int colorGreen, int colorBlue) throws FaceException {
      Image imageRoi = new Image();
      // The color components go to the native side unchecked. As in extractRoi, the new image is
      // closed on failure.
      int err = Image.nExtractRoiWithColor(handle, bounds, colorRed, colorGreen, colorBlue, imageRoi.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         imageRoi.close();
         throw new FaceException(err);
      }
      return imageRoi;
   }

   /**
    * Flip the current image vertically, horizontally, or both vertically and horizontally. The operation is performed in-place.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param flipHorizontally
    * @param flipVertically
    * @throws FaceException
    */
   public void flip(boolean flipHorizontally, boolean flipVertically) throws FaceException {
      int err = Image.nFlip(handle, flipHorizontally, flipVertically);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Flip the current image vertically, horizontally, or both vertically and horizontally, and save the flipped image in the image
    * object provided.
    * <p>
    * Input {@code Image} must have non-null image buffer set. Output {@code dstImage} does not need to have any parameters set.
    * 
    * @param flipHorizontally
    * @param flipVertically
    * @param dstImage
    * @throws FaceException
    */
   public void flipTo(boolean flipHorizontally, boolean flipVertically, Image dstImage) throws FaceException {
      // Only dstImage is written through its handle, and the caller keeps owning it.
      int err = Image.nFlipTo(handle, flipHorizontally, flipVertically, dstImage.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Load an image from a byte array specified with a particular pixel format.
    * <p>
    * Operation uses supported source decoders - all formats available at {@link ImageFormat} or a raw pixel buffer.
    * <p>
    * A PixelFormat is required to be specified in order to define and recognize the input raw buffer.
    * 
    * @param data
    * @param pixelFormat
    * @return the loaded image
    * @throws FaceException
    */
   public static Image fromBuffer(byte[] data, PixelFormat pixelFormat) throws FaceException {
      // Factories start from an empty image and load into it. If loading fails, that image is
      // closed before the exception, so the caller never receives an object to release.
      Image image = new Image();
      int err = Image.nFromBuffer(image.getHandle(), data, pixelFormat.getValue());
      if (err != FaceError.SUCCESS.getValue()) {
         image.close();
         throw new FaceException(err);
      }
      return image;
   }

   /**
    * Load an image from a image file specified and converts its pixel format.
    * <p>
    * Operation uses supported source decoders - all formats available at {@link ImageFormat}.
    * 
    * @param filepath
    * @param pixelFormat
    * @return the loaded image
    * @throws FaceException
    */
   public static Image fromFile(String filepath, PixelFormat pixelFormat) throws FaceException {
      Image image = new Image();
      int err = Image.nFromFile(image.getHandle(), filepath, pixelFormat.getValue());
      if (err != FaceError.SUCCESS.getValue()) {
         image.close();
         throw new FaceException(err);
      }
      return image;
   }

   /**
    * Load an image from a byte array specified with a particular source pixel format and convert it to the target pixel format
    * specified.
    * 
    * @param pixels
    * @param width
    * @param height
    * @param stride
    * @param srcPixelFormat
    * @param dstPixelFormat
    * @return the loaded image
    * @throws FaceException
    */
   public static Image fromRawBuffer(byte[] pixels, int width, int height, int stride, PixelFormat srcPixelFormat,
         PixelFormat dstPixelFormat) throws FaceException {
      Image image = new Image();
      // stride is the byte distance between rows in pixels. A tightly packed row 640 pixels wide
      // at 3 bytes per pixel gives 1920.
      int err = Image.nFromRawBuffer(image.getHandle(), pixels, width, height, stride, srcPixelFormat.getValue(),
            dstPixelFormat.getValue());
      if (err != FaceError.SUCCESS.getValue()) {
         image.close();
         throw new FaceException(err);
      }
      return image;
   }

   /**
    * Load image from YUV planes.
    * 
    * @param yPlane
    * @param uPlane
    * @param vPlane
    * @param yWidth
    * @param yHeight
    * @param uvPixelStride
    * @param uvRowStride
    * @param dstPixelFormat
    * @return the loaded image
    * @throws FaceException
    */
   public static Image fromYuvPlanes(byte[] yPlane, byte[] uPlane, byte[] vPlane, int yWidth, int yHeight, int uvPixelStride,
         int uvRowStride, PixelFormat dstPixelFormat) throws FaceException {
      Image image = new Image();
      // The Y plane has no stride argument, so yWidth and yHeight alone describe it. The two uv
      // strides apply to the U and V planes.
      int err = Image.nFromYuvPlanes(image.getHandle(), yPlane, uPlane, vPlane, yWidth, yHeight, uvPixelStride, uvRowStride,
            dstPixelFormat.getValue());
      if (err != FaceError.SUCCESS.getValue()) {
         image.close();
         throw new FaceException(err);
      }
      return image;
   }

   /**
    * Pads the current image with the colors specified. The operation is performed in-place.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param top number of pixels to pad at the top edge of the image
    * @param left number of pixels to pad at the left edge of the image
    * @param bottom number of pixels to pad at the bottom edge of the image
    * @param right number of pixels to pad at the right edge of the image
    * @param colorRed red component of color
    * @param colorGreen green component of color
    * @param colorBlue blue component of color
    * @throws FaceException
    */
   public void pad(int top, int left, int bottom, int right, int colorRed, int colorGreen, int colorBlue) throws FaceException {
      // Arguments run top, left, bottom, right, which differs from the left, top order of crop.
      int err = Image.nPad(handle, top, left, bottom, right, colorRed, colorGreen, colorBlue);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Reallocates image data buffer in the image object to have the dimension specified.
    * 
    * @param width
    * @param height
    * @param pixelFormat
    */
   public void reallocate(int width, int height, PixelFormat pixelFormat) throws FaceException {
      int err = Image.nReallocate(handle, width, height, pixelFormat.getValue());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Resize the image to the new dimensions. The operation is performed in-place.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param width
    * @param height
    * @throws FaceException
    */
   public void resize(int width, int height) throws FaceException {
      // Like all in-place operations, this acts on the native object behind handle, so other
      // wrappers borrowing that handle see the change.
      int err = Image.nResize(handle, width, height);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Resize the image to the new dimensions.
    * <p>
    * Input {@code Image} must have non-null image buffer set. Target {@code dstImage} does not need to have any parameters set or a
    * buffer reserved.
    * 
    * @param width
    * @param height
    * @param dstImage
    * @throws FaceException
    */
   public void resizeTo(int width, int height, Image dstImage) throws FaceException {
      int err = Image.nResizeTo(handle, width, height, dstImage.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Rotate the image counter-clockwise on the angle defined. The operation is performed in-place.
    * <p>
    * The angle should be within the range -360 &lt; angle &lt; 360.
    * <p>
    * Input {@code Image} must have non-null image buffer set.
    * 
    * @param angle angle of rotation in degrees
    * @throws FaceException
    */
   public void rotate(int angle) throws FaceException {
      // The angle range in the doc comment is not checked here. Any value is passed on, and
      // rejection comes only as a native error code.
      int err = Image.nRotate(handle, angle);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Rotate the current image counter-clockwise on the angle defined and save the output in another image object.
    * <p>
    * The angle should be within the range -360 &lt; angle &lt; 360.
    * <p>
    * Input {@code Image} must have non-null image buffer set. Target {@code dstImage} does not need to have any parameters set.
    * 
    * @param angle angle of rotation in degrees
    * @param dstImage target Image object
    * @throws FaceException
    */
   public void rotateTo(int angle, Image dstImage) throws FaceException {
      int err = Image.nRotateTo(handle, angle, dstImage.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Returns a byte representation of the image.
    * <p>
    * Saves image in {@link ImageFormat} supported.
    * <p>
    * Compression level is used for images supporting this feature such as JPEG and PNG.
    * 
    * @param imageFormat
    * @param compressionLevel
    * @return byte[] representation of the image in the requested image format.
    * @throws FaceException
    */
   public byte[] toBuffer(ImageFormat imageFormat, float compressionLevel) throws FaceException {
      // Same two-call sizing as getData. Both calls must get the same format and compression
      // level, because the length reported by the first call holds for that encoding only.
      byte[] data = null;
      int[] dataSizeArray = new int[1]; // emulating out parameters
      dataSizeArray[0] = -1;
      int err = Image.nToBuffer(handle, imageFormat.getValue(), compressionLevel, data, dataSizeArray);
      // repeat if required buffer length
      if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
         data = new byte[dataSizeArray[0]];
         err = Image.nToBuffer(handle, imageFormat.getValue(), compressionLevel, data, dataSizeArray);
      }
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
      return data;
   }

   /**
    * Saves the image in {@link ImageFormat} supported to a {@link ImageBuffer} supplied as the third parameter.
    * <p>
    * Compression level is used for images supporting this feature such as JPEG and PNG.
    * 
    * @param imageFormat
    * @param compressionLevel
    * @param buffer
    * @throws FaceException
    */
   public void toBufferObject(ImageFormat imageFormat, float compressionLevel, ImageBuffer buffer) throws FaceException {
      // The encoded bytes go into the native object behind buffer, which the caller owns and
      // closes. toBuffer returns a Java array instead.
      int err = Image.nToBufferObject(handle, imageFormat.getValue(), compressionLevel, buffer.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Saves the image to a file specified.
    * <p>
    * Creates the file specified as {@code filepath} in an {@link ImageFormat} supported.
    * <p>
    * Compression level is used for images supporting this feature such as JPEG and PNG.
    * 
    * @param filepath
    * @param compressionLevel
    * @throws FaceException
    */
   public void toFile(String filepath, float compressionLevel) throws FaceException {
      // Unlike toBuffer, no format argument is passed here.
      int err = Image.nToFile(handle, filepath, compressionLevel);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Saves the image to the buffer supplied.
    * <p>
    * The buffer will use the target {@code pixelFormat} specified.
    * 
    * @param pixelFormat
    * @param buffer output {@link ImageBuffer}.
    */
   public void toRawBuffer(PixelFormat pixelFormat, ImageBuffer buffer) throws FaceException {
      int err = Image.nToRawBuffer(handle, pixelFormat.getValue(), buffer.getHandle());
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Transposes the current image. The operation is performed in-place.
    * 
    * @throws FaceException
    */
   public void transpose() throws FaceException {
      // Transposing swaps the dimensions, so a 640x480 image becomes 480x640.
      int err = Image.nTranspose(handle);
      if (err != FaceError.SUCCESS.getValue()) {
         throw new FaceException(err);
      }
   }

   /**
    * Every native function returns an error code that is compared with FaceError values. Results
    * come back through one-element arrays or destination handles.
    */
   static native int nInitialize(long[] pHandle);

   static native int nDispose(long[] pHandle);

   static native int nCopyTo(long handle, long dstHandle);

   static native int nGetData(long handle, byte[] data, int[] dataSizeArray);

   static native int nGetHeight(long handle, int[] heightArray);

   static native int nGetPixelDepth(long handle, int[] pixelDepthArray);

   static native int nGetPixelFormat(long handle, int[] pixelFormatArray);

   static native int nGetStride(long handle, int[] strideArray);

   static native int nGetWidth(long handle, int[] widthArray);

   static native int nCompare(long handle, long cmpHandle, float[] resultArray);

   static native int nCorrectGamma(long handle, int contrast, int brightness, float gamma);

   static native int nCrop(long handle, int left, int top, int width, int height, long dstHandle);

   static native int nDownscale(long handle, int maxSize, float[] scaleRatioArray);

   static native int nDownscaleTo(long handle, long dstHandle, int maxSize, float[] scaleRatioArray);

   static native int nExtractRoi(long handle, Rectangle bounds, long dstHandle);

   static native int nExtractRoiWithColor(long handle, Rectangle bounds, int colorRed, int colorGreen, int colorBlue,
         long dstHandle);

   static native int nFlip(long handle, boolean flipHorizontally, boolean flipVertically);

   static native int nFlipTo(long handle, boolean flipHorizontally, boolean flipVertically, long dstHandle);

   static native int nFromBuffer(long handle, byte[] data, int pixelFormat);

   static native int nFromFile(long handle, String filepath, int pixelFormat);

   static native int nFromRawBuffer(long handle, byte[] pixels, int width, int height, int stride, int srcPixelFormat,
         int dstPixelFormat);

   static native int nFromYuvPlanes(long handle, byte[] yPlane, byte[] uPlane, byte[] vPlane, int yWidth, int yHeight,
         int uvPixelStride, int uvRowStride, int dstPixelFormat);

   static native int nPad(long handle, int top, int left, int bottom, int right, int colorRed, int colorGreen, int colorBlue);

   static native int nReallocate(long handle, int width, int height, int pixelFormat);

   static native int nResize(long handle, int width, int height);

   static native int nResizeTo(long handle, int width, int height, long dstHandle);

   static native int nRotate(long handle, int angle);

   static native int nRotateTo(long handle, int angle, long dstHandle);

   static native int nToBuffer(long handle, int imageFormat, float compressionLevel, byte[] data, int[] dataSizeArray);

   static native int nToBufferObject(long handle, int imageFormat, float compressionLevel, long bufferHandle);

   static native int nToFile(long handle, String filepath, float compressionLevel);

   static native int nToRawBuffer(long handle, int pixelFormat, long bufferHandle);

   static native int nTranspose(long handle);

}
