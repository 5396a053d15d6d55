/*
 * Static entry points for library-wide native operations. They look up a model's file name, read
 * the library version as text or as a LibVersion object, and load or unload models for a given
 * processing unit. The two string results use a size-negotiation pattern with the native side, and
 * every non-success code becomes a FaceException.
 */
package eu.id3.face;

import java.nio.charset.Charset;

public class FaceLibrary {
	
	static {
		 FaceNative.loadLibraries();
	}
	
	public static String getModelFileName(FaceModel model) throws FaceException {
		byte[] fileName = null;
		int[] fileNameSizeArray = new int[1];
		// A null buffer with size -1 is the first probe. The code relies on this call either
		// succeeding or returning INSUFFICIENT_BUFFER with the needed length written into the size
		// array.
		fileNameSizeArray[0] = -1;
		
		int err = nGetModelFileName(model.getValue(), fileName, fileNameSizeArray);
		
		// Retries once with a buffer of exactly the reported length. Any other failure from either
		// call falls through to the exception below.
		if(err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			fileName = new byte[fileNameSizeArray[0]];
			err = nGetModelFileName(model.getValue(), fileName, fileNameSizeArray);
		}
		if ( err!= FaceError.SUCCESS.getValue() ) {
			throw new FaceException(err);
		}
		// Only the first size-array count of bytes is decoded, using the platform default charset,
		// so the reported length sets the string length.
		return(new String(fileName, 0, fileNameSizeArray[0], Charset.defaultCharset()));
	}
	
	public static String getVersion() throws FaceException {
		// Starts with an 8-byte buffer. If the native side reports, say, 12 bytes, a 12-byte
		// buffer is allocated and the call is repeated once.
		byte[] libraryVersion = new byte[8];
		int[] libraryVersionSizeArray = new int[1];
		libraryVersionSizeArray[0] = 8;
		
		int err = nGetVersion(libraryVersion, libraryVersionSizeArray);

		if (err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			libraryVersion = new byte[libraryVersionSizeArray[0]];
			err = nGetVersion(libraryVersion, libraryVersionSizeArray);
		}
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return(new String(libraryVersion, 0, libraryVersionSizeArray[0], Charset.defaultCharset()));
	}
	
	public static LibVersion getVersionEx() throws FaceException {
		LibVersion version = new LibVersion();
		
		// The native call fills the fields of the LibVersion created on the Java side.
		int err = nGetVersionEx(version);
		
		if ( err!= FaceError.SUCCESS.getValue() ) {
			throw new FaceException(err);
		}
		
		return(version);
	}
	
	public static void loadModel(String modelPath, FaceModel faceModel, ProcessingUnit processingUnit) throws FaceException {
		int err = nLoadModel(modelPath, faceModel.getValue(), processingUnit.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	/**
	 * Works like loadModel but takes the model contents from a byte array instead of a file path.
	 */
	public static void loadModelBuffer(byte[] modelBuffer, FaceModel faceModel,  ProcessingUnit processingUnit) throws FaceException {
		int err = nLoadModelBuffer(modelBuffer, faceModel.getValue(), processingUnit.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	public static void unloadModel(FaceModel faceModel, ProcessingUnit processingUnit) throws FaceException {
		int err = nUnloadModel(faceModel.getValue(), processingUnit.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	// ====== NATIVE METHODS ======

	static native int nGetModelFileName(int model, byte[] fileName, int[] fileNameSize);

	static native int nGetVersion(byte[] libraryVersion, int[] libraryVersionSize);

	static native int nGetVersionEx(LibVersion version);

	static native int nLoadModel(String modelPath, int faceModel, int processingUnit);

	static native int nLoadModelBuffer(byte[] modelBytes, int faceModel, int processingUnit);

	static native int nUnloadModel(int faceModel, int processingUnit);

}
