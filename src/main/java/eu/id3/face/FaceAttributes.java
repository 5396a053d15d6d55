package eu.id3.face;

import java.util.Objects;

/**
 * Plain result holder whose public fields are written by native analysis calls; it holds no native
 * handle.
 */
public class FaceAttributes {
    /**
     * The glasses measure.
     */
    public int glasses;

    /**
     * The hat measure.
     */
    public int hat;

    /**
     * The make up measure.
     */
    public int makeUp;

    /**
     * The gender measure.
     */
    public int male;

    /**
     * The mouth open measure.
     */
    public int mouthOpen;

    /**
     * The smile measure.
     */
    public int smile;

    /**
     * Initializes a new instance of the {@link FaceAttributes} class.
     */
    public FaceAttributes()
    {

    }

    /**
     * Initializes a new instance of the {@link FaceAttributes} class.
     * @param glasses    The glasses score.
     * @param hat        The hat score.
     * @param makeUp     The make-up score.
     * @param male       The gender score.
     * @param mouthOpen  The mouth open score.
     * @param smile      The smile score.
     */
    public FaceAttributes(int glasses, int hat, int makeUp, int male, int mouthOpen, int smile)
    {
        this.glasses = glasses;
        this.hat = hat;
        this.makeUp = makeUp;
        this.male = male;
        this.mouthOpen = mouthOpen;
        this.smile = smile;
    }

    /**
     * Initializes a new instance of the {@link FaceAttributes} class.
     *
     * @param faceAttributes The item to clone.
     */
    public FaceAttributes(final FaceAttributes faceAttributes)
    {
        this.glasses = faceAttributes.glasses;
        this.hat = faceAttributes.hat;
        this.makeUp = faceAttributes.makeUp;
        this.male = faceAttributes.male;
        this.mouthOpen = faceAttributes.mouthOpen;
        this.smile = faceAttributes.smile;
    }

    /**
     * Compares all six fields, which hashCode hashes.
     */
    @Override
    public boolean equals(Object obj){
        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof FaceAttributes)) {
            return false;
        }
        FaceAttributes item =(FaceAttributes)obj;
        return
                this.glasses == item.glasses &&
                this.hat == item.hat &&
                this.makeUp == item.makeUp &&
                this.male == item.male &&
                this.mouthOpen == item.mouthOpen &&
                this.smile == item.smile;
    }

    @Override
    public int hashCode() {
        return Objects.hash(glasses, hat, makeUp, male, mouthOpen, smile);
    }
}
