package eu.id3.face;

/**
 * <p>
 * <b>Byte values : </b>
 * </p>
 * <ul>
 * <li>{@link #NONE = 0}</li>
 * <li>{@link #INITIALIZED = 1}</li>
 * <li>{@link #CONFIRMED = 2}</li>
 * <li>{@link #TEMPORARY_LOST = 3}</li>
 * <li>{@link #DELETED = 4}</li>
 * </ul>
 * 
 */
public enum TrackingStatus
{
    /**
     * These integers are the tracking states reported by the native code;
     * TrackedFace.getTrackingStatus decodes them through fromValue.
     */
    NONE(0),
    INITIALIZED(1),
    CONFIRMED(2),
    TEMPORARY_LOST(3),
    DELETED(4);

    private final int value;

    TrackingStatus(int value) {
        this.value = value;
    }
    
	public int getValue() {
        return value;
    }

    /**
     * Retrieves the corresponding <code>TrackingStatus</code> enum
     * from the specified integer value.
     *
     * @param value 	the value to find
     * @return			The corresponding <code>TrackingStatus</code> enum
     * @throws			IllegalArgumentException
     */
    public static TrackingStatus fromValue(int value) {
		// Exact match over all constants; an unlisted value throws IllegalArgumentException.
		TrackingStatus[] types = TrackingStatus.values();
		for(TrackingStatus type:types) {
			if(type.getValue() == value) return type;
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }
	
	/**
	 * The state number is passed to the shared native message lookup.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(value);
	}
	
	static native String nGetFaceErrorMessage(int value);
}
