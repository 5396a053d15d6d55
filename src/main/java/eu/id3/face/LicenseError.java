/*
 * Maps license result codes between enum constants and the int values exchanged with native code.
 * getValue gives a constant's code, fromValue searches all constants for a matching code, and
 * getMessage hands the code to a native method and returns its string. Every code is negative
 * except SUCCESS, which is zero.
 */
package eu.id3.face;

public enum LicenseError {

    /**
     * SUCCESS.
     */
    SUCCESS(0),
    /**
     * INSUFFICIENT_BUFFER.
     */
    INSUFFICIENT_BUFFER(-1),
    /**
     * OBJECT_DOES_NOT_EXIST.
     */
    OBJECT_DOES_NOT_EXIST(-2),
    /**
     * BASE.
     */
    BASE(-100),
    /**
     * MINIMUM.
     */
    MINIMUM(-999),
    /**
     * INVALID_HANDLE error.
     */
    INVALID_HANDLE(-101),
    /**
     * INVALID_PARAMETER error.
     */
    INVALID_PARAMETER(-102),
    /**
     * LICENSE_NOT_FOUND error.
     */
    LICENSE_NOT_FOUND(-103),
    /**
     * INVALID_LICENSE error.
     */
    INVALID_LICENSE(-104),
    /**
     * EXPIRED_LICENSE error.
     */
    EXPIRED_LICENSE(-105),
    /**
     * INVALID_HARDWARE_ID error.
     */
    INVALID_HARDWARE_ID(-106),
    /**
     * ALREADY_FULFILLED error.
     */
    ALREADY_FULFILLED(-107),
    /**
     * MODULE_ERROR error.
     */
    MODULE_ERROR(-108),
    /**
     * WRITE_ERROR error.
     */
    WRITE_ERROR(-109),
    /**
     * INSUFFICIENT_LICENSE_CREDITS error.
     */
    INSUFFICIENT_LICENSE_CREDITS(-110),
    /**
     * INVALID_SERIAL error.
     */
    INVALID_SERIAL(-111),
    /**
     * INVALID_CREDENTIALS error.
     */
    INVALID_CREDENTIALS(-112),
    /**
     * REVOKED_LICENSE error.
     */
    REVOKED_LICENSE(-113),
    /**
     * BLOCKED_LICENSE error.
     */
    BLOCKED_LICENSE(-114),
    /**
     * UNREACHABLE_SERVER error.
     */
    UNREACHABLE_SERVER(-115),
    /**
     * LICENSE_OTHER_ERROR error.
     */
    LICENSE_OTHER_ERROR(-116),
    /**
     * MISSING_FILE error.
     */
    MISSING_FILE(-117),
    /**
     * DEVICE_NOT_COMPATIBLE error.
     */
    DEVICE_NOT_COMPATIBLE(-118),;

    /**
     * Fixed at construction; this is the code passed to native calls and the one fromValue matches
     * against.
     */
    private final int value;

    LicenseError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search in declaration order over every constant; the codes are all distinct, so at
     * most one matches. For example, fromValue(-105) returns EXPIRED_LICENSE, while
     * fromValue(-119) or any positive value reaches the throw.
     */
    public static LicenseError fromValue(int value) {
        LicenseError[] types = LicenseError.values();
        for (LicenseError type : types) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes get no fallback constant, so converting an unexpected native result raises
        // an unchecked exception.
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    /**
     * Package-private; the string comes wholly from the native side, and nothing here checks it or
     * handles a null return.
     */
    String getMessage() {
        return nGetFaceErrorMessage(value);
    }

    static native String nGetFaceErrorMessage(int value);

}
