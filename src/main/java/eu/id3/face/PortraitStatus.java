package eu.id3.face;

/**
 * <p>
 * <b>Byte values : </b>
 * </p>
 * <ul>
 * <li>{@link #UNDEFINED = 0}</li>
 * <li>{@link #NO_FACE_DETECTED = 1}</li>
 * <li>{@link #CREATED = 2}</li>
 * <li>{@link #UPDATED = 3}</li>
 * </ul>
 * 
 */
public enum PortraitStatus
{
	/**
	 * Each constant carries the integer exchanged with the native library; fromValue matches on
	 * that number, so changing one breaks decoding of native results.
	 */
	UNDEFINED(0),
	NO_FACE_DETECTED(1),
	CREATED(2),
	UPDATED(3);

    private final int value;

	PortraitStatus(int value) {
        this.value = value;
    }
    
	public int getValue() {
        return value;
    }

    /**
     * Retrieves the corresponding <code>PortraitStatus</code> enum
     * from the specified integer value.
     *
     * @param value 	the value to find
     * @return			The corresponding <code>PortraitStatus</code> enum
     * @throws			IllegalArgumentException
     */
    public static PortraitStatus fromValue(int value) {
		// Linear scan over all constants; an unknown number throws rather than returning null.
		PortraitStatus[] types = PortraitStatus.values();
		for(PortraitStatus type:types) {
			if(type.getValue() == value) return type;
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }
	
	/**
	 * The status value is passed to the shared native message lookup, so the text depends on the
	 * native table for that number.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(value);
	}
	
	static native String nGetFaceErrorMessage(int value);
}
