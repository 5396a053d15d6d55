package eu.id3.face;

/**
 * Plain holder for per-region occlusion scores, with public mutable fields.
 */
public class FaceOcclusionScores {

	public int leftEyeOcclusionScore;

	public int mouthOcclusionScore;

	public int noseOcclusionScore;

	public int rightEyeOcclusionScore;

	public FaceOcclusionScores() {
	}

	public FaceOcclusionScores(int leftEyeOcclusionScore, int mouthOcclusionScore, int noseOcclusionScore, int rightEyeOcclusionScore) {
		this.leftEyeOcclusionScore = leftEyeOcclusionScore;
		this.mouthOcclusionScore = mouthOcclusionScore;
		this.noseOcclusionScore = noseOcclusionScore;
		this.rightEyeOcclusionScore = rightEyeOcclusionScore;
	}

	/**
	 * Copies all four scores. The source must not be null.
	 */
	public FaceOcclusionScores(FaceOcclusionScores faceOcclusionScores) {
		this.leftEyeOcclusionScore = faceOcclusionScores.leftEyeOcclusionScore;
		this.mouthOcclusionScore = faceOcclusionScores.mouthOcclusionScore;
		this.noseOcclusionScore = faceOcclusionScores.noseOcclusionScore;
		this.rightEyeOcclusionScore = faceOcclusionScores.rightEyeOcclusionScore;
	}

	/**
	 * Compares all four scores. obj is cast without a type check, so any other type throws
	 * ClassCastException and null throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		FaceOcclusionScores item = (FaceOcclusionScores) obj;
		return (this.leftEyeOcclusionScore == item.leftEyeOcclusionScore &&
				this.mouthOcclusionScore == item.mouthOcclusionScore &&
				this.noseOcclusionScore == item.noseOcclusionScore &&
				this.rightEyeOcclusionScore == item.rightEyeOcclusionScore);
	}
}
