package eu.id3.face;

/**
 * This enum represents return codes in FaceException error messages.
 */
public enum ImageError {
   /** Operation completed successfully */
   SUCCESS(0),
   /** Insufficient buffer error */
   INSUFFICIENT_BUFFER(-1),
   /** Object does not exist or wrong parameter */
   OBJECT_DOES_NOT_EXIST(-2),
   /** Base value for range restriction purposes */
   BASE(-3000),
   /** Minimum value for range restriction purposes */
   MINIMUM(-3999),
   /** Invalid handle passed to a function */
   INVALID_HANDLE(-3001),
   /** Invalid parameter passed to a function */
   INVALID_PARAMETER(-3002),
   /** Image size mismatch between two or more objects */
   IMAGE_SIZE_MISMATCH(-3003),
   /** Pixel format mismatch between two or more objects */
   PIXEL_FORMAT_MISMATCH(-3004),
   /** Key already exists error */
   KEY_ALREADY_EXISTS(-3005),
   /** Key does not exist */
   KEY_NOT_FOUND(-3006),
   /** Invalid pixel format to perform current operation */
   INVALID_PIXEL_FORMAT(-3007),
   /** Issue in python module */
   PYTHON_MODULE(-3008),
   /** Function not implemented in current environment */
   FUNCTION_NOT_IMPLEMENTED(-3009),
   /** Error in image backend */
   BACKEND_ERROR(-3010),
   ;

   /**
    * Codes specific to this module lie between MINIMUM, -3999, and BASE, -3000. The listed ones
    * run from -3001 to -3010.
    */
   private final int value;

   private ImageError(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   /**
    * Returns a ImageError type for a given value.
    * @param value
    * @return the matching enum constant
    */
   public static ImageError fromValue(int value) {
      // Linear scan over all constants. An unknown code throws IllegalArgumentException rather
      // than returning null, so converting raw native codes must allow for that.
      ImageError[] types = ImageError.values();
      for (ImageError type : types) {
         if (type.getValue()==value) {
            return type;
         }
      }
      throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
   }

   /** 
    * Returns message for this error value.
    * @return a brief description of the error message.
    */
   String getMessage() {
      // The text comes from the native library, and this enum does not load that library itself.
      return nGetFaceErrorMessage(value);
   }

   static native String nGetFaceErrorMessage(int errorValue);
   
}
