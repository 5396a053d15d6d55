package eu.id3.face;

/**
 * Template format codes reported by the native side. UNDEFINED is 0.
 */
public enum FaceTemplateFormat {

	/** Undefined format */
	UNDEFINED(0),

	/** Template format V8A */
	V8A(8586),

	/** Template format V8B */
	V8B(8587),

	/** Template format V9A */
	V9A(8602),

	/** Template format V9B */
	V9B(8603),

	/** Template format V9C */
	V9C(8604),

	/** Periocular template format V2A */
	PERIOCULAR_V2A(8746),

	/** Periocular template format V2B */
	PERIOCULAR_V2B(8747);

	private final int value;

	private FaceTemplateFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * An unlisted code throws IllegalArgumentException; FaceTemplate.getFormat relies on this
	 * lookup.
	 */
	public static FaceTemplateFormat fromValue(int value) {
		FaceTemplateFormat[] faceTemplateFormatArray = FaceTemplateFormat.values();
		for (FaceTemplateFormat faceTemplateFormat : faceTemplateFormatArray) {
			if (faceTemplateFormat.getValue() == value) {
				return faceTemplateFormat;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	/**
	 * Passes the format code to the native message lookup.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(this.value);
	}

	static native String nGetFaceErrorMessage(int value);

}
