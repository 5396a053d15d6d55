package eu.id3.face;

import java.util.Objects;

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
        // A null argument fails instanceof and yields false; hashCode hashes the same three fields.
        if (!(obj instanceof GlassesAttributes)) return false;
        GlassesAttributes item = (GlassesAttributes) obj;
        return frameOnEye == item.frameOnEye &&
                heavyFrame == item.heavyFrame &&
                tintedGlasses == item.tintedGlasses;
    }

    @Override
    public int hashCode() {
        return Objects.hash(frameOnEye, heavyFrame, tintedGlasses);
    }
}
