package eu.id3.face;

/**
 * <p>
 * <b>Byte values : </b>
 * </p>
 * <ul>
 * <li>{@link #UNDEFINED = 255}</li>
 * <li>{@link #CORRECT = 0}</li>
 * <li>{@link #TOO_CLOSE = 1}</li>
 * <li>{@link #TOO_FAR = 2}</li>
 * <li>{@link #TOO_LEFT = 4}</li>
 * <li>{@link #TOO_RIGHT = 8}</li>
 * <li>{@link #TOO_HIGH = 16}</li>
 * <li>{@link #TOO_LOW = 32}</li>
 * </ul>
 * 
 */
public enum SubjectPosition
{
	/**
	 * UNDEFINED is 0xFF, outside the flag bits, while CORRECT is zero with no flags set.
	 */
	UNDEFINED(0xFF),
	CORRECT(0x00000000),
	/**
	 * Values from TOO_CLOSE onward are single bits; fromValue matches only exact values, so a
	 * combination such as TOO_LEFT|TOO_HIGH (4|16 = 20) throws.
	 */
	TOO_CLOSE(0x00000001),
	TOO_FAR(0x00000002),
	TOO_LEFT(0x00000004),
	TOO_RIGHT(0x00000008),
	TOO_HIGH(0x00000010),
	TOO_LOW(0x00000020);

    private final int value;

	SubjectPosition(int value) {
        this.value = value;
    }
    
	public int getValue() {
        return value;
    }

    /**
     * Retrieves the corresponding <code>SubjectPosition</code> enum
     * from the specified integer value.
     *
     * @param value 	the value to find
     * @return			The corresponding <code>SubjectPosition</code> enum
     * @throws			IllegalArgumentException
     */
    public static SubjectPosition fromValue(int value) {
    	// Exact match over all constants; any unknown value or combined flags throws
    	// IllegalArgumentException.
    	SubjectPosition[] types = SubjectPosition.values();
		for(SubjectPosition type:types) {
			if(type.getValue() == value) return type;
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }
	
	/**
	 * The position value is passed to the shared native message lookup.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(value);
	}
	
	static native String nGetFaceErrorMessage(int value);
}
