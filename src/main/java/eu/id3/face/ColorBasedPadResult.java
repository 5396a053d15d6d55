package eu.id3.face;

import java.util.Objects;

/**
 * Color-based passive detection of spoofing supports.
 *
 */
public class ColorBasedPadResult {

    /** Score ranging from 0 (authentic face) to 100 (certain spoof) */
    public int score;
    /** Confidence of the result from 0 to 100 (higher is better)*/
    public int confidence;

    /**
     * Default constructor.
     */
    public ColorBasedPadResult() {}

    /**
     * Constructor with the score and the confidence.
     *
     * @param score score ranging from 0 (authentic face) to 100 (certain spoof)
     * @param confidence confidence of the result from 0 to 100 (higher is better)
     */
    public ColorBasedPadResult(int score, int confidence) {
        // Values are stored as given; nothing here clamps score or confidence to the documented 0
        // to 100 range.
        this.score = score;
        this.confidence = confidence;
    }

    /**
     * Copy constructor.
     *
     * @param colorBasedPadResult the {@link ColorBasedPadResult} to be copied into the current object.
     */
    public ColorBasedPadResult(ColorBasedPadResult colorBasedPadResult) {
        this.score = colorBasedPadResult.score;
        this.confidence = colorBasedPadResult.confidence;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof and yields false. Equality needs both score and
        // confidence to match.
        if (!(obj instanceof ColorBasedPadResult)) return false;
        ColorBasedPadResult item = (ColorBasedPadResult) obj;
        return this.score == item.score && this.confidence == item.confidence;
    }

    @Override
    public int hashCode() {
        return Objects.hash(score, confidence);
    }
}
