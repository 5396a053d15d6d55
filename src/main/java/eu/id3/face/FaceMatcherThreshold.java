/*
 * Pairs each named threshold with an int value, converts back from an int by scanning the
 * constants, and passes a value to a native method to get a message string.
 */
package eu.id3.face;

/**
 * Face matcher threshold
 */
public enum FaceMatcherThreshold {
    /**
     * Values rise by 1000 per extra zero in the name, from 2000 to 10000.
     */
    FMR100(2000),
    FMR1000(3000),
    FMR10000(4000),
    FMR100000(5000),
    FMR1000000(6000),
    FMR10000000(7000),
    FMR100000000(8000),
    FMR1000000000(9000),
    FMR10000000000(10000);

    private final int value;

    FaceMatcherThreshold(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only exact matches succeed: 2500 throws IllegalArgumentException.
     */
    public static FaceMatcherThreshold fromValue(int value) {
        FaceMatcherThreshold[] types = FaceMatcherThreshold.values();

        for ( FaceMatcherThreshold type : types ) {
            if ( type.getValue() == value )
                return type;
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    String getMessage() {
        return nGetFaceErrorMessage(this.value);
    }

    static native String nGetFaceErrorMessage(int value);
}
