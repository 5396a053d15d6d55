package eu.id3.face;

/**
 * Native return codes. Zero means success and every error code is negative.
 */
public enum FaceError {

	SUCCESS(0), // No error

	// Generic errors
	INSUFFICIENT_BUFFER(-1), // Provided buffer does not have sufficient size
	OBJECT_DOES_NOT_EXIST(-2), // The specified object does not exist
	/**
	 * BASE and MINIMUM bound the common and indexer codes: every code from -1001 to -1056 lies
	 * between -1000 and -1999.
	 */
	BASE(-1000),
	MINIMUM(-1999), // Minimum return code guaranteed for no error

	// Common errors (indexing + feature extraction)
	INVALID_HANDLE(-1001), // The specified handle is invalid
	INVALID_PARAMETER(-1002), // An invalid parameter was specified
	INVALID_PIXEL_FORMAT(-1004), // The image pixel format is invalid or not
									// supported
	INVALID_TEMPLATE_FORMAT(-1005), // The template format is invalid
	INVALID_LANDMARKS(-1006), // The specified landmarks are invalid
	IOD_TOO_SMALL(-1007), // The detection inter-ocular distance is too small
	INVALID_MODEL_PATH(-1008), // The specified model path is invalid
	INVALID_IMAGE_SIZE(-1010), // The image dimension is invalid

	// Run-time errors
	UNLOADED_MODEL(-1020), // The required model is not loaded
	INFERENCE_BACKEND_ERROR(-1040), // An error occurred in the inference backend
	PROCESSING_UNIT_UNAVAILABLE(-1041), // The requested processing unit is not available

	// Indexer-related errors
	INDEXER_ALREADY_INITIALIZED(-1050), // The indexer has been initialized twice
	INDEXER_ID_ALREADY_EXISTS(-1051), // The identifier already exists in the indexer
	INDEXER_INVALID_TEMPLATE_DATA(-1052), // The template data is invalid for the selected template format
	INDEXER_FULL(-1053), // The indexer is full
	INDEXER_ID_NOT_FOUND(-1054), // The specified identifier does not exist in the indexer
	INDEXER_INVALID_INDEX_FILE(-1055), // The internal format of the index file is invalid
	FUNCTION_NOT_IMPLEMENTED(-1056), // The function is not implemented

    ;
	
	private final int value;

	private FaceError(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Linear scan over all constants; a code with no matching constant throws
	 * IllegalArgumentException rather than returning null.
	 */
	public static FaceError fromValue(int value) {
		FaceError[] types = FaceError.values();
		for ( FaceError type : types ) {
			if ( type.getValue() == value ) {
				return (type);
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	/**
	 * The message text comes from the native library, keyed by the numeric code.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(this.value);
	}
		
	 static native String nGetFaceErrorMessage(int errorCode);

}
