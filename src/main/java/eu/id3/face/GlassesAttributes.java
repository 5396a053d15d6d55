package eu.id3.face;

/**
 * This class represents a glasses attributes Java wrapper.
 */
public class GlassesAttributes {

    /**
     * Level of visibility of the eyes within the glasses.
     */
    public int frameOnEye;

    /**
     * The glasses frame is thick.
     */
    public int heavyFrame;

    /**
     * The glasses lens are tinted like sun-glasses.
     */
    public int tintedGlasses;

    /**
     * Constructor.
     */
    public GlassesAttributes() {
    }

    /**
     * Constructor.
     *
     * @param frameOnEye     Level of visibility of the eyes within the glasses.
     * @param heavyFrame     The glasses frame is thick.
     * @param tintedGlasses  The glasses lens are tinted like sun-glasses.
     */
    public GlassesAttributes(int frameOnEye, int heavyFrame, int tintedGlasses) {
        // Values are stored as given, with no range check.
        this.frameOnEye = frameOnEye;
        this.heavyFrame = heavyFrame;
        this.tintedGlasses = tintedGlasses;
    }

    /**
     * Constructor.
     *
     * @param glassesAttributes The glasses attributes instance.
     */
    public GlassesAttributes(GlassesAttributes glassesAttributes) {
        // Copies all three fields into an independent instance.
        this.frameOnEye = glassesAttributes.frameOnEye;
        this.heavyFrame = glassesAttributes.heavyFrame;
        this.tintedGlasses = glassesAttributes.tintedGlasses;
    }

    @Override
    public boolean equals(Object obj) {
        // The cast throws for a non-GlassesAttributes argument and null throws
        // NullPointerException; hashCode is not overridden to match this equality.
        GlassesAttributes item = (GlassesAttributes) obj;
        return frameOnEye == item.frameOnEye &&
                heavyFrame == item.heavyFrame &&
                tintedGlasses == item.tintedGlasses;
    }
}
