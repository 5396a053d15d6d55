package eu.id3.face;

import java.io.Serializable;

/**
 * <p>
 * TrackedFace is a class that contains face detection information from a single frame.
 * </p>
 * <p>
 * Face tracking algorithm and data are stored in the class TrackedFaceList.
 * </p>
 * <p><b>Implements:</b></p> 
 * <ul>
 * <li>{@link AutoCloseable}</li>
 * <li>{@link Serializable}</li>
 * </ul>
 */
public class TrackedFace implements AutoCloseable, Serializable
{
	private static final long serialVersionUID = 1L;

	//////////////////
	////// Data //////
	//////////////////
	
	private transient long handle;
	/**
	 * True only for faces created here; faces wrapping a borrowed handle never free it.
	 */
	private transient boolean disposable;
	
	static {
		FaceNative.loadLibraries();
	}
	
	/**
	 * Creates a new {@link TrackedFace} object.
	 */
	public TrackedFace() throws FaceException
	{
		this.disposable = true;
		// The native side writes the new handle into this array; a nonzero error aborts
		// construction before the field is set.
		long[] pHandle = new long[]{ 0 };
		int err = nInitialize(pHandle);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		this.handle = pHandle[0];
	}
	
	
	/**
	 * Creates a new {@link TrackedFace} object.
	 * 
	 * @param handle		The handle of the object.
	 */
	public TrackedFace(long handle) throws FaceException
	{
		// Borrowed handle: close does nothing, so the owning list or object must stay alive while
		// this wrapper is used.
		this.disposable = false;
		this.handle = handle;
	}
	
	@Override
	public void close()
	{
		if(disposable) {
			// nDispose may change the handle through the array, and the written-back value is
			// stored.
			long[] pHandle = new long[] { 0 };
			pHandle[0] = this.handle;
			nDispose(pHandle);
			this.handle = pHandle[0];
		}
	}
	
	@Override
	protected void finalize()
	{
		// Releases owned native memory when collected, if close was not called earlier.
		close();
	}

	//////////////////
	//// Handling ////
	//////////////////

	/**
	 * Gets the handle of the {@link TrackedFace} object.
	 * @return The handle of the object.
	 */
	public long getHandle() {
		return this.handle;
	}

	////////////////
	//// Basics ////
	////////////////
	
	//// Clone: 
	/**
	 * Clones this TrackedFace.
	 * @return The cloned object.
	 */
	public TrackedFace clone() throws FaceException
	{
		// A fresh owned face is created first and filled by nCopyTo.
		TrackedFace clone = new TrackedFace();
		int err = nCopyTo(this.handle, clone.getHandle());
		// On copy failure this returns null instead of throwing, unlike the other methods, so
		// callers must check for null.
		if(err != FaceError.SUCCESS.getValue()) {
			clone.close();
			return null;
		}
		return clone;
	}

	//// Bounds:
	/**
	 * Gets the bounding box of the TrackedFace.
	 * @return The bounding box of the TrackedFace.
	 */
	public Rectangle getBounds() throws FaceException
	{
		// The native call fills this caller-allocated Rectangle in place.
		Rectangle bounds = new Rectangle();
		int err = nGetBounds(this.handle, bounds);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return bounds;
	}
	/**
	 * Sets the bounding box of the TrackedFace.
	 * @param bounds The bounding box of the TrackedFace.
	 */
	public void setBounds(Rectangle bounds) throws FaceException
	{
		int err = nSetBounds(this.handle, bounds);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}
	
	//// Detection Score:
	/**
	 * Gets the detection score of the TrackedFace.
	 * @return The detection score of the TrackedFace.
	 */
	public int getDetectionScore() throws FaceException
	{
		int[] detectionScoreArray = new int[1];
		int err = nGetDetectionScore(this.handle, detectionScoreArray);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		// The value is read through a one-element array because the native call returns only the
		// error code.
		return detectionScoreArray[0];
	}
	
	//// Face Template:
	/**
	 * Gets the face template of the TrackedFace.
	 * @return The face template of the TrackedFace.
	 */
	public FaceTemplate getFaceTemplate() throws FaceException
	{
		// The template is allocated here and filled natively, so the caller owns and should close
		// it.
		FaceTemplate faceTemplate = new FaceTemplate();
		int err = nGetFaceTemplate(this.handle, faceTemplate.getHandle());
		if(err != FaceError.SUCCESS.getValue()) {
			faceTemplate.close();
			throw new FaceException(err);
		}
		return faceTemplate;
	}

