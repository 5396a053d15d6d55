package eu.id3.face;

/**
 * Models the native library can load. Each constant carries the integer code the native side uses
 * for it.
 */
public enum FaceModel {

	/** Face detector 3A */
	FACE_DETECTOR_3A(1001),

	/** Face detector 3B */
	FACE_DETECTOR_3B(1002),

	/** Face detector 3C */
	FACE_DETECTOR_3C(1003),

	/** Face detector 4A */
	FACE_DETECTOR_4A(1004),

	/** Face detector 4B */
	FACE_DETECTOR_4B(1005),

	/** Face detector 4BQ */
	FACE_DETECTOR_4BQ(1006),

	/** Face encoder 8A */
	FACE_ENCODER_8A(1102),

	/** Face encoder 8B */
	FACE_ENCODER_8B(1103),

	/** Face encoder 9A */
	FACE_ENCODER_9A(1104),

	/** Face encoder 9B */
	FACE_ENCODER_9B(1105),

	/** Face encoder 9C */
	FACE_ENCODER_9C(1106),

	/** Periocular encoder 2A */
	FACE_PERIOCULAR_ENCODER_2A(1152),

	/** Face encoding quality estimator 3A */
	FACE_ENCODING_QUALITY_ESTIMATOR_3A(1202),

	/** Face landmarks estimator 2A */
	FACE_LANDMARKS_ESTIMATOR_2A(1301),

	/** Face age estimator 1A */
	FACE_AGE_ESTIMATOR_1A(1350),

	/** Face attributes classifier 2A */
	FACE_ATTRIBUTES_CLASSIFIER_2A(1401),

	/** Face expression classifier 1A */
	FACE_EXPRESSION_CLASSIFIER_1A(1450),

	/** Eye openness detector 1A */
	EYE_OPENNESS_DETECTOR_1A(1510),

	/** Eye redness detector 1A */
	EYE_REDNESS_DETECTOR_1A(1520),

	/** Eye gaze estimator 2A */
	EYE_GAZE_ESTIMATOR_2A(1531),

	/** Face background uniformity detector 1A */
	FACE_BACKGROUND_UNIFORMITY_1A(1550),

	/** Face mask classifier 2A */
	FACE_MASK_CLASSIFIER_2A(1601),

	/** Face occlusion detector 2A */
	FACE_OCCLUSION_DETECTOR_2A(1651),

	/** Face pose estimator 1A */
	FACE_POSE_ESTIMATOR_1A(1700),

	/** Color-based PAD 2A */
	FACE_COLOR_BASED_PAD_2A(1801),

	/** Color-based PAD 3A */
	FACE_COLOR_BASED_PAD_3A(1802),

	/** Blurriness detector 1A */
	FACE_BLURRINESS_DETECTOR_1A(1810),

	/** Face attack support detector 2A */
	FACE_ATTACK_SUPPORT_DETECTOR_2A(1831),

	/** Face attack support detector 3A */
	FACE_ATTACK_SUPPORT_DETECTOR_3A(1841),

	/** Depth-based PAD 2A */
	FACE_DEPTH_BASED_PAD_2A(1850),

	/** Background segmenter 1A */
	FACE_BACKGROUND_SEGMENTER_1A(1870),

	/** Face segmenter 2A */
	FACE_SEGMENTER_2A(1871),

	/** Compression artifact remover 1A */
	COMPRESSION_ARTIFACT_REMOVER_1A(1872);

	private final int value;

	private FaceModel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Scans every constant in turn. An integer with no matching constant throws
	 * IllegalArgumentException instead of returning null; for example, 1301 gives
	 * FACE_LANDMARKS_ESTIMATOR_2A and 1300 throws.
	 */
	public static FaceModel fromValue(int value) {
		FaceModel[] faceModelArray = FaceModel.values();
		for (FaceModel faceModel : faceModelArray) {
			if (faceModel.getValue() == value) {
				return faceModel;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	/**
	 * Passes this model's code to the native message lookup, so the native library must already be
	 * loaded.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(this.value);
	}

	static native String nGetFaceErrorMessage(int value);

}
