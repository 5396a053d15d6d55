package eu.id3.face;

/**
 * This enum represents image formats with image binary data.
 */
public enum ImageFormat {
   /** The image format is Windows Bitmap (BMP). */
   BMP(0),
   /** The image format is JPEG (JPG). */
   JPEG(2),
   /** The image format is Portable Network Graphics (PNG). */
   PNG(13),
   /** The image format is Tagged Image File Format (TIFF). */
   TIFF(18),
   /** The image format is JPEG 2000 (JP2). */
   JPEG_2000(30),
   /** The image format is WebP. */
   WEBP(31),
   /** Raw pixel buffer format. */
   RAW(34),
   ;

   private final int value;

   private ImageFormat(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   /**
    * Returns a ImageFormat type for a given value.
    * @param value
    * @return the matching enum constant
    */
   public static ImageFormat fromValue(int value) {
      // Values are not contiguous (0, 2, 13, 18, 30, 31, 34), so a value such as 1 has no constant
      // and throws.
      ImageFormat[] types = ImageFormat.values();
      for (ImageFormat type : types) {
         if (type.getValue()==value) {
            return type;
         }
      }
      throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
   }

   /** 
    * Returns the native error message for this constant's value.
    * @return a brief description of the error message.
    */
   String getMessage() {
      // Relies on the native error-message function, and this enum does not load the native
      // library itself.
      return nGetFaceErrorMessage(value);
   }

   static native String nGetFaceErrorMessage(int errorValue);
   
}
