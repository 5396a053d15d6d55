package eu.id3.face;

import java.util.Objects;

/**
 * Attack support detected on a face.
 *
 */
public class DetectedFaceAttackSupport {

    /**
     * see {@link FaceAttackSupport}
     */
    public FaceAttackSupport attackSupport;
    /** Score of the detected attack support. */
    public int score;

    /**
     * Default constructor.
     */
    public DetectedFaceAttackSupport() {
        // Defaults to NONE rather than null, so equals compares two enum values. score stays 0.
        this.attackSupport = FaceAttackSupport.NONE;
    }

    /**
     * Constructor with the attackSupport and score parameters.
     *
     * @param attackSupport the detected attack support
     * @param score the score of the detected attack support
     */
    public DetectedFaceAttackSupport(FaceAttackSupport attackSupport, int score) {
        this.attackSupport = attackSupport;
        this.score = score;
    }

    /**
     * Copy constructor.
     *
     * @param detectedFaceAttackSupport the {@link DetectedFaceAttackSupport} to be copied into the current object.
     */
    public DetectedFaceAttackSupport(DetectedFaceAttackSupport detectedFaceAttackSupport) {
        // Copies both fields one by one. A null argument throws NullPointerException.
        this.attackSupport = detectedFaceAttackSupport.attackSupport;
        this.score = detectedFaceAttackSupport.score;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetectedFaceAttackSupport)) return false;
        DetectedFaceAttackSupport item = (DetectedFaceAttackSupport) obj;
        // Enum constants are singletons, so == compares attackSupport correctly. A null argument
        // already returned false above.
        return this.attackSupport == item.attackSupport && this.score == item.score;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attackSupport, score);
    }

}
