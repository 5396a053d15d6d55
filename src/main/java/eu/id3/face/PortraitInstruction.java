package eu.id3.face;

/**
 * Instructions as native int codes; each constant's number must match the native value, because
 * fromValue searches by value and not by ordinal.
 */
public enum PortraitInstruction {
    NONE(0), 
    CENTER_FACE(1), 
    LOOK_STRAIGHT(2), 
    LOOK_AWAY(3), 
    ADJUST_LIGHTNING(4), 
    LOW_CONTRAST(5), 
    UNBALANCED_COLORS(6), 
    IMAGE_OUT_OF_FOCUS(7), 
    MOVE_CLOSER(8), 
    MOVE_BACK(9), 
    MOVE_DOWN(10), 
    MOVE_UP(11), 
    MOVE_RIGHT(12), 
    MOVE_LEFT(13), 
    STAY_STILL(14), 
    CLOSE_MOUTH(15), 
    OPEN_MOUTH(16), 
    SMILE(17), 
    ENSURE_NEUTRAL_EXPRESSION(18), 
    FACE_PARTIALLY_HIDDEN(19), 
    TURN_HEAD_LEFT(20), 
    TURN_HEAD_RIGHT(21), 
    RAISE_HEAD(22), 
    LOWER_HEAD(23), 
    ROTATE_HEAD(24), 
    TURN_HEAD_SLIGHTLY(25), 
    REMOVE_HEAD_COVERINGS(26), 
    REMOVE_FACE_MASK(27), 
    REMOVE_GLASSES(28), 
    REMOVE_SUNGLASSES(29);

    /** Internal value. */
    private final int value;

    /** Private constructor. */
    private PortraitInstruction(int value) {
        this.value = value;
    }

    /**
     * Returns the value of this enum.
     * 
     * @return The value of this enum.
     */
    public int getValue() {
        return value;
    }

    /**
     * Retrieves an instance of the enum from an integer.
     * 
     * @param value
     *            The value of the enum.
     * @return The enum of the specified value.
     */
    public static PortraitInstruction fromValue(int value) {
        PortraitInstruction[] types = values();

        for (PortraitInstruction type : types) {
            if (type.getValue() == value) {
                return type;
            }
        }

        // Unknown native codes throw here instead of mapping to NONE.
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    /**
     * Message text is looked up in native code using this constant's int value.
     */
    String getMessage() {
        return nGetFaceErrorMessage(value);
    }

    static native String nGetFaceErrorMessage(int value);
}