	//// ID:
	/**
	 * Gets the ID of the TrackedFace.
	 * @return The ID of the TrackedFace.
	 */
	public int getId() throws FaceException
	{
		int[] idArray = new int[1];
		int err = nGetId(this.handle, idArray);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return idArray[0];
	}
	/**
	 * Sets the ID of the TrackedFace.
	 * @param id The ID of the TrackedFace.
	 */
	public void setId(int id) throws FaceException
	{
		int err = nSetId(this.handle, id);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}

	//// Landmarks:
	/**
	 * Gets the landmarks of the TrackedFace.
	 * @return The landmarks of the TrackedFace.
	 */
	public PointList getLandmarks() throws FaceException
	{
		// A new owned PointList receives the landmarks; the caller is responsible for closing it.
		PointList landmarks = new PointList();
		int err = nGetLandmarks(this.handle, landmarks.getHandle());
		if(err != FaceError.SUCCESS.getValue()) {
			landmarks.close();
			throw new FaceException(err);
		}
		return landmarks;
	}
	/**
	 * Sets the landmarks of the TrackedFace.
	 * @param landmarks The landmarks of the TrackedFace.
	 */
	public void setLandmarks(PointList landmarks) throws FaceException
	{
		// Only the handle is passed; landmarks must still be open when this runs.
		int err = nSetLandmarks(this.handle, landmarks.getHandle());
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}

	//// Predicted Bounds:
	/**
	 * Gets the predicted bounds from the tracking algorithm.
	 * @return The predicted bounds from the tracking algorithm.
	 */
	public Rectangle getPredictedBounds() throws FaceException
	{
		Rectangle predictedBounds = new Rectangle();
		int err = nGetPredictedBounds(this.handle, predictedBounds);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return predictedBounds;
	}
	
	//// Status:
	/**
	 * Gets the tracking status.
	 * @return The tracking status.
	 */
	public TrackingStatus getTrackingStatus() throws FaceException
	{
		int[] trackingStatusArray = new int[1];
		int err = nGetTrackingStatus(this.handle, trackingStatusArray);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		// An unknown native status number makes fromValue throw IllegalArgumentException, not
		// FaceException.
		return TrackingStatus.fromValue( trackingStatusArray[0] );
	}

	//////////////////
	///// Tools ///////
	//////////////////
	
	//// Create:
	/** 
	 * Create a TrackedFace from the given arguments.
	 * @param boundingBox The rectangle location and dimensions in pixels.
	 * @param detectionScore The detection score.
	 * @param id The subject ID.
	 * @param landmarks The landmarks.
	 * @return The TrackedFace.
	 */
	public static TrackedFace create(Rectangle boundingBox, int detectionScore, int id, PointList landmarks) throws FaceException
	{
		// The empty face is allocated first, then populated by nCreate from the given values.
		TrackedFace trackedFace = new TrackedFace();
		// landmarks must not be null, since its handle is read before the native call.
		int err = nCreate(trackedFace.getHandle(), boundingBox, detectionScore, id, landmarks.getHandle());
		if(err != FaceError.SUCCESS.getValue()) {
			trackedFace.close();
			throw new FaceException(err);
		}
		return trackedFace;
	}
		
	//// Buffer:
	/**
	 * Load a TrackedFace from a buffer of data. 
	 * Buffer pointed data are copied.
	 * <pre>
	 * <code>
	 * byte[] bytes = ...;
	 * try (TrackedFace trackedFace = TrackedFace.fromBuffer(bytes)) {
	 *     ...
	 * } catch(FaceException e) {
	 *     ...
	 * }
	 * </code>
	 * </pre>
	 * @param buffer The buffer of data.
	 * @return The TrackedFace
	 */
	public static TrackedFace fromBuffer(byte[] buffer) throws FaceException	
	{
		// Per the method docs, buffer contents are copied, so the array may be reused after
		// return.
		TrackedFace trackedFace = new TrackedFace();
		int err = nFromBuffer(trackedFace.getHandle(), buffer);
		if(err != FaceError.SUCCESS.getValue()) {
			trackedFace.close();
			throw new FaceException(err);
		}
		return trackedFace;
	}
	
