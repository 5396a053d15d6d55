package eu.id3.face;

import java.util.Objects;

/**
 * Estimates where a person is looking.
 *
 */
public class EyeGaze {

    /** Eye-gaze score from 0 (left) to 100 (right) */
    public float leftEyeXGaze;
    /** Eye-gaze score from 0 (up) to 100 (down) */
    public float leftEyeYGaze;
    /** Eye-gaze score from 0 (left) to 100 (right) */
    public float rightEyeXGaze;
    /** Eye-gaze score from 0 (up) to 100 (down) */
    public float rightEyeYGaze;

    /**
     * Default constructor.
     */
    public EyeGaze() {}

    /**
     * Constructor with the parameters leftEyeXGaze, leftEyeYGaze, rightEyeXGaze, and rightEyeYGaze.
     *
     * @param leftEyeXGaze eye-gaze score from 0 (left) to 100 (right)
     * @param leftEyeYGaze eye-gaze score from 0 (up) to 100 (down)
     * @param rightEyeXGaze eye-gaze score from 0 (left) to 100 (right)
     * @param rightEyeYGaze eye-gaze score from 0 (up) to 100 (down)
     */
    public EyeGaze(float leftEyeXGaze, float leftEyeYGaze, float rightEyeXGaze, float rightEyeYGaze) {
        // Values are stored unchecked; nothing here enforces the 0 to 100 range.
        this.leftEyeXGaze = leftEyeXGaze;
        this.leftEyeYGaze = leftEyeYGaze;
        this.rightEyeXGaze = rightEyeXGaze;
        this.rightEyeYGaze = rightEyeYGaze;
    }

    /**
     * Copy constructor.
     *
     * @param eyeGaze the {@link EyeGaze} to be copied into the current object.
     */
    public EyeGaze(EyeGaze eyeGaze) {
        // Copies the four float fields one by one. A null argument throws NullPointerException.
        this.leftEyeXGaze = eyeGaze.leftEyeXGaze;
        this.leftEyeYGaze = eyeGaze.leftEyeYGaze;
        this.rightEyeXGaze = eyeGaze.rightEyeXGaze;
        this.rightEyeYGaze = eyeGaze.rightEyeYGaze;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // Floats are compared with ==, so a NaN field makes an object unequal even to itself,
        // while 0.0 and -0.0 compare equal. A null argument yields false.
        if (!(obj instanceof EyeGaze)) return false;
        EyeGaze item = (EyeGaze) obj;
        return this.leftEyeXGaze == item.leftEyeXGaze && this.leftEyeYGaze == item.leftEyeYGaze
                && this.rightEyeXGaze == item.rightEyeXGaze && this.rightEyeYGaze == item.rightEyeYGaze;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f turns -0.0 into 0.0, so values that == holds equal hash alike.
        return Objects.hash(leftEyeXGaze + 0.0f, leftEyeYGaze + 0.0f, rightEyeXGaze + 0.0f,
                rightEyeYGaze + 0.0f);
    }
}
