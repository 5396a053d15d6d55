/*
 * Maps license types to the int codes 1 to 3 and back, with fromValue searching the constants and
 * getMessage passing the code to a native method.
 */
package eu.id3.face;

/**
 * Enumeration defining all supported license types.
 */
public enum LicenseType {
	/**
	 * CLASSIC type.
	 */
	CLASSIC(1),
	/**
	 * TRIAL type.
	 */
	TRIAL(2),
	/**
	 * ONLINE type.
	 */
	ONLINE(3),
	;

	private final int value;

	LicenseType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * fromValue(2) returns TRIAL; 0 or any code above 3 throws.
	 */
	public static LicenseType fromValue(int value) {
		LicenseType[] types = LicenseType.values();
		for (LicenseType type : types) {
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
