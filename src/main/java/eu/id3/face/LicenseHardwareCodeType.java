package eu.id3.face;

/**
 * Enumeration defining all supported hardware code types.
 */
public enum LicenseHardwareCodeType {
	/**
	 * WINDOWS_OS code.
	 */
	WINDOWS_OS(1),
	/**
	 * LINUX_OS code.
	 */
	LINUX_OS(3),
	/**
	 * ANDROID code.
	 */
	ANDROID(5),
	/**
	 * ANDROID_PACKAGE_NAME code.
	 */
	ANDROID_PACKAGE_NAME(6),
	/**
	 * IOS code.
	 */
	IOS(7),
	/**
	 * MAC_OS code.
	 */
	MAC_OS(8),
	/**
	 * JETSON_NANO code.
	 */
	JETSON_NANO(9),
	/**
	 * IOS_BUNDLE_ID code.
	 */
	IOS_BUNDLE_ID(10),
	/**
	 * WINDOWS_USB code.
	 */
	WINDOWS_USB(11),
	/**
	 * SMART_CARD code.
	 */
	SMART_CARD(12),
	;

	private final int value;

	/**
	 * Codes are not contiguous; 2 and 4 are unused, so values cannot be derived from ordinal().
	 */
	LicenseHardwareCodeType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any code without a constant, such as 2 or 4, throws IllegalArgumentException.
	 */
	public static LicenseHardwareCodeType fromValue(int value) {
		LicenseHardwareCodeType[] types = LicenseHardwareCodeType.values();
		for (LicenseHardwareCodeType type : types) {
			if (type.getValue() == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	/**
	 * Passes a hardware code type value to the native error-message lookup.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(value);
	}
	static native String nGetFaceErrorMessage(int value);
}
