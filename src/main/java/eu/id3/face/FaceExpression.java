package eu.id3.face;

/**
 * Values match the integer codes used by the native library.
 */
public enum FaceExpression {

	UNKNOWN(0), // Cannot determine the current expression
	ANGRINESS(1), // The individual expresses anger
	DISGUST(2), // The individual expresses repugnance
	FEAR(3), // The individual expresses fear
	HAPPINESS(4), // The individual expresses a feeling of joy
	NEUTRALITY(5), // The individual expresses no emotion
	SADNESS(6), // The individual expresses sadness
	SURPRISE(7), // The individual expresses surprise

    ;
	
	private final int value;

	private FaceExpression(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Throws IllegalArgumentException for any value outside 0 to 7.
	 */
	public static FaceExpression fromValue(int value) {
		FaceExpression[] types = FaceExpression.values();
		for ( FaceExpression type : types ) {
			if ( type.getValue() == value ) {
				return (type);
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	/**
	 * Passes the expression value to the error-message native function, so the text returned is
	 * the one for the error code with the same number.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(this.value);
	}
		
	 static native String nGetFaceErrorMessage(int value);

}
