/*
 * Holds four integer occlusion scores, for the left eye, right eye, nose and mouth, as public
 * mutable fields with value equality. An instance can start with all scores at zero, take four
 * values, or copy another instance field by field.
 */
package eu.id3.face;

import java.util.Objects;

public class FaceOcclusionScores {

	public int leftEyeOcclusionScore;

	public int mouthOcclusionScore;

	public int noseOcclusionScore;

	public int rightEyeOcclusionScore;

	public FaceOcclusionScores() {
	}

	/**
	 * Argument order is left eye, mouth, nose, right eye, so swapping two int arguments still
	 * compiles.
	 */
	public FaceOcclusionScores(int leftEyeOcclusionScore, int mouthOcclusionScore, int noseOcclusionScore, int rightEyeOcclusionScore) {
		this.leftEyeOcclusionScore = leftEyeOcclusionScore;
		this.mouthOcclusionScore = mouthOcclusionScore;
		this.noseOcclusionScore = noseOcclusionScore;
		this.rightEyeOcclusionScore = rightEyeOcclusionScore;
	}

	/**
	 * A null argument throws NullPointerException on the first field read.
	 */
	public FaceOcclusionScores(FaceOcclusionScores faceOcclusionScores) {
		this.leftEyeOcclusionScore = faceOcclusionScores.leftEyeOcclusionScore;
		this.mouthOcclusionScore = faceOcclusionScores.mouthOcclusionScore;
		this.noseOcclusionScore = faceOcclusionScores.noseOcclusionScore;
		this.rightEyeOcclusionScore = faceOcclusionScores.rightEyeOcclusionScore;
	}

	/**
	 * Compares all four scores; null or any other type is unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FaceOcclusionScores)) return false;
		FaceOcclusionScores item = (FaceOcclusionScores) obj;
		return (this.leftEyeOcclusionScore == item.leftEyeOcclusionScore &&
				this.mouthOcclusionScore == item.mouthOcclusionScore &&
				this.noseOcclusionScore == item.noseOcclusionScore &&
				this.rightEyeOcclusionScore == item.rightEyeOcclusionScore);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal instances hash alike; changing a
		// public field after use as a map key strands the entry.
		return Objects.hash(leftEyeOcclusionScore, mouthOcclusionScore, noseOcclusionScore,
				rightEyeOcclusionScore);
	}
}
