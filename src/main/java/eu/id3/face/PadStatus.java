/*
 * Maps PadStatus constants to the int codes 0 to 2 and back, and passes a code to a native method
 * for its string.
 */
package eu.id3.face;

public enum PadStatus {

    /**
     * UNKNOWN status.
     */
    UNKNOWN(0),
    /**
     * BONAFIDE status.
     */
    BONAFIDE(1),
    /**
     * ATTACK status.
     */
    ATTACK(2),
    ;

    private final int value;

    PadStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * fromValue(2) returns ATTACK; a code outside 0 to 2 throws IllegalArgumentException rather
     * than yielding UNKNOWN.
     */
    public static PadStatus fromValue(int value) {
        PadStatus[] types = PadStatus.values();
        for (PadStatus type : types) {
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
