package eu.id3.face;

/**
 * Enumeration of the supports used in presentation attacks.
 */
public enum FaceAttackSupport {
    /**
     * No attack support.
     */
    NONE(0),

    /**
     * Attack performed with an ID card.
     */
    ID_CARD(1),

    /**
     * Attack performed with a screen.
     */
    SCREEN(2),

    /**
     * Attack performed with a print.
     */
    PRINT(3);

    /**
     * {@link FaceAttackSupport} object value.
     */
    private final int value;

    /**
     * Returns the {@link FaceAttackSupport} value.
     * @return {@link #value}.
     */
    public final int getValue() {
        return value;
    }

    /**
     * FaceAttackSupport constructor.
     * @param value {@link FaceAttackSupport} value.
     */
    FaceAttackSupport(int value){
        this.value = value;
    }

    /**
     * Search the corresponding {@link FaceAttackSupport} value to the passed value.
     * @param value = the {@link FaceAttackSupport} value.
     * @return The found {@link FaceAttackSupport}.
     */
    public static FaceAttackSupport fromValue(int value){
        // Linear search over all constants; there are few enough that no lookup table is kept.
        FaceAttackSupport[] types = FaceAttackSupport.values();

        for(FaceAttackSupport type: types){
            if (type.getValue() == value)
                return type;
        }
        // An unknown code is rejected instead of being mapped to NONE.
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    /**
     * Returns the message corresponding to the Id3 Face {@link FaceAttackSupport} object.
     *
     * @return The message describing the associated Id3 Face {@link FaceAttackSupport}.
     */
    String getMessage() {
        // The text comes from the native error-message lookup, keyed by this constant's integer
        // value.
        return nGetFaceErrorMessage(this.value);
    }

    static native String nGetFaceErrorMessage(int errorValue);
}
