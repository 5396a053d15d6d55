/*
 * Maps segmentation labels to the integer codes 0 to 14 and back; fromValue scans values()
 * linearly and throws IllegalArgumentException for any unmatched code, such as 15.
 */
package eu.id3.face;

public enum FaceSegmentationLabel {

	/** Background */
	BACKGROUND(0),

	/** Cloth */
	CLOTH(1),

	/** Neck */
	NECK(2),
	
	/** Skin */
	SKIN(3),

	/** Mouth */
	MOUTH(4),

	/** Lips */
	LIPS(5),

	/** Nose */
	NOSE(6),

	/** Ears */
	EARS(7),

	/** Earring */
	EARRING(8),

	/** Necklace */
	NECKLACE(9),

	/** Eyebrows */
	EYEBROWS(10),

	/** Hair */
	HAIR(11),

	/** Glasses */
	GLASSES(12),
	
	/** Eyes */
	EYES(13),

	/** Hat */
	HAT(14);

	private final int value;

	private FaceSegmentationLabel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static FaceSegmentationLabel fromValue(int value) {
		FaceSegmentationLabel[] faceSegmentationLabelArray = FaceSegmentationLabel.values();
		for (FaceSegmentationLabel faceSegmentationLabel : faceSegmentationLabelArray) {
			if (faceSegmentationLabel.getValue() == value) {
				return faceSegmentationLabel;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	/**
	 * The native library must already be loaded, since this enum has no static block calling
	 * FaceNative.loadLibraries; otherwise the call fails with UnsatisfiedLinkError.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(this.value);
	}

	static native String nGetFaceErrorMessage(int value);

}
