/*
 * Holds a head pose as pitch, roll and yaw floats, with value equality over all three angles.
 */
package eu.id3.face;

import java.util.Objects;

public class FacePose {

	public float pitch;

	public float roll;

	public float yaw;

	public FacePose() {
	}

	public FacePose(float pitch, float roll, float yaw) {
		this.pitch = pitch;
		this.roll = roll;
		this.yaw = yaw;
	}

	public FacePose(FacePose facePose) {
		this.pitch = facePose.pitch;
		this.roll = facePose.roll;
		this.yaw = facePose.yaw;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FacePose)) return false;
		FacePose item = (FacePose) obj;
		// With float ==, 0.0 equals -0.0, and a NaN angle equals nothing, not even itself.
		return (this.pitch == item.pitch &&
				this.roll == item.roll &&
				this.yaw == item.yaw);
	}

	@Override
	public int hashCode() {
		// Adding 0.0f turns -0.0 into 0.0, so values that == holds equal hash alike.
		return Objects.hash(pitch + 0.0f, roll + 0.0f, yaw + 0.0f);
	}
}