	//// File:
	/**
	 * Loads a TrackedFace from a file.
	 * <pre>
	 * <code>
	 * try {
	 *     TrackedFace trackedFace = TrackedFace.fromFile("a_filename.dat");
	 *     ...
	 * } catch(FaceException e) {
	 *     ...
	 * }
	 * </code>
	 * </pre>
	 * @param filename Path of the file to load.
	 * @return The TrackedFace.
	 */
	public static TrackedFace fromFile(String filename) throws FaceException
	{
		// A failed load closes the newly allocated face and throws.
		TrackedFace trackedFace = new TrackedFace();
		int err = nFromFile(trackedFace.getHandle(), filename);
		if(err != FaceError.SUCCESS.getValue()) {
			trackedFace.close();
			throw new FaceException(err);
		}
		return trackedFace;
	}
	
	//// AsDetectedFace:
	/**
	 * Gets the DetectedFace from the TrackedFace.
	 * @return The DetectedFace.
	 */
	public DetectedFace getAsDetectedFace() throws FaceException
	{
		// The DetectedFace is created here and filled natively; the caller owns it.
		DetectedFace detectedFace = new DetectedFace();
		int err = nGetAsDetectedFace(this.handle, detectedFace.getHandle());
		if(err != FaceError.SUCCESS.getValue()) {
			detectedFace.close();
			throw new FaceException(err);
		}
		return detectedFace;
	}

	//// DistanceToCamera:
	/**
	 * Gets the distance from the middle of the face to the depth camera.
	 * @param depthImage The depth image.
	 * @return The distance from the middle of the face to the depth camera in millimeters.
	 */
	public int getDistanceToCamera(Image depthImage) throws FaceException
	{
		int[] distanceToCameraArray = new int[1];
		// depthImage must be non-null; the result is in millimeters per the method docs.
		int err = nGetDistanceToCamera(this.handle, depthImage.getHandle(), distanceToCameraArray);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return distanceToCameraArray[0];
	}

	//// ExpandedBounds:
	/**
	 * Gets the Bounding box in round values of a TrackedFace centered on the face center and extend the 
	 * size according to aspectRatio and margin.
	 * @param aspectRatio	The image aspect ratio (width/height). 
	 * @param margin The margin ratio.
	 * @return The portrait bounds.
	 */
	public Rectangle getExpandedBounds(float aspectRatio, float margin) throws FaceException
	{
		Rectangle portraitBounds = new Rectangle();
		// Result goes into a caller-allocated Rectangle filled by the native code.
		int err = nGetExpandedBounds(this.handle, aspectRatio, margin, portraitBounds);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return portraitBounds;
	}

	//// InterocularDistance:
	/**
	 * Get Interocular Distance in pixels between eyes of TrackedFace.
	 * @return The Interocular Distance in pixels.
	 */
	public int getInterocularDistance() throws FaceException
	{
		int[] iodArray = new int[1];
		int err = nGetInterocularDistance(this.handle, iodArray);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return iodArray[0];
	}

	//// PortraitBounds:
	/** 
	 * Create a bounding box in round values centered on a TrackedFace center
	 * and corresponding to a 9/16, 9/32 or 9/8 ratio of the Interocular Distance between the two eyes in the portrait to allow fitting in passport or registration photo standard.
	 * @param eyeImageWidthRatio
	 * @param eyeImageHeightRatio
	 * @param imageRatio
	 * @return The portrait bounds.
	 */
	public Rectangle getPortraitBounds(float eyeImageWidthRatio, float eyeImageHeightRatio, float imageRatio) throws FaceException
	{
		Rectangle portraitBounds = new Rectangle();
		// All three ratios are passed straight to the native code; no range checking happens here.
		int err = nGetPortraitBounds(this.handle, eyeImageWidthRatio, eyeImageHeightRatio, imageRatio, portraitBounds);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		return portraitBounds;
	}

