package eu.id3.face;

/**
 * Head pose angles. equals compares each float with ==, so a NaN angle never matches, and 0.0f
 * matches -0.0f.
 */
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
		FacePose item = (FacePose) obj;
		return (this.pitch == item.pitch &&
				this.roll == item.roll &&
				this.yaw == item.yaw);
	}
}
