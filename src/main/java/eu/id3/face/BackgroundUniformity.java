package eu.id3.face;

import java.util.Objects;

/**
 * Background uniformity analysis of the face.
 *
 */
public class BackgroundUniformity {

    /** Color uniformity */
    public int colorUniformity;
    /** Structure uniformity */
    public int structureUniformity;

    /**
     * Default constructor.
     */
    public BackgroundUniformity() {}

    /**
     * Constructor with the color uniformity and structure uniformity parameters.
     *
     * @param colorUniformity color uniformity
     * @param structureUniformity structure uniformity
     */
    public BackgroundUniformity(int colorUniformity, int structureUniformity) {
        // Values are stored as given; nothing here limits their range.
        this.colorUniformity = colorUniformity;
        this.structureUniformity = structureUniformity;
    }

    /**
     * Copy constructor.
     *
     * @param backgroundUniformity the {@link BackgroundUniformity} to be copied into the current object.
     */
    public BackgroundUniformity(BackgroundUniformity backgroundUniformity) {
        // Copies the two int fields one by one. A null argument throws NullPointerException.
        this.colorUniformity = backgroundUniformity.colorUniformity;
        this.structureUniformity = backgroundUniformity.structureUniformity;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof and yields false. A subclass instance can equal a base
        // instance because instanceof is used rather than a class check.
        if (!(obj instanceof BackgroundUniformity)) return false;
        BackgroundUniformity item = (BackgroundUniformity) obj;
        return this.colorUniformity == item.colorUniformity && this.structureUniformity == item.structureUniformity;
    }

    @Override
    public int hashCode() {
        return Objects.hash(colorUniformity, structureUniformity);
    }
}
