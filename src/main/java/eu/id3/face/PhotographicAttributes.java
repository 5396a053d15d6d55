/*
 * Holds eight integer photographic attribute values for a face as public mutable fields, with
 * constructors that set them all at once or copy another instance. equals and hashCode cover the
 * same eight fields, so instances with equal values compare equal and hash alike. Because the
 * fields stay mutable, changing one after the object is stored in a hash-based collection changes
 * its hash.
 */
package eu.id3.face;

import java.util.Objects;

/**
 * PhotographicAttributes object containing the photographic attributes.
 */
public class PhotographicAttributes {
    /**
     * Face brightness.
     */
    public int equalBrightness;
    /**
     * Dynamic range of a face.
     */
    public int faceDynamicRange;
    /**
     * Reflection of the flash.
     */
    public int flashReflection;
    /**
     * Natural skin color level.
     */
    public int naturalSkinColor;
    /**
     * Over exposed level.
     */
    public int overExposure;
    /**
     * Pixelation level.
     */
    public int pixelation;
    /**
     * Sharpness level.
     */
    public int sharpness;
    /**
     * Under exposed level.
     */
    public int underExposure;

    /**
     * PhotographicAttributes() default constructor.
     */
    public PhotographicAttributes() {

    }

    /**
     * PhotographicAttributes() constructor.
     */
    public PhotographicAttributes(int equalBrightness, int faceDynamicRange, int flashReflection, int naturalSkinColor, int overExposure, int pixelation,
            int sharpness, int underExposure) {
        // All eight parameters are int, so callers must pass them in exactly this order; swapped
        // arguments still compile.
        this.equalBrightness = equalBrightness;
        this.faceDynamicRange = faceDynamicRange;
        this.flashReflection = flashReflection;
        this.naturalSkinColor = naturalSkinColor;
        this.overExposure = overExposure;
        this.pixelation = pixelation;
        this.sharpness = sharpness;
        this.underExposure = underExposure;
    }

    /**
     * PhotographicAttributes(PhotographicAttributes photographicAttributes) copy constructor.
     */
    public PhotographicAttributes(PhotographicAttributes photographicAttributes) {
        // Copies each primitive field, so the new object shares no state with the source; a null
        // argument throws NullPointerException on the first access.
        this.equalBrightness = photographicAttributes.equalBrightness;
        this.faceDynamicRange = photographicAttributes.faceDynamicRange;
        this.flashReflection = photographicAttributes.flashReflection;
        this.naturalSkinColor = photographicAttributes.naturalSkinColor;
        this.overExposure = photographicAttributes.overExposure;
        this.pixelation = photographicAttributes.pixelation;
        this.sharpness = photographicAttributes.sharpness;
        this.underExposure = photographicAttributes.underExposure;
    }

    /**
     * Compares all eight attributes, which hashCode hashes.
     */
    @Override
    public boolean equals(Object obj) {
        // A null or differently typed argument fails instanceof and yields false.
        if (!(obj instanceof PhotographicAttributes)) return false;
        // The cast cannot fail because instanceof has already passed; a subclass instance also
        // passes and is compared on these eight fields only.
        PhotographicAttributes item = (PhotographicAttributes) obj;
        return (this.equalBrightness == item.equalBrightness) && (this.faceDynamicRange == item.faceDynamicRange) && (this.flashReflection == item.flashReflection)
                && (this.naturalSkinColor == item.naturalSkinColor) && (this.overExposure == item.overExposure) && (this.pixelation == item.pixelation)
                && (this.sharpness == item.sharpness) && (this.underExposure == item.underExposure);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the eight ints into an array; this field list must match the fields
        // compared in equals, or equal objects could hash differently.
        return Objects.hash(equalBrightness, faceDynamicRange, flashReflection, naturalSkinColor,
                overExposure, pixelation, sharpness, underExposure);
    }
}
