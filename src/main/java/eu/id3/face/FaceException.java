/*
 * Unchecked exception that carries a native error code and fetches its message text from the
 * native library each time getMessage() is called.
 */
package eu.id3.face;

public class FaceException extends RuntimeException {
	
	private static final long serialVersionUID = 1L ;
	private int error ;

	static {
		 FaceNative.loadLibraries() ;
	}
	
	/**
	 * With this constructor the error code stays at its default of 0.
	 */
	public FaceException() {}
	
	public FaceException(int error) {
		this.error = error;
	}

	public int getErrorCode() {
		return this.error;
	}
	
	@Override
	public String getMessage() {
		return FaceError.nGetFaceErrorMessage(this.error);
	}

}
