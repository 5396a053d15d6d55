package eu.id3.face;

import java.io.Serializable;

/**
 * Wraps a native PAD handle. close() releases it only when this object created the handle.
 */
public class FacePad implements AutoCloseable, Serializable {

	private static final long serialVersionUID = 1L;

	static {
		// Loads the native library when the class initializes, before any native method here can
		// run.
		FaceNative.loadLibraries();
	}

	private transient long handle;

	/**
	 * False when the handle came from outside; such handles are never released here.
	 */
	private transient boolean disposable = true;

	/**
	 * Initialize the FacePad module.
	 * 
	 * @throws FaceException
	 */
	public FacePad() throws FaceException {
		// The native initializer writes the new handle into this one-element array. A nonzero
		// return is an error code and leaves the field unset.
		long[] pHandle = { 0 };
		int err = FacePad.nInitialize(pHandle);
		if (err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		this.handle = pHandle[0];
	}

	/**
	 * Wraps an existing handle without taking ownership, so close() and finalize() do nothing to
	 * it.
	 */
	public FacePad(long handle) throws FaceException {
		this.handle = handle;
		this.disposable = false;
	}

	@Override
	public void close() {
		if (this.disposable) {
			// The handle goes in and out through an array so the native dispose can rewrite it;
			// the value it leaves replaces the field.
			long[] pHandle = { 0 };
			pHandle[0] = this.handle;
			FacePad.nDispose(pHandle);
			this.handle = pHandle[0];
		}
	}

	/**
	 * Releases an owned handle when the object is collected without being closed.
	 */
	@Override
	protected void finalize() {
		close();
	}

	public long getHandle() {
		return this.handle;
	}

	/**
	 * Attack support detector confidence threshold.
	 * 
	 * @return the confidence threshold
	 * @throws FaceException
	 */
	public int getAttackSupportDetectorConfidenceThreshold() throws FaceException {
		// This single-element array receives the native output value.
		int[] attackSupportDetectorConfidenceThresholdArray = new int[1];
		int err = FacePad.nGetAttackSupportDetectorConfidenceThreshold(this.handle, attackSupportDetectorConfidenceThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return attackSupportDetectorConfidenceThresholdArray[0];
	}

	/**
	 * Attack support detector confidence threshold.
	 * 
	 * @param attackSupportDetectorConfidenceThreshold the confidence
	 * threshold
	 * @throws FaceException 
	 */
	public void setAttackSupportDetectorConfidenceThreshold(int attackSupportDetectorConfidenceThreshold) throws FaceException {
		int err = FacePad.nSetAttackSupportDetectorConfidenceThreshold(this.handle, attackSupportDetectorConfidenceThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Compute the blur score of the cropped face from the picture.
	 * 
	 * @param image an image
	 * @param detectedFace a face detected from the image.
	 * 
	 * @return the blurriness score
	 * 
	 * @throws FaceException
	 */
	public int computeBlurrinessScore(Image image, DetectedFace detectedFace) throws FaceException {
		int[] scoreArray = new int[1];
		// Image and detectedFace must not be null, because their handles are read directly.
		int err = FacePad.nComputeBlurrinessScore(this.handle, image.getHandle(), detectedFace.getHandle(), scoreArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return scoreArray[0];
	}
	
	/**
	 * Compute the color-based PAD score of the cropped face from the picture.
	 * 
	 * @param image an image
	 * @param detectedFace a face detected from the image.
	 * 
	 * @return the color-based PAD result
	 * 
	 * @throws FaceException
	 */
	public ColorBasedPadResult computeColorBasedScore(Image image, DetectedFace detectedFace) throws FaceException {
		// The native call fills this result object in place.
		ColorBasedPadResult colorBasedPadResult = new ColorBasedPadResult();
		int err = FacePad.nComputeColorBasedScore(this.handle, image.getHandle(), detectedFace.getHandle(), colorBasedPadResult);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return colorBasedPadResult;
	}

	/**
	 * Compute the depth-based PAD score of the cropped face from the picture.
	 * 
	 * @param image an image
	 * @param detectedFace a face detected from the image.
	 * 
	 * @return the depth-based PAD score
	 * 
	 * @throws FaceException
	 */
	public int computeDepthBasedScore(Image image, DetectedFace detectedFace) throws FaceException {
		int[] scoreArray = new int[1];
		int err = FacePad.nComputeDepthBasedScore(this.handle, image.getHandle(), detectedFace.getHandle(), scoreArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return scoreArray[0];
	}
	
	/**
	 * Detect an attack support around the detected face in the picture.
	 * 
	 * @param image an image
	 * @param detectedFace a face detected from the image.
	 * 
	 * @return the attack support detection result
	 * 
	 * @throws FaceException
	 */
	public DetectedFaceAttackSupport detectAttackSupport(Image image, DetectedFace detectedFace) throws FaceException {
		// The native call fills this result object in place.
		DetectedFaceAttackSupport detectedFaceAttackSupport = new DetectedFaceAttackSupport();
		int err = FacePad.nDetectAttackSupport(this.handle, image.getHandle(), detectedFace.getHandle(), detectedFaceAttackSupport);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return detectedFaceAttackSupport;
	}

	native static int nInitialize(long[] pHandle);

	native static int nDispose(long[] pHandle);

	native static int nGetAttackSupportDetectorConfidenceThreshold(long handle, int[] attackSupportDetectorConfidenceThresholdArray);

	native static int nSetAttackSupportDetectorConfidenceThreshold(long handle, int attackSupportDetectorConfidenceThreshold);

	native static int nComputeBlurrinessScore(long handle, long imageHandle, long detectedFaceHandle, int[] scoreArray);

	native static int nComputeColorBasedScore(long handle, long imageHandle, long detectedFaceHandle, ColorBasedPadResult result);

	native static int nComputeDepthBasedScore(long handle, long imageHandle, long detectedFaceHandle, int[] scoreArray);

	native static int nDetectAttackSupport(long handle, long imageHandle, long detectedFaceHandle, DetectedFaceAttackSupport result);

}
