package eu.id3.face;

/**
 * Codes are grouped by tens: 10s grayscale, 30s packed colour, 40s YUV; gaps mean ordinal() cannot
 * stand in for the code.
 */
public enum PixelFormat {

    /**
     * UNDEFINED pixel format.
     */
    UNDEFINED(0),
    /**
     * Grayscale 8 bits per pixel image.
     */
    GRAYSCALE_8_BITS(10),
    /**
     * Grayscale 16 bits per pixel image.
     */
    GRAYSCALE_16_BITS(20),
    /**
     * Grayscale float image.
     */
    GRAYSCALE_FLOAT(25),

    /**
     * 24 bits per pixel BGR image.
     */
    BGR_24_BITS(30),
    /**
     * 24 bits per pixel RGB image.
     */
    RGB_24_BITS(31),
    /**
     * 32 bits per pixel BGRA image.
     */
    BGRA(32),
    /**
     * 32 bits per pixel RGBA image.
     */
    RGBA(33),

    /**
     * YUV NV12 format image.
     */
    NV12(40),
    /**
     * YUV I420 format image.
     */
    I420(41),
    /**
     * YUV YUY2 format image.
     */
    YUY2(42),
    /**
     * YUV YV12 format image.
     */
    YV12(43),
    ;

    private final int value;

    PixelFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes, such as 11 or 34, throw IllegalArgumentException.
     */
    public static PixelFormat fromValue(int value) {
        PixelFormat[] types = PixelFormat.values();
        for (PixelFormat type : types) {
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
