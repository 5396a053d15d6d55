/*
 * Wraps a native face encoder by handle, in the same pattern as the detector. The constructor
 * obtains the handle, each setting is read or written through a static native call, and
 * non-success codes become FaceException. computeQuality and createTemplate both pass the handles
 * of an Image and a DetectedFace, so both objects must still be open when called. close() disposes
 * the native encoder only for encoders this wrapper created.
 */
package eu.id3.face;

import java.io.Serializable;

public class FaceEncoder implements AutoCloseable, Serializable {
	
	private static final long serialVersionUID = 1L ;

	static {
		 FaceNative.loadLibraries() ;
	}
	
	private transient long handle ;
	/**
	 * Cleared by the handle-wrapping constructor, so close() never disposes a handle this object
	 * does not own.
	 */
	private transient boolean disposable = true;

	public FaceEncoder() throws FaceException {
		long[] pHandle = {0} ;
		int err = nInitialize(pHandle) ;
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err) ;
		}
		this.handle = pHandle[0] ;
	}
	
	/**
	 * Borrows an existing native encoder handle without validation. The caller remains responsible
	 * for its lifetime.
	 */
	public FaceEncoder(long handle) throws FaceException {
		this.handle = handle ;
		
		this.disposable = false;
	}
	
	public void close() {
		if (this.disposable) {
			long[] pHandle = {0} ;
			pHandle[0] = this.handle ;
			nDispose(pHandle) ;
			// The field takes the value nDispose left in the array, and nDispose's return code is
			// ignored.
			this.handle = pHandle[0] ;
		}
	}
	
	@Override
	protected void finalize() {
		this.close();
	}

	public long getHandle() {
		return this.handle;
	}
	
	public int getMinimalIod() throws FaceException {
		int[] minimalIodArray = new int[1];
		int err = nGetMinimalIod(this.handle, minimalIodArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return minimalIodArray[0];
	}
	
	public void setMinimalIod(int minimalIod) throws FaceException {
		int err = nSetMinimalIod(this.handle, minimalIod);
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
	 * Returns the score the native call writes into element 0 of the out-array. On failure nothing
	 * is returned and the code is thrown.
	 */
	public int computeQuality(Image image, DetectedFace detectedFace) throws FaceException {
		int[] qualityArray = new int[1];
		int err = nComputeQuality(this.handle, image.getHandle(), detectedFace.getHandle(), qualityArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return qualityArray[0];
	}
	
	/**
	 * The template is allocated before the native call so that the call has a handle to fill. On
	 * failure it is closed before the exception is thrown. Callers therefore receive a template
	 * only from a successful call, and they must close it.
	 */
	public FaceTemplate createTemplate(Image image, DetectedFace detectedFace) throws FaceException {
		FaceTemplate faceTemplate = new FaceTemplate();
		int err = nCreateTemplate(this.handle, image.getHandle(), detectedFace.getHandle(), faceTemplate.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			faceTemplate.close();
			throw new FaceException(err);
		}
		return faceTemplate;
	}
	
	/**
	 * Unlike the detector's warm-up, this takes no image size; only the handle is passed to the
	 * native side.
	 */
	public void warmUp() throws FaceException {
		int err = nWarmUp(this.handle);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	// ====== NATIVE METHODS ======

	static native int nInitialize(long[] handle);

	static native int nDispose(long[] handle);

	static native int nGetMinimalIod(long handle, int[] minimalIod);

	static native int nSetMinimalIod(long handle, int minimalIod);

	static native int nGetModel(long handle, int[] model);

	static native int nSetModel(long handle, int model);

	static native int nGetProcessingUnit(long handle, int[] processingUnit);

	static native int nSetProcessingUnit(long handle, int processingUnit);

	static native int nGetThreadCount(long handle, int[] threadCount);

	static native int nSetThreadCount(long handle, int threadCount);

	static native int nComputeQuality(long handle, long image, long detectedFace, int[] quality);

	static native int nCreateTemplate(long handle, long image, long detectedFace, long template);

	static native int nWarmUp(long handle);
	
}