	//// Rescale:
	/**
	 * Rescale the TrackedFace from its center by the given scale.
	 * @param scale The scale. Must be a positive value.
	 */
	public void rescale(float scale) throws FaceException
	{
		// Per the method docs the scale must be positive; validation, if any, happens natively and
		// shows up as a FaceException.
		int err = nRescale(this.handle, scale);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}
	
	//// Rotate:
	/**
	 * Rotate the TrackedFace by the given angle in degree around the given center (if center is null (0,0) then rotation is around the TrackedFace center)
	 * @param angle The angle in degree.
	 * @param center If the center is the null point (0,0), then the rotation is around the TrackedFace center.
	 */
	public void rotate(int angle, Point center) throws FaceException
	{
		// Per the method docs a center of (0,0) means rotation about the face center; any other
		// point is used as given.
		int err = nRotate(this.handle, angle, center);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}

	////////////////////
	/// To Buffer //////
	////////////////////
	
	/**
	 * Converts this {@link TrackedFace} to an array of bytes.
	 * @return The byte array.
	 */
	public byte[] toBuffer() throws FaceException
	{
		byte[] buffer = null;
		int[] bufferSizeArray = new int[1];
		// First call with a null buffer and size -1 asks for the required size, reported via
		// INSUFFICIENT_BUFFER.
		bufferSizeArray[0] = -1;
		int err = nToBuffer(this.handle, buffer, bufferSizeArray);
		if(err == FaceError.INSUFFICIENT_BUFFER.getValue()) {
			// Second call writes into a buffer of exactly the reported size.
			buffer = new byte[ bufferSizeArray[0] ];
			err = nToBuffer(this.handle, buffer, bufferSizeArray);
		}
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
		// Returns null if the first call succeeded without requesting a buffer.
		return buffer;	
	}
	
	/**
	 * Converts this {@link TrackedFace} to a file.
	 * @param filename The output filename.
	 */
	public void toFile(String filename) throws FaceException
	{
		int err = nToFile(this.handle, filename);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);	
	}

	/**
	 * Translate the TrackedFace.
	 * @param tx The translation on x.
	 * @param ty The translation on y.
	 */
	public void translate(int tx, int ty) throws FaceException
	{
		// Offsets are in the same integer pixel units as the bounds.
		int err = nTranslate(this.handle, tx, ty);
		if(err != FaceError.SUCCESS.getValue())
			throw new FaceException(err);
	}

	//////////////////////
	//// Native Funcs ////
	//////////////////////
	
	static native int nInitialize(long[] pHandle);
	static native int nDispose(long[] pHandle);
	static native int nCopyTo(long handle, long clone);
	static native int nGetBounds(long handle, Rectangle bounds);
	static native int nSetBounds(long handle, Rectangle bounds);
	static native int nGetDetectionScore(long handle, int[] detectionScoreArray);
	static native int nGetFaceTemplate(long handle, long faceTemplate);
	static native int nGetId(long handle, int[] idArray);
	static native int nSetId(long handle, int id);
	static native int nGetLandmarks(long handle, long landmarks);
	static native int nSetLandmarks(long handle, long landmarks);
	static native int nGetPredictedBounds(long handle, Rectangle predictedBounds);
	static native int nGetTrackingStatus(long handle, int[] trackingStatusArray);
	static native int nCreate(long trackedFace, Rectangle boundingBox, int detectionScore, int id, long landmarks);
	static native int nFromBuffer(long trackedFace, byte[] buffer);
	static native int nFromFile(long trackedFace, String filename);
	static native int nGetAsDetectedFace(long handle, long detectedFace);
	static native int nGetDistanceToCamera(long handle, long depthImage, int[] distanceToCameraArray);
	static native int nGetExpandedBounds(long handle, float aspectRatio, float margin, Rectangle portraitBounds);
	static native int nGetInterocularDistance(long handle, int[] iodArray);
	static native int nGetPortraitBounds(long handle, float eyeImageWidthRatio, float eyeImageHeightRatio, float imageRatio, Rectangle portraitBounds);
	static native int nRescale(long handle, float scale);
	static native int nRotate(long handle, int angle, Point center);
	static native int nToBuffer(long handle, byte[] buffer, int[] bufferSizeArray);
	static native int nToFile(long handle, String filename);
	static native int nTranslate(long handle, int tx, int ty);
}
