package eu.id3.face;

/**
 * Represents the supported pooling methods.
 */
public enum PoolingMethod {
	/**
	 * The average of the features.
	 */
	AVERAGE(0),
	/**
	 * The maximum value of the features on Position.
	 */
	MAXIMUM(1),
	;

	private final int value;

	/**
	 * Values start at 0 and match declaration order.
	 */
	PoolingMethod(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any code other than 0 or 1 throws IllegalArgumentException.
	 */
	public static PoolingMethod fromValue(int value) {
		PoolingMethod[] types = PoolingMethod.values();
		for (PoolingMethod type : types) {
			if (type.getValue() == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	String getMessage() {
		return nGetFaceErrorMessage(value);
	}
	static native String nGetFaceErrorMessage(int value);
}
