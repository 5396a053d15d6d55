package eu.id3.face;

import java.io.Serializable;

/**
 * Wraps a native template handle. Only instances built with the no-argument constructor own and
 * release it.
 */
public class FaceTemplate implements AutoCloseable, Serializable {

	private static final long serialVersionUID = 1L;

	static {
		FaceNative.loadLibraries();
	}

	private transient long handle;

	private transient boolean disposable = true;

	public FaceTemplate() throws FaceException {
		long[] pHandle = { 0 };
		int err = FaceTemplate.nInitialize(pHandle);
		if (err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		this.handle = pHandle[0];
	}

	/**
	 * Wraps an existing handle without taking ownership; close() leaves it alone.
	 */
	public FaceTemplate(long handle) throws FaceException {
		this.handle = handle;
		this.disposable = false;
	}

	@Override
	public void close() {
		if (this.disposable) {
			long[] pHandle = { 0 };
			pHandle[0] = this.handle;
			FaceTemplate.nDispose(pHandle);
			this.handle = pHandle[0];
		}
	}

	@Override
	protected void finalize() {
		close();
	}

	public long getHandle() {
		return this.handle;
	}

	/**
	 * Copy the content of a FaceTemplate to another.
	 * 
	 * @return cloned FaceTemplate, or null if the copy failed
	 * @throws FaceException
	 */
	@Override
	public FaceTemplate clone() throws FaceException {
		// The clone first gets its own native handle, and the content is then copied into it. A
		// failed copy returns null rather than throwing.
		FaceTemplate clone = new FaceTemplate();
		int err = FaceTemplate.nCopyTo(this.handle, clone.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			clone.close();
			return null;
		}
		return clone;
	}

	/**
	 * Get the format of the template.
	 * 
	 * @return the template format
	 * @throws FaceException
	 */
	public FaceTemplateFormat getFormat() throws FaceException {
		int[] formatArray = new int[1];
		int err = FaceTemplate.nGetFormat(this.handle, formatArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		// A format code not listed in FaceTemplateFormat throws IllegalArgumentException here.
		return FaceTemplateFormat.fromValue(formatArray[0]);
	}

	/**
	 * Get the quality of the template.
	 * 
	 * @return the quality of the template
	 * @throws FaceException
	 */
	public int getQuality() throws FaceException {
		int[] qualityArray = new int[1];
		int err = FaceTemplate.nGetQuality(this.handle, qualityArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return qualityArray[0];
	}

	/**
	 * Create a FaceTemplate object from a buffer.
	 * 
	 * @param data the face template data buffer
	 * @return a FaceTemplate object
	 * @throws FaceException
	 */
	public static FaceTemplate fromBuffer(byte[] data) throws FaceException {
		// Starts from an empty owned template and fills it from the bytes. A load error throws
		// FaceException.
		FaceTemplate faceTemplate = new FaceTemplate();
		int err = FaceTemplate.nFromBuffer(faceTemplate.getHandle(), data);
		if (err != FaceError.SUCCESS.getValue()) {
			faceTemplate.close();
			throw new FaceException(err);
		}
		return faceTemplate;
	}

	/**
	 * Create a FaceTemplate object from a file.
	 * 
	 * @param path the file path
	 * @return a FaceTemplate object
	 * @throws FaceException
	 */
	public static FaceTemplate fromFile(String path) throws FaceException {
		// Starts from an empty owned template and fills it from the file. A load error throws
		// FaceException.
		FaceTemplate faceTemplate = new FaceTemplate();
		int err = FaceTemplate.nFromFile(faceTemplate.getHandle(), path);
		if (err != FaceError.SUCCESS.getValue()) {
			faceTemplate.close();
			throw new FaceException(err);
		}
		return faceTemplate;
	}

	/**
	 * Export a template to a binary data template (BDT) format.
	 * 
	 * @return the face template as binary data
	 * @throws FaceException
	 * 
	 * \see toBuffer, toFile
	 */
	public byte[] toBdt() throws FaceException {
		// Two-pass export. The first call, with a null buffer and size -1, gets the required size
		// back with INSUFFICIENT_BUFFER. The second call fills an array of exactly that size; if
		// 512 is reported, 512 bytes are returned. Any other code from the first call is thrown
		// directly.
		byte[] data = null;
		int[] dataSizeArray = new int[1];
		dataSizeArray[0] = -1;
		int err = FaceTemplate.nToBdt(this.handle, data, dataSizeArray);
		if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			data = new byte[dataSizeArray[0]];
			err = FaceTemplate.nToBdt(this.handle, data, dataSizeArray);
		}
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return data;
	}

	/**
	 * Export a template to a BIT data binary format.
	 * 
	 * @return the face template as binary data
	 * @throws FaceException
	 * 
	 * \see toBuffer, toFile
	 */
	public byte[] toBit(int threshold, int referenceDataQualifier) throws FaceException {
		// Same two-pass size query as toBdt. threshold and referenceDataQualifier are passed
		// unchanged to both calls.
		byte[] data = null;
		int[] dataSizeArray = new int[1];
		dataSizeArray[0] = -1;
		int err = FaceTemplate.nToBit(this.handle, threshold, referenceDataQualifier, data, dataSizeArray);
		if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			data = new byte[dataSizeArray[0]];
			err = FaceTemplate.nToBit(this.handle, threshold, referenceDataQualifier, data, dataSizeArray);
		}
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return data;
	}

	/**
	 * Export a template to a buffer of unsigned char.
	 * 
	 * @return the face template as binary data
	 * @throws FaceException
	 * 
	 * \see toBdt, fromBuffer
	 */
	public byte[] toBuffer() throws FaceException {
		// Same two-pass size query as toBdt. The returned bytes are what fromBuffer accepts.
		byte[] data = null;
		int[] dataSizeArray = new int[1];
		dataSizeArray[0] = -1;
		int err = FaceTemplate.nToBuffer(this.handle, data, dataSizeArray);
		if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			data = new byte[dataSizeArray[0]];
			err = FaceTemplate.nToBuffer(this.handle, data, dataSizeArray);
		}
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return data;
	}

	/**
	 * Export a template to a file.
	 * 
	 * @param path the file path
	 * @throws FaceException
	 * 
	 * \see toBdt, fromFile
	 */
	public void toFile(String path) throws FaceException {
		int err = FaceTemplate.nToFile(this.handle, path);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Update the current template with a new face template.
	 * 
	 * @param newFaceTemplate the new face template
	 * @throws FaceException 
	 */
	public void update(FaceTemplate newFaceTemplate) throws FaceException {
		// newFaceTemplate must not be null, because its handle is read directly.
		int err = nUpdate(this.handle, newFaceTemplate.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	native static int nInitialize(long[] pHandle);

	native static int nDispose(long[] pHandle);

	native static int nCopyTo(long handle, long targetHandle);

	native static int nGetFormat(long handle, int[] formatArray);

	native static int nGetQuality(long handle, int[] qualityArray);

	native static int nFromBuffer(long handle, byte[] data);

	native static int nFromFile(long handle, String path);

	native static int nToBdt(long handle, byte[] data, int[] dataSizeArray);

	native static int nToBit(long handle, int threshold, int referenceDataQualifier, byte[] data, int[] dataSizeArray);

	native static int nToBuffer(long handle, byte[] data, int[] dataSizeArray);

	native static int nToFile(long handle, String path);

	native static int nUpdate(long handle, long newHandle);
}
