package eu.id3.face;

import java.util.Objects;

/**
 * This class represents a geometric attributes Java wrapper.
 */
public class GeometricAttributes {

    /**
     * Head height to image height ratio.
     */
    public int headImageHeightRatio;

    /**
     * Head width to image width ratio.
     */
    public int headImageWidthRatio;

    /**
     * Head horizontal position within image.
     */
    public int horizontalPosition;

    /**
     * Image resolution.
     */
    public int resolution;

    /**
     * Head vertical position within image.
     */
    public int verticalPosition;

    /**
     * Constructor.
     */
    public GeometricAttributes() {
    }

    /**
     * Constructor.
     *
     * @param headImageHeightRatio Head height to image height ratio.
     * @param headImageWidthRatio  Head width to image width ratio.
     * @param horizontalPosition   Head horizontal position within image.
     * @param resolution           Image resolution.
     * @param verticalPosition     Head vertical position within image.
     */
    public GeometricAttributes(int headImageHeightRatio, int headImageWidthRatio, int horizontalPosition, int resolution, int verticalPosition) {
        // Fields are public and unchecked, so any int values are accepted.
        this.headImageHeightRatio = headImageHeightRatio;
        this.headImageWidthRatio = headImageWidthRatio;
        this.horizontalPosition = horizontalPosition;
        this.resolution = resolution;
        this.verticalPosition = verticalPosition;
    }

    /**
     * Constructor.
     *
     * @param geometricAttributes The geometric attributes instance.
     */
    public GeometricAttributes(GeometricAttributes geometricAttributes) {
        // Copies all five fields, so the new instance shares no state with the source.
        this.headImageHeightRatio = geometricAttributes.headImageHeightRatio;
        this.headImageWidthRatio = geometricAttributes.headImageWidthRatio;
        this.horizontalPosition = geometricAttributes.horizontalPosition;
        this.resolution = geometricAttributes.resolution;
        this.verticalPosition = geometricAttributes.verticalPosition;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof and yields false. Equality compares all five fields,
        // which hashCode hashes.
        if (!(obj instanceof GeometricAttributes)) return false;
        GeometricAttributes item = (GeometricAttributes) obj;
        return headImageHeightRatio == item.headImageHeightRatio &&
                headImageWidthRatio == item.headImageWidthRatio &&
                horizontalPosition == item.horizontalPosition &&
                resolution == item.resolution &&
                verticalPosition == item.verticalPosition;
    }

    @Override
    public int hashCode() {
        return Objects.hash(headImageHeightRatio, headImageWidthRatio, horizontalPosition,
                resolution, verticalPosition);
    }
}
