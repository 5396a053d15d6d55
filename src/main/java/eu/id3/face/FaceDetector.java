/*
 * Wraps a native face detector identified by a long handle. The no-argument constructor obtains
 * the handle through nInitialize, and every getter, setter and detection call passes it to a
 * matching static native method. Any return code other than FaceError.SUCCESS becomes a
 * FaceException. Getters hand the native side a one-element array to fill. Detection and tracking
 * pass the handles of an Image and a DetectedFaceList, so those objects must still be open.
 * close() releases the native detector only when this wrapper created it, and finalize() calls
 * close() as a fallback.
 */
package eu.id3.face;

import java.io.Serializable;

public class FaceDetector implements AutoCloseable, Serializable {
	
	private static final long serialVersionUID = 1L ;

	static {
		 // Runs once when the class is initialized, so the native libraries are loaded before any
		 // native method below is invoked.
		 FaceNative.loadLibraries() ;
	}
	
	/**
	 * Native detector reference passed as the first argument of every native call. It is
	 * transient, so Java serialization does not write it.
	 */
	private transient long handle ;
	/**
	 * Stays true only for detectors built by the no-argument constructor. The handle-wrapping
	 * constructor clears it, so close() leaves a borrowed handle alone.
	 */
	private transient boolean disposable = true;

	public FaceDetector() throws FaceException {
		// One-element array that serves as an out-parameter for nInitialize. The field is assigned
		// only after the call reports success.
		long[] pHandle = {0} ;
		int err = nInitialize(pHandle) ;
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err) ;
		}
		this.handle = pHandle[0] ;
	}
	
	/**
	 * Wraps a handle owned elsewhere without checking it. This wrapper never disposes it, so the
	 * owner must keep it alive while this object is used.
	 */
	public FaceDetector(long handle) throws FaceException {
		this.handle = handle ;
		
		this.disposable = false;
	}
	
	public void close() {
		if (this.disposable) {
			long[] pHandle = {0} ;
			pHandle[0] = this.handle ;
			nDispose(pHandle) ;
			// Stores whatever value nDispose left in the array, so the field follows the native
			// side's view of the handle after disposal. The return code of nDispose is not
			// checked.
			this.handle = pHandle[0] ;
		}
	}
	
	@Override
	protected void finalize() {
		// Releases the handle if the object is collected without close(). For non-disposable
		// wrappers it does nothing.
		this.close();
	}

	public long getHandle() {
		return this.handle;
	}
	
	public int getConfidenceThreshold() throws FaceException {
		// The native call writes the threshold into element 0. On a non-success code the array is
		// discarded and the code travels in the FaceException.
		int[] confidenceThresholdArray = new int[1];
		int err = nGetConfidenceThreshold(this.handle, confidenceThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return confidenceThresholdArray[0];
	}
	
	public void setConfidenceThreshold(int confidenceThreshold) throws FaceException {
		int err = nSetConfidenceThreshold(this.handle, confidenceThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	public FaceModel getModel() throws FaceException {
		int[] modelArray = new int[1];
		int err = nGetModel(this.handle, modelArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return FaceModel.fromValue(modelArray[0]);
	}
	
	public void setModel(FaceModel model) throws FaceException {
		int err = nSetModel(this.handle, model.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	public int getNmsIouThreshold() throws FaceException {
		int[] nmsIouThresholdArray = new int[1];
		int err = nGetNmsIouThreshold(this.handle, nmsIouThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return nmsIouThresholdArray[0];
	}
	
	public void setNmsIouThreshold(int nmsIouThreshold) throws FaceException {
		int err = nSetNmsIouThreshold(this.handle, nmsIouThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	public ProcessingUnit getProcessingUnit() throws FaceException {
		int[] processingUnitArray = new int[1];
		int err = nGetProcessingUnit(this.handle, processingUnitArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return ProcessingUnit.fromValue(processingUnitArray[0]);
	}
	
	public void setProcessingUnit(ProcessingUnit processingUnit) throws FaceException {
		int err = nSetProcessingUnit(this.handle, processingUnit.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	public int getThreadCount() throws FaceException {
		int[] threadCountArray = new int[1];
		int err = nGetThreadCount(this.handle, threadCountArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return threadCountArray[0];
	}
	
	public void setThreadCount(int threadCount) throws FaceException {
		int err = nSetThreadCount(this.handle, threadCount);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	/**
	 * The result list is allocated before the native call fills it; if the call fails, the list
	 * is closed and the exception is thrown.
	 */
	public DetectedFaceList detectFaces(Image image) throws FaceException {
		DetectedFaceList detectedFaceList = new DetectedFaceList();
		int err = nDetectFaces(this.handle, image.getHandle(), detectedFaceList.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			detectedFaceList.close();
			throw new FaceException(err);
		}
		return detectedFaceList;
	}
	
	/**
	 * Updates a caller-owned list in place through its handle. Unlike detectFaces, the list is not
	 * closed on failure, because the caller still owns it.
	 */
	public void trackFaces(Image image, DetectedFaceList detectedFaceList) throws FaceException {
		int err = nTrackFaces(this.handle, image.getHandle(), detectedFaceList.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	/**
	 * Passes the image dimensions to the native detector with no range check on the Java side. A
	 * failure surfaces as a FaceException, like every other call here.
	 */
	public void warmUp(int imageWidth, int imageHeight) throws FaceException {
		int err = nWarmUp(this.handle, imageWidth, imageHeight);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	// ====== NATIVE METHODS ======

	static native int nInitialize(long[] handle);

	static native int nDispose(long[] handle);

	static native int nGetConfidenceThreshold(long handle, int[] confidenceThreshold);

	static native int nSetConfidenceThreshold(long handle, int confidenceThreshold);

	static native int nGetModel(long handle, int[] model);

	static native int nSetModel(long handle, int model);

	static native int nGetNmsIouThreshold(long handle, int[] nmsIouThreshold);

	static native int nSetNmsIouThreshold(long handle, int nmsIouThreshold);

	static native int nGetProcessingUnit(long handle, int[] processingUnit);

	static native int nSetProcessingUnit(long handle, int processingUnit);

	static native int nGetThreadCount(long handle, int[] threadCount);

	static native int nSetThreadCount(long handle, int threadCount);

	static native int nDetectFaces(long handle, long image, long detectedFaceList);

	static native int nTrackFaces(long handle, long image, long detectedFaceList);

	static native int nWarmUp(long handle, int imageWidth, int imageHeight);

}
