package eu.id3.face;

import java.io.Serializable;

/**
 * Portrait processing.
 */
public class PortraitProcessor implements AutoCloseable, Serializable {

	private static final long serialVersionUID = 1L;

	static {
		// Native libraries must load before any n* method below is first called, so this runs
		// once, when the class is initialized.
		FaceNative.loadLibraries();
	}

	/**
	 * Native pointer for this processor. It is 0 until nInitialize succeeds, and every native call
	 * is given this value.
	 */
	private transient long handle;

	/**
	 * True only for instances built by the default constructor. A processor that wraps a handle
	 * passed in from outside is never disposed by close, so whoever created that handle keeps
	 * ownership of it.
	 */
	private transient boolean disposable = true;

	/**
	 * Default constructor.
	 * 
	 * @throws FaceException in case of error.
	 */
	public PortraitProcessor() throws FaceException {
		// Single-element array used as an out parameter, because Java cannot pass a long by
		// reference into native code.
		long[] handleHolder = { 0 };
		int err = nInitialize(handleHolder);
		// Any nonzero status aborts construction. handle then stays 0. The instance can still be
		// finalized, and close would then hand 0 to nDispose.
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		this.handle = handleHolder[0];
	}

	/**
	 * Constructor for interfacing with native pointer.
	 * 
	 * @param handle       native pointer.
	 * @throws FaceException in case of error.
	 */
	public PortraitProcessor(long handle) throws FaceException {
		// The value is stored as given, with no native call or check. It is only as valid as the
		// pointer the caller supplies.
		this.handle = handle;
		// Marks the handle as borrowed so close and finalize leave its release to its owner.
		this.disposable = false;
	}

	/**
	 * Release managed resources. Generally used in try-with-resources.
	 * 
	 */
	@Override
	public void close() {
		// Wrapped handles skip disposal. Only processors built by the default constructor release
		// native memory here.
		if (disposable) {
			// nDispose takes the handle through an array so it can write a new value back, and
			// that value is then stored in handle.
			long[] handleHolder = { 0 };
			handleHolder[0] = handle;
			// The status returned by nDispose is ignored, so close never throws. This keeps it
			// usable from try-with-resources and from finalize.
			nDispose(handleHolder);
			// Keeps whatever value the native side wrote back. A second close passes that value to
			// nDispose again rather than the original pointer.
			handle = handleHolder[0];
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() {
		// Acts as a fallback release when close was never called. After an explicit close, this
		// runs close a second time on the written-back handle.
		close();
	}

	/**
	 * Get the handle to access the native description.
	 * 
	 * <p>
	 * Not intended to call that directly.
	 * </p>
	 * 
	 * @return handle for accessing native description.
	 */
	public long getHandle() {
		// Returns the raw pointer, including after close. Other wrappers pass such handles
		// straight into native calls.
		return handle;
	}

	/**
	 * The maximum gap between the greatest and lowest pixels to accept a color as a uniform background.
	 * 
	 * <p>
	 * The gap is the maximum distance that can exist between the greatest and the
	 * lowest pixels defining that color in the background.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getBackgroundColorUniformityThreshold() throws FaceException {
		// Every getter in this class follows this pattern. A one-element array receives the native
		// result, and the value is read only after the status equals SUCCESS. On failure the
		// native error code is wrapped in FaceException.
		int[] backgroundColorUniformityThresholdArray = new int[1];
		int err = nGetBackgroundColorUniformityThreshold(handle, backgroundColorUniformityThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return backgroundColorUniformityThresholdArray[0];
	}

	/**
	 * The maximum gap between the greatest and lowest pixels to accept a color as a uniform background.
	 * 
	 * <p>
	 * The gap is the maximum distance that can exist between the greatest and the
	 * lowest pixels defining that color in the background.
	 * </p>
	 * 
	 * @param backgroundColorUniformityThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setBackgroundColorUniformityThreshold(int backgroundColorUniformityThreshold) throws FaceException {
		// Every setter passes the value through unchanged, with no range check on the Java side.
		// Out-of-range values are rejected, if at all, only through the returned status.
		int err = nSetBackgroundColorUniformityThreshold(handle, backgroundColorUniformityThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum separation between the closest portions of identical colors to consider a color detected as background region.
	 * 
	 * <p>
	 * Used to lower the range of acceptance of colors and to keep only the larger areas of a
	 * color after components detection.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getBackgroundStructureUniformityThreshold() throws FaceException {
		int[] backgroundStructureUniformityThresholdArray = new int[1];
		int err = nGetBackgroundStructureUniformityThreshold(handle, backgroundStructureUniformityThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return backgroundStructureUniformityThresholdArray[0];
	}

	/**
	 * The maximum separation between the closest portions of identical colors to consider a color detected as background region.
	 * 
	 * <p>
	 * Used to lower the range of acceptance of colors and to keep only the larger areas of a
	 * color after components detection.
	 * </p>
	 * 
	 * @param backgroundStructureUniformityThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setBackgroundStructureUniformityThreshold(int backgroundStructureUniformityThreshold) throws FaceException {
		int err = nSetBackgroundStructureUniformityThreshold(handle, backgroundStructureUniformityThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * This property serves as a base for the size of the generated crops. The width will be equal to the height multiplied by this ratio.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public float getCropAspectRatio() throws FaceException {
		// Float properties use a float[1] out array, which must match the native signature.
		float[] cropAspectRatioArray = new float[1];
		int err = nGetCropAspectRatio(handle, cropAspectRatioArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return cropAspectRatioArray[0];
	}

	/**
	 * This property serves as a base for the size of the generated crops. The width will be equal to the height multiplied by this ratio.
	 * 
	 * @param cropAspectRatio the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setCropAspectRatio(float cropAspectRatio) throws FaceException {
		// Example: with an IOD ratio of 4 and an inter-ocular distance of 60 px, the crop height
		// is 240 px, and an aspect ratio of 0.75 then gives a width of 180 px.
		int err = nSetCropAspectRatio(handle, cropAspectRatio);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * This property serves as a base for positioning the generated crops. This defines the offset between the eyes' vertical position and the top border.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public float getCropEyePositionRatio() throws FaceException {
		float[] cropEyePositionRatioArray = new float[1];
		int err = nGetCropEyePositionRatio(handle, cropEyePositionRatioArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return cropEyePositionRatioArray[0];
	}

	/**
	 * This property serves as a base for positioning the generated crops. This defines the offset between the eyes' vertical position and the top border.
	 * 
	 * @param cropEyePositionRatio the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setCropEyePositionRatio(float cropEyePositionRatio) throws FaceException {
		int err = nSetCropEyePositionRatio(handle, cropEyePositionRatio);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * This property serves as a base for the size of the generated crops. The height will be equal to the inter-ocular distance multiplied by this ratio.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public float getCropIodRatio() throws FaceException {
		float[] cropIodRatioArray = new float[1];
		int err = nGetCropIodRatio(handle, cropIodRatioArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return cropIodRatioArray[0];
	}

	/**
	 * This property serves as a base for the size of the generated crops. The height will be equal to the inter-ocular distance multiplied by this ratio.
	 * 
	 * @param cropIodRatio the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setCropIodRatio(float cropIodRatio) throws FaceException {
		// Crop height scales with this value times the inter-ocular distance, so doubling it
		// doubles the height of the crop and, through the aspect ratio, its width as well.
		int err = nSetCropIodRatio(handle, cropIodRatio);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The margin applied to the generated crops.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public float getCropMargin() throws FaceException {
		float[] cropMarginArray = new float[1];
		int err = nGetCropMargin(handle, cropMarginArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return cropMarginArray[0];
	}

	/**
	 * The margin applied to the generated crops.
	 * 
	 * @param cropMargin the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setCropMargin(float cropMargin) throws FaceException {
		int err = nSetCropMargin(handle, cropMargin);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Determine the acceptable dynamic range of luminance to accept estimating a background or skin uniformity.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getDynamicRangeThreshold() throws FaceException {
		int[] dynamicRangeThresholdArray = new int[1];
		int err = nGetDynamicRangeThreshold(handle, dynamicRangeThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return dynamicRangeThresholdArray[0];
	}

	/**
	 * Determine the acceptable dynamic range of luminance to accept estimating a background or skin uniformity.
	 * 
	 * @param dynamicRangeThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setDynamicRangeThreshold(int dynamicRangeThreshold) throws FaceException {
		int err = nSetDynamicRangeThreshold(handle, dynamicRangeThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum difference between the brightness of left-eye and right-eye
	 * regions to be considered as having equal brightness. It is used to propagate a flash estimation to both eyes as a reflection quality.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getEqualBrightnessThreshold() throws FaceException {
		int[] equalBrightnessThresholdArray = new int[1];
		int err = nGetEqualBrightnessThreshold(handle, equalBrightnessThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return equalBrightnessThresholdArray[0];
	}

	/**
	 * The maximum difference between the brightness of left-eye and right-eye
	 * regions to be considered as having equal brightness. It is used to propagate a flash estimation to both eyes as a reflection quality.
	 * 
	 * @param equalBrightnessThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setEqualBrightnessThreshold(int equalBrightnessThreshold) throws FaceException {
		int err = nSetEqualBrightnessThreshold(handle, equalBrightnessThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The sensibility of the expression classifiers.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getExpressionSensibility() throws FaceException {
		int[] expressionSensibilityArray = new int[1];
		int err = nGetExpressionSensibility(handle, expressionSensibilityArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return expressionSensibilityArray[0];
	}

	/**
	 * The sensibility of the expression classifiers.
	 * 
	 * @param expressionSensibility the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setExpressionSensibility(int expressionSensibility) throws FaceException {
		int err = nSetExpressionSensibility(handle, expressionSensibility);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The threshold of completeness of the eye, below which the detection of an eye occlusion is triggered.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getEyeOcclusionThreshold() throws FaceException {
		int[] eyeOcclusionThresholdArray = new int[1];
		int err = nGetEyeOcclusionThreshold(handle, eyeOcclusionThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return eyeOcclusionThresholdArray[0];
	}

	/**
	 * The threshold of completeness of the eye, below which the detection of an eye occlusion is triggered.
	 * 
	 * @param eyeOcclusionThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setEyeOcclusionThreshold(int eyeOcclusionThreshold) throws FaceException {
		int err = nSetEyeOcclusionThreshold(handle, eyeOcclusionThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum percentage of opening of the eyes to be considered as wide opened.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getEyeOpeningThreshold() throws FaceException {
		int[] eyeOpeningThresholdArray = new int[1];
		int err = nGetEyeOpeningThreshold(handle, eyeOpeningThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return eyeOpeningThresholdArray[0];
	}

	/**
	 * The minimum percentage of opening of the eyes to be considered as wide opened.
	 * 
	 * @param eyeOpeningThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setEyeOpeningThreshold(int eyeOpeningThreshold) throws FaceException {
		int err = nSetEyeOpeningThreshold(handle, eyeOpeningThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The size of the image on which the face is detected. This allows internal work to be performed on the resized input image for an improved
	 * performance.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getFaceDetectionImageSize() throws FaceException {
		int[] faceDetectionImageSizeArray = new int[1];
		int err = nGetFaceDetectionImageSize(handle, faceDetectionImageSizeArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return faceDetectionImageSizeArray[0];
	}

	/**
	 * The size of the image on which the face is detected. This allows internal work to be performed on the resized input image for an improved
	 * performance.
	 * 
	 * @param faceDetectionImageSize the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setFaceDetectionImageSize(int faceDetectionImageSize) throws FaceException {
		int err = nSetFaceDetectionImageSize(handle, faceDetectionImageSize);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The model version to use to detect faces in an image.
	 * 
	 * <p>
	 * The accuracy and performance of the algorithm depends from its parameter set and the model itself. This parameter allows to choose among the
	 * available models the appropriate one for the application.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public FaceModel getFaceDetectionModel() throws FaceException {
		int[] faceDetectionModelArray = new int[1];
		int err = nGetFaceDetectionModel(handle, faceDetectionModelArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		// The native value is converted with FaceModel.fromValue, so what this returns for a code
		// that FaceModel does not list depends on that method.
		return FaceModel.fromValue(faceDetectionModelArray[0]);
	}

	/**
	 * The model version to use to detect faces in an image.
	 * 
	 * <p>
	 * The accuracy and performance of the algorithm depends from its parameter set and the model itself. This parameter allows to choose among the
	 * available models the appropriate one for the application.
	 * </p>
	 * 
	 * @param faceDetectionModel the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setFaceDetectionModel(FaceModel faceDetectionModel) throws FaceException {
		// A null model throws NullPointerException from getValue before any native call is made,
		// so the processor is left unchanged.
		int err = nSetFaceDetectionModel(handle, faceDetectionModel.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimal value of face recognition scores to permit a detected objects to be considered positively as a face.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getFaceDetectionThreshold() throws FaceException {
		int[] faceDetectionThresholdArray = new int[1];
		int err = nGetFaceDetectionThreshold(handle, faceDetectionThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return faceDetectionThresholdArray[0];
	}

	/**
	 * The minimal value of face recognition scores to permit a detected objects to be considered positively as a face.
	 * 
	 * @param faceDetectionThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setFaceDetectionThreshold(int faceDetectionThreshold) throws FaceException {
		int err = nSetFaceDetectionThreshold(handle, faceDetectionThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The model version to use to encode faces from an image.
	 * 
	 * <p>
	 * The accuracy and performance of the algorithm depends from its parameter set and the model itself. This parameter allows to choose among the
	 * available models the appropriate one for the application.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public FaceModel getFaceEncodingModel() throws FaceException {
		int[] faceEncodingModelArray = new int[1];
		int err = nGetFaceEncodingModel(handle, faceEncodingModelArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return FaceModel.fromValue(faceEncodingModelArray[0]);
	}

	/**
	 * The model version to use to encode faces from an image.
	 * 
	 * <p>
	 * The accuracy and performance of the algorithm depends from its parameter set and the model itself. This parameter allows to choose among the
	 * available models the appropriate one for the application.
	 * </p>
	 * 
	 * @param faceEncodingModel the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setFaceEncodingModel(FaceModel faceEncodingModel) throws FaceException {
		// A null model throws NullPointerException here before any native call is made, exactly as
		// in setFaceDetectionModel.
		int err = nSetFaceEncodingModel(handle, faceEncodingModel.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum probability of the mask to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the presence will be
	 * estimated but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getFaceMaskThreshold() throws FaceException {
		int[] faceMaskThresholdArray = new int[1];
		int err = nGetFaceMaskThreshold(handle, faceMaskThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return faceMaskThresholdArray[0];
	}

	/**
	 * The minimum probability of the mask to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the presence will be
	 * estimated but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @param faceMaskThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setFaceMaskThreshold(int faceMaskThreshold) throws FaceException {
		int err = nSetFaceMaskThreshold(handle, faceMaskThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum probability of the glasses to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the estimation will
	 * still happen but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getGlassesThreshold() throws FaceException {
		int[] glassesThresholdArray = new int[1];
		int err = nGetGlassesThreshold(handle, glassesThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return glassesThresholdArray[0];
	}

	/**
	 * The minimum probability of the glasses to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the estimation will
	 * still happen but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @param glassesThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setGlassesThreshold(int glassesThreshold) throws FaceException {
		int err = nSetGlassesThreshold(handle, glassesThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum probability of the hat to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the estimation will
	 * still happen but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getHatThreshold() throws FaceException {
		int[] hatThresholdArray = new int[1];
		int err = nGetHatThreshold(handle, hatThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return hatThresholdArray[0];
	}

	/**
	 * The minimum probability of the hat to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the estimation will
	 * still happen but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @param hatThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setHatThreshold(int hatThreshold) throws FaceException {
		int err = nSetHatThreshold(handle, hatThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum probability of the makeup to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the estimation will
	 * still happen but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMakeupThreshold() throws FaceException {
		int[] makeupThresholdArray = new int[1];
		int err = nGetMakeupThreshold(handle, makeupThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return makeupThresholdArray[0];
	}

	/**
	 * The minimum probability of the makeup to be considered present.
	 * 
	 * <p>
	 * In the case of a probability of presence between zero and the threshold, the estimation will
	 * still happen but the application will consider the non-occlusion as a more relevant value.
	 * </p>
	 * 
	 * @param makeupThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMakeupThreshold(int makeupThreshold) throws FaceException {
		int err = nSetMakeupThreshold(handle, makeupThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The percentage of probability for the gender considered during the gender estimation to be estimated as male.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaleThreshold() throws FaceException {
		int[] maleThresholdArray = new int[1];
		int err = nGetMaleThreshold(handle, maleThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maleThresholdArray[0];
	}

	/**
	 * The percentage of probability for the gender considered during the gender estimation to be estimated as male.
	 * 
	 * @param maleThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaleThreshold(int maleThreshold) throws FaceException {
		int err = nSetMaleThreshold(handle, maleThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized position of the eyes horizontally to consider the head as looking toward the camera.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaximumEyeGazeX() throws FaceException {
		int[] maximumEyeGazeXArray = new int[1];
		int err = nGetMaximumEyeGazeX(handle, maximumEyeGazeXArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumEyeGazeXArray[0];
	}

	/**
	 * The maximum authorized position of the eyes horizontally to consider the head as looking toward the camera.
	 * 
	 * @param maximumEyeGazeX the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumEyeGazeX(int maximumEyeGazeX) throws FaceException {
		int err = nSetMaximumEyeGazeX(handle, maximumEyeGazeX);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized position of the eyes vertically to consider the head as looking toward the camera.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaximumEyeGazeY() throws FaceException {
		int[] maximumEyeGazeYArray = new int[1];
		int err = nGetMaximumEyeGazeY(handle, maximumEyeGazeYArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumEyeGazeYArray[0];
	}

	/**
	 * The maximum authorized position of the eyes vertically to consider the head as looking toward the camera.
	 * 
	 * @param maximumEyeGazeY the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumEyeGazeY(int maximumEyeGazeY) throws FaceException {
		int err = nSetMaximumEyeGazeY(handle, maximumEyeGazeY);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized height ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaximumHeadHeightRatio() throws FaceException {
		int[] maximumHeadHeightRatioArray = new int[1];
		int err = nGetMaximumHeadHeightRatio(handle, maximumHeadHeightRatioArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumHeadHeightRatioArray[0];
	}

	/**
	 * The maximum authorized height ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @param maximumHeadHeightRatio the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumHeadHeightRatio(int maximumHeadHeightRatio) throws FaceException {
		int err = nSetMaximumHeadHeightRatio(handle, maximumHeadHeightRatio);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized width ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaximumHeadWidthRatio() throws FaceException {
		int[] maximumHeadWidthRatioArray = new int[1];
		int err = nGetMaximumHeadWidthRatio(handle, maximumHeadWidthRatioArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumHeadWidthRatioArray[0];
	}

	/**
	 * The maximum authorized width ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @param maximumHeadWidthRatio the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumHeadWidthRatio(int maximumHeadWidthRatio) throws FaceException {
		int err = nSetMaximumHeadWidthRatio(handle, maximumHeadWidthRatio);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized horizontal position ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaximumHorizontalPosition() throws FaceException {
		int[] maximumHorizontalPositionArray = new int[1];
		int err = nGetMaximumHorizontalPosition(handle, maximumHorizontalPositionArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumHorizontalPositionArray[0];
	}

	/**
	 * The maximum authorized horizontal position ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @param maximumHorizontalPosition the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumHorizontalPosition(int maximumHorizontalPosition) throws FaceException {
		int err = nSetMaximumHorizontalPosition(handle, maximumHorizontalPosition);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized inter-ocular distance (distance between the eyes).
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaximumIod() throws FaceException {
		int[] maximumIodArray = new int[1];
		int err = nGetMaximumIod(handle, maximumIodArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumIodArray[0];
	}

	/**
	 * The maximum authorized inter-ocular distance (distance between the eyes).
	 * 
	 * @param maximumIod the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumIod(int maximumIod) throws FaceException {
		int err = nSetMaximumIod(handle, maximumIod);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized angle of the head relative to the horizontal axis.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public float getMaximumPitchAngle() throws FaceException {
		float[] maximumPitchAngleArray = new float[1];
		int err = nGetMaximumPitchAngle(handle, maximumPitchAngleArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumPitchAngleArray[0];
	}

	/**
	 * The maximum authorized angle of the head relative to the horizontal axis.
	 * 
	 * @param maximumPitchAngle the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumPitchAngle(float maximumPitchAngle) throws FaceException {
		int err = nSetMaximumPitchAngle(handle, maximumPitchAngle);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized roll pivoting of the head.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public float getMaximumRollAngle() throws FaceException {
		float[] maximumRollAngleArray = new float[1];
		int err = nGetMaximumRollAngle(handle, maximumRollAngleArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumRollAngleArray[0];
	}

	/**
	 * The maximum authorized roll pivoting of the head.
	 * 
	 * @param maximumRollAngle the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumRollAngle(float maximumRollAngle) throws FaceException {
		int err = nSetMaximumRollAngle(handle, maximumRollAngle);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized vertical position ratio of the captured eyes in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMaximumVerticalPosition() throws FaceException {
		int[] maximumVerticalPositionArray = new int[1];
		int err = nGetMaximumVerticalPosition(handle, maximumVerticalPositionArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumVerticalPositionArray[0];
	}

	/**
	 * The maximum authorized vertical position ratio of the captured eyes in comparison to the whole portrait.
	 * 
	 * @param maximumVerticalPosition the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumVerticalPosition(int maximumVerticalPosition) throws FaceException {
		int err = nSetMaximumVerticalPosition(handle, maximumVerticalPosition);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum authorized yaw angle of the head relative to the vertical axis.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public float getMaximumYawAngle() throws FaceException {
		float[] maximumYawAngleArray = new float[1];
		int err = nGetMaximumYawAngle(handle, maximumYawAngleArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumYawAngleArray[0];
	}

	/**
	 * The maximum authorized yaw angle of the head relative to the vertical axis.
	 * 
	 * @param maximumYawAngle the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMaximumYawAngle(float maximumYawAngle) throws FaceException {
		int err = nSetMaximumYawAngle(handle, maximumYawAngle);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum authorized height ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMinimumHeadHeightRatio() throws FaceException {
		int[] minimumHeadHeightRatioArray = new int[1];
		int err = nGetMinimumHeadHeightRatio(handle, minimumHeadHeightRatioArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return minimumHeadHeightRatioArray[0];
	}

	/**
	 * The minimum authorized height ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @param minimumHeadHeightRatio the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMinimumHeadHeightRatio(int minimumHeadHeightRatio) throws FaceException {
		int err = nSetMinimumHeadHeightRatio(handle, minimumHeadHeightRatio);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum authorized width ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMinimumHeadWidthRatio() throws FaceException {
		int[] minimumHeadWidthRatioArray = new int[1];
		int err = nGetMinimumHeadWidthRatio(handle, minimumHeadWidthRatioArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return minimumHeadWidthRatioArray[0];
	}

	/**
	 * The minimum authorized width ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @param minimumHeadWidthRatio the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMinimumHeadWidthRatio(int minimumHeadWidthRatio) throws FaceException {
		int err = nSetMinimumHeadWidthRatio(handle, minimumHeadWidthRatio);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum authorized horizontal position ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMinimumHorizontalPosition() throws FaceException {
		int[] minimumHorizontalPositionArray = new int[1];
		int err = nGetMinimumHorizontalPosition(handle, minimumHorizontalPositionArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return minimumHorizontalPositionArray[0];
	}

	/**
	 * The minimum authorized horizontal position ratio of the captured head in comparison to the whole portrait.
	 * 
	 * @param minimumHorizontalPosition the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMinimumHorizontalPosition(int minimumHorizontalPosition) throws FaceException {
		int err = nSetMinimumHorizontalPosition(handle, minimumHorizontalPosition);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum authorized inter-ocular distance (distance between the eyes).
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMinimumIod() throws FaceException {
		int[] minimumIodArray = new int[1];
		int err = nGetMinimumIod(handle, minimumIodArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return minimumIodArray[0];
	}

	/**
	 * The minimum authorized inter-ocular distance (distance between the eyes).
	 * 
	 * @param minimumIod the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMinimumIod(int minimumIod) throws FaceException {
		int err = nSetMinimumIod(handle, minimumIod);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum authorized vertical position ratio of the captured eyes in comparison to the whole portrait.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMinimumVerticalPosition() throws FaceException {
		int[] minimumVerticalPositionArray = new int[1];
		int err = nGetMinimumVerticalPosition(handle, minimumVerticalPositionArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return minimumVerticalPositionArray[0];
	}

	/**
	 * The minimum authorized vertical position ratio of the captured eyes in comparison to the whole portrait.
	 * 
	 * @param minimumVerticalPosition the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMinimumVerticalPosition(int minimumVerticalPosition) throws FaceException {
		int err = nSetMinimumVerticalPosition(handle, minimumVerticalPosition);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The threshold of completeness of the mouth, below which a mouth occlusion is triggered.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMouthOcclusionThreshold() throws FaceException {
		int[] mouthOcclusionThresholdArray = new int[1];
		int err = nGetMouthOcclusionThreshold(handle, mouthOcclusionThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return mouthOcclusionThresholdArray[0];
	}

	/**
	 * The threshold of completeness of the mouth, below which a mouth occlusion is triggered.
	 * 
	 * @param mouthOcclusionThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMouthOcclusionThreshold(int mouthOcclusionThreshold) throws FaceException {
		int err = nSetMouthOcclusionThreshold(handle, mouthOcclusionThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum percentage of opening of the mouth to be considered as opened.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getMouthOpenThreshold() throws FaceException {
		int[] mouthOpenThresholdArray = new int[1];
		int err = nGetMouthOpenThreshold(handle, mouthOpenThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return mouthOpenThresholdArray[0];
	}

	/**
	 * The minimum percentage of opening of the mouth to be considered as opened.
	 * 
	 * @param mouthOpenThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setMouthOpenThreshold(int mouthOpenThreshold) throws FaceException {
		int err = nSetMouthOpenThreshold(handle, mouthOpenThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The range of colors around a skin color to encompass in the skin detection.
	 * 
	 * <p>
	 * The skin detector will be permissive to a number of nuances of skin. Higher values may lead to detect wrong skin area depending on the false skin
	 * color appearing in the background.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getNaturalSkinColorThreshold() throws FaceException {
		int[] naturalSkinColorThresholdArray = new int[1];
		int err = nGetNaturalSkinColorThreshold(handle, naturalSkinColorThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return naturalSkinColorThresholdArray[0];
	}

	/**
	 * The range of colors around a skin color to encompass in the skin detection.
	 * 
	 * <p>
	 * The skin detector will be permissive to a number of nuances of skin. Higher values may lead to detect wrong skin area depending on the false skin
	 * color appearing in the background.
	 * </p>
	 * 
	 * @param naturalSkinColorThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setNaturalSkinColorThreshold(int naturalSkinColorThreshold) throws FaceException {
		int err = nSetNaturalSkinColorThreshold(handle, naturalSkinColorThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The percentage of probability for a reflection on the eyes to be considered a flash when detecting glasses flash.
	 * 
	 * <p>
	 * Lower value will lead to considering flashlights more easily.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getNoFlashReflectionThreshold() throws FaceException {
		int[] noFlashReflectionThresholdArray = new int[1];
		int err = nGetNoFlashReflectionThreshold(handle, noFlashReflectionThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return noFlashReflectionThresholdArray[0];
	}

	/**
	 * The percentage of probability for a reflection on the eyes to be considered a flash when detecting glasses flash.
	 * 
	 * <p>
	 * Lower value will lead to considering flashlights more easily.
	 * </p>
	 * 
	 * @param noFlashReflectionThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setNoFlashReflectionThreshold(int noFlashReflectionThreshold) throws FaceException {
		int err = nSetNoFlashReflectionThreshold(handle, noFlashReflectionThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum noise level to begin considering as such in an image.
	 * 
	 * <p>
	 * Lowering that parameter can help detect smallest level of noise (but
	 * may become sensitive to other image contents).
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getNoiseThreshold() throws FaceException {
		int[] noiseThresholdArray = new int[1];
		int err = nGetNoiseThreshold(handle, noiseThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return noiseThresholdArray[0];
	}

	/**
	 * The minimum noise level to begin considering as such in an image.
	 * 
	 * <p>
	 * Lowering that parameter can help detect smallest level of noise (but
	 * may become sensitive to other image contents).
	 * </p>
	 * 
	 * @param noiseThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setNoiseThreshold(int noiseThreshold) throws FaceException {
		int err = nSetNoiseThreshold(handle, noiseThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The threshold of completeness of the nose, below which a nose occlusion is triggered.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getNoseOcclusionThreshold() throws FaceException {
		int[] noseOcclusionThresholdArray = new int[1];
		int err = nGetNoseOcclusionThreshold(handle, noseOcclusionThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return noseOcclusionThresholdArray[0];
	}

	/**
	 * The threshold of completeness of the nose, below which a nose occlusion is triggered.
	 * 
	 * @param noseOcclusionThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setNoseOcclusionThreshold(int noseOcclusionThreshold) throws FaceException {
		int err = nSetNoseOcclusionThreshold(handle, noseOcclusionThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The percentage of probability of a pixel with a high luminance to be considered an integral part of the face.
	 * 
	 * <p>
	 * This defines the relative area on a face above which some high luminance
	 * components may be rejected from the threshold and considered subject to flash effects.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getOverExposureThreshold() throws FaceException {
		int[] overExposureThresholdArray = new int[1];
		int err = nGetOverExposureThreshold(handle, overExposureThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return overExposureThresholdArray[0];
	}

	/**
	 * The percentage of probability of a pixel with a high luminance to be considered an integral part of the face.
	 * 
	 * <p>
	 * This defines the relative area on a face above which some high luminance
	 * components may be rejected from the threshold and considered subject to flash effects.
	 * </p>
	 * 
	 * @param overExposureThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setOverExposureThreshold(int overExposureThreshold) throws FaceException {
		int err = nSetOverExposureThreshold(handle, overExposureThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum certainty for a presentation attack detection result to be considered present.
	 * 
	 * <p>
	 * For the application to consider that a capture is the result of a spoofing attempt by a presentation attack like a screen
	 * for example, the probability returned by the model after analyzing the content of the face area must be greater than this value.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getPadThreshold() throws FaceException {
		int[] padThresholdArray = new int[1];
		int err = nGetPadThreshold(handle, padThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return padThresholdArray[0];
	}

	/**
	 * The minimum certainty for a presentation attack detection result to be considered present.
	 * 
	 * <p>
	 * For the application to consider that a capture is the result of a spoofing attempt by a presentation attack like a screen
	 * for example, the probability returned by the model after analyzing the content of the face area must be greater than this value.
	 * </p>
	 * 
	 * @param padThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setPadThreshold(int padThreshold) throws FaceException {
		int err = nSetPadThreshold(handle, padThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum pixelation level to consider a pixelation present in the image.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getPixelationThreshold() throws FaceException {
		int[] pixelationThresholdArray = new int[1];
		int err = nGetPixelationThreshold(handle, pixelationThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return pixelationThresholdArray[0];
	}

	/**
	 * The maximum pixelation level to consider a pixelation present in the image.
	 * 
	 * @param pixelationThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setPixelationThreshold(int pixelationThreshold) throws FaceException {
		int err = nSetPixelationThreshold(handle, pixelationThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum probability for the red-eyes presence to be considered as such and trigger the red-eyes detection.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getRedEyeThreshold() throws FaceException {
		int[] redEyeThresholdArray = new int[1];
		int err = nGetRedEyeThreshold(handle, redEyeThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return redEyeThresholdArray[0];
	}

	/**
	 * The minimum probability for the red-eyes presence to be considered as such and trigger the red-eyes detection.
	 * 
	 * @param redEyeThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setRedEyeThreshold(int redEyeThreshold) throws FaceException {
		int err = nSetRedEyeThreshold(handle, redEyeThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum resolution performance level to validate.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getResolutionThreshold() throws FaceException {
		int[] resolutionThresholdArray = new int[1];
		int err = nGetResolutionThreshold(handle, resolutionThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return resolutionThresholdArray[0];
	}

	/**
	 * The minimum resolution performance level to validate.
	 * 
	 * @param resolutionThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setResolutionThreshold(int resolutionThreshold) throws FaceException {
		int err = nSetResolutionThreshold(handle, resolutionThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum blur level above the optimal one to be considered blurry.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getSharpnessThreshold() throws FaceException {
		int[] sharpnessThresholdArray = new int[1];
		int err = nGetSharpnessThreshold(handle, sharpnessThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return sharpnessThresholdArray[0];
	}

	/**
	 * The minimum blur level above the optimal one to be considered blurry.
	 * 
	 * @param sharpnessThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setSharpnessThreshold(int sharpnessThreshold) throws FaceException {
		int err = nSetSharpnessThreshold(handle, sharpnessThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum probability of the smile to be considered present.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getSmileThreshold() throws FaceException {
		int[] smileThresholdArray = new int[1];
		int err = nGetSmileThreshold(handle, smileThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return smileThresholdArray[0];
	}

	/**
	 * The minimum probability of the smile to be considered present.
	 * 
	 * @param smileThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setSmileThreshold(int smileThreshold) throws FaceException {
		int err = nSetSmileThreshold(handle, smileThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The number of concurrent threads to use for the computation.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getThreadCount() throws FaceException {
		int[] threadCountArray = new int[1];
		int err = nGetThreadCount(handle, threadCountArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return threadCountArray[0];
	}

	/**
	 * The number of concurrent threads to use for the computation.
	 * 
	 * @param threadCount the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setThreadCount(int threadCount) throws FaceException {
		// The count is only forwarded. Whether 0 or a negative value is accepted is decided by the
		// native status.
		int err = nSetThreadCount(handle, threadCount);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum probability of the tinted glass to be considered present.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getTintedGlassThreshold() throws FaceException {
		int[] tintedGlassThresholdArray = new int[1];
		int err = nGetTintedGlassThreshold(handle, tintedGlassThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return tintedGlassThresholdArray[0];
	}

	/**
	 * The minimum probability of the tinted glass to be considered present.
	 * 
	 * @param tintedGlassThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setTintedGlassThreshold(int tintedGlassThreshold) throws FaceException {
		int err = nSetTintedGlassThreshold(handle, tintedGlassThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The matching threshold used by the tracker to consider that a detection and a tracked subject are the same person.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getTrackerMatchingThreshold() throws FaceException {
		int[] trackerMatchingThresholdArray = new int[1];
		int err = nGetTrackerMatchingThreshold(handle, trackerMatchingThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return trackerMatchingThresholdArray[0];
	}

	/**
	 * The matching threshold used by the tracker to consider that a detection and a tracked subject are the same person.
	 * 
	 * @param trackerMatchingThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setTrackerMatchingThreshold(int trackerMatchingThreshold) throws FaceException {
		int err = nSetTrackerMatchingThreshold(handle, trackerMatchingThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The maximum age of a tracked face.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getTrackerMaximumFaceAge() throws FaceException {
		int[] trackerMaximumFaceAgeArray = new int[1];
		int err = nGetTrackerMaximumFaceAge(handle, trackerMaximumFaceAgeArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return trackerMaximumFaceAgeArray[0];
	}

	/**
	 * The maximum age of a tracked face.
	 * 
	 * @param trackerMaximumFaceAge the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setTrackerMaximumFaceAge(int trackerMaximumFaceAge) throws FaceException {
		int err = nSetTrackerMaximumFaceAge(handle, trackerMaximumFaceAge);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The minimum age of a tracked face before considering it as a properly tracked face.
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getTrackerMinimumFaceAge() throws FaceException {
		int[] trackerMinimumFaceAgeArray = new int[1];
		int err = nGetTrackerMinimumFaceAge(handle, trackerMinimumFaceAgeArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return trackerMinimumFaceAgeArray[0];
	}

	/**
	 * The minimum age of a tracked face before considering it as a properly tracked face.
	 * 
	 * @param trackerMinimumFaceAge the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setTrackerMinimumFaceAge(int trackerMinimumFaceAge) throws FaceException {
		int err = nSetTrackerMinimumFaceAge(handle, trackerMinimumFaceAge);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The non-maximum suppression intersection over union threshold that defines the redundancy level that can be tolerated for every returned detections.
	 * 
	 * <p>
	 * When several detection boxes overlap, only the best one is kept. This property
	 * represents the minimal intersection over union between two boxes. Below it, both boxes are accepted. Over this value, only the best of them is part of the result.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getTrackerNmsIouThreshold() throws FaceException {
		// The value is an int, so the intersection-over-union ratio is carried as an integer scale
		// rather than as a fraction between 0 and 1.
		int[] trackerNmsIouThresholdArray = new int[1];
		int err = nGetTrackerNmsIouThreshold(handle, trackerNmsIouThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return trackerNmsIouThresholdArray[0];
	}

	/**
	 * The non-maximum suppression intersection over union threshold that defines the redundancy level that can be tolerated for every returned detections.
	 * 
	 * <p>
	 * When several detection boxes overlap, only the best one is kept. This property
	 * represents the minimal intersection over union between two boxes. Below it, both boxes are accepted. Over this value, only the best of them is part of the result.
	 * </p>
	 * 
	 * @param trackerNmsIouThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setTrackerNmsIouThreshold(int trackerNmsIouThreshold) throws FaceException {
		int err = nSetTrackerNmsIouThreshold(handle, trackerNmsIouThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * The percentage of probability of a pixel with a low luminance to be considered an integral part of the face.
	 * 
	 * <p>
	 * This defines the relative area on a face below which some low luminance
	 * components may be rejected from the threshold and considered subject to under-exposure effects.
	 * </p>
	 * 
	 * @return the current threshold.
	 * @throws FaceException in case of error.
	 */
	public int getUnderExposureThreshold() throws FaceException {
		int[] underExposureThresholdArray = new int[1];
		int err = nGetUnderExposureThreshold(handle, underExposureThresholdArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return underExposureThresholdArray[0];
	}

	/**
	 * The percentage of probability of a pixel with a low luminance to be considered an integral part of the face.
	 * 
	 * <p>
	 * This defines the relative area on a face below which some low luminance
	 * components may be rejected from the threshold and considered subject to under-exposure effects.
	 * </p>
	 * 
	 * @param underExposureThreshold the new threshold of this property.
	 * @throws FaceException in case of error.
	 */
	public void setUnderExposureThreshold(int underExposureThreshold) throws FaceException {
		int err = nSetUnderExposureThreshold(handle, underExposureThreshold);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Create a portrait object.
	 * 
	 * @param image image containing the source image to base the portrait from.
	 * @return portrait.
	 * @throws FaceException in case of error.
	 */
	public Portrait createPortrait(Image image) throws FaceException {
		// The Portrait is allocated before the native call, because the native side fills in the
		// object behind its handle rather than returning a new one. On a failed status this
		// Portrait is closed and the exception is thrown.
		Portrait portrait = new Portrait();
		// A null image throws NullPointerException here, before anything reaches native code.
		int err = nCreatePortrait(handle, image.getHandle(), portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			portrait.close();
			throw new FaceException(err);
		}
		return portrait;
	}

	/**
	 * Crop a portrait to be ICAO compliant.
	 * 
	 * @param portrait portrait.
	 * @return image representing its ICAO compatible crop.
	 * @throws FaceException in case of error.
	 */
	public Image cropIcaoPortrait(Portrait portrait) throws FaceException {
		// The result Image is created empty, and the native crop writes into it through its
		// handle.
		Image image = new Image();
		int err = nCropIcaoPortrait(handle, portrait.getHandle(), image.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			image.close();
			throw new FaceException(err);
		}
		return image;
	}

	/**
	 * Crop a portrait.
	 * 
	 * @param portrait portrait.
	 * @return image.
	 * @throws FaceException in case of error.
	 */
	public Image cropPortrait(Portrait portrait) throws FaceException {
		// Same output pattern as cropIcaoPortrait: a fresh Image filled by native code, returned
		// only on success. Its size follows the crop ratio and margin properties.
		Image image = new Image();
		int err = nCropPortrait(handle, portrait.getHandle(), image.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			image.close();
			throw new FaceException(err);
		}
		return image;
	}

	/**
	 * Analyze a person for occlusions like glasses.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void detectOcclusions(Portrait portrait) throws FaceException {
		// Results are stored in the passed portrait itself, so this method returns nothing. The
		// same holds for the detect and estimate methods that follow.
		int err = nDetectOcclusions(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Detect the presence of a presentation attack.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void detectPresentationAttack(Portrait portrait) throws FaceException {
		int err = nDetectPresentationAttack(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Estimate the age of a person.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void estimateAge(Portrait portrait) throws FaceException {
		int err = nEstimateAge(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Estimate the background color and pattern uniformity.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void estimateBackgroundUniformity(Portrait portrait) throws FaceException {
		int err = nEstimateBackgroundUniformity(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Classify the expression shown by a person.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void estimateExpression(Portrait portrait) throws FaceException {
		int err = nEstimateExpression(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Classify several facial attributes.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void estimateFaceAttributes(Portrait portrait) throws FaceException {
		int err = nEstimateFaceAttributes(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Estimates several aspects of the geometrical quality of a portrait.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void estimateGeometryQuality(Portrait portrait) throws FaceException {
		int err = nEstimateGeometryQuality(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Estimates several aspects of the photographic quality of a portrait.
	 * 
	 * @param portrait portrait.
	 * @throws FaceException in case of error.
	 */
	public void estimatePhotographicQuality(Portrait portrait) throws FaceException {
		int err = nEstimatePhotographicQuality(handle, portrait.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Overwrite the background of an image with a uniform color.
	 * 
	 * @param image image.
	 * @param red red component of the background color.
	 * @param green green component of the background color.
	 * @param blue blue component of the background color.
	 * @throws FaceException in case of error.
	 */
	public void removeBackground(Image image, int red, int green, int blue) throws FaceException {
		// Changes the given image in place. The color components are passed as plain ints with no
		// range check on the Java side.
		int err = nRemoveBackground(handle, image.getHandle(), red, green, blue);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Reset the state of the portrait processor.
	 * 
	 * @throws FaceException in case of error.
	 */
	public void reset() throws FaceException {
		// Clears the processor's internal state through native code. Property values set earlier
		// are not shown here to be affected or kept.
		int err = nReset(handle);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Update a portrait using a new image.
	 * 
	 * @param portrait portrait.
	 * @param image image containing a new image to base the portrait from.
	 * @throws FaceException in case of error.
	 */
	public void updatePortrait(Portrait portrait, Image image) throws FaceException {
		// Refreshes the existing portrait from the new image instead of building a new Portrait,
		// as createPortrait does.
		int err = nUpdatePortrait(handle, portrait.getHandle(), image.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}

	/**
	 * Every native method returns a status code that is compared with FaceError.SUCCESS, and
	 * results come back through one-element arrays.
	 */
	native static int nInitialize(long[] handleHolder);
	
	native static int nDispose(long[] handleHolder);
	
	native static int nGetBackgroundColorUniformityThreshold(long handle, int[] result);
	
	native static int nSetBackgroundColorUniformityThreshold(long handle, int value);
	
	native static int nGetBackgroundStructureUniformityThreshold(long handle, int[] result);
	
	native static int nSetBackgroundStructureUniformityThreshold(long handle, int value);
	
	native static int nGetCropAspectRatio(long handle, float[] result);
	
	native static int nSetCropAspectRatio(long handle, float value);
	
	native static int nGetCropEyePositionRatio(long handle, float[] result);
	
	native static int nSetCropEyePositionRatio(long handle, float value);
	
	native static int nGetCropIodRatio(long handle, float[] result);
	
	native static int nSetCropIodRatio(long handle, float value);
	
	native static int nGetCropMargin(long handle, float[] result);
	
	native static int nSetCropMargin(long handle, float value);
	
	native static int nGetDynamicRangeThreshold(long handle, int[] result);
	
	native static int nSetDynamicRangeThreshold(long handle, int value);
	
	native static int nGetEqualBrightnessThreshold(long handle, int[] result);
	
	native static int nSetEqualBrightnessThreshold(long handle, int value);
	
	native static int nGetExpressionSensibility(long handle, int[] result);
	
	native static int nSetExpressionSensibility(long handle, int value);
	
	native static int nGetEyeOcclusionThreshold(long handle, int[] result);
	
	native static int nSetEyeOcclusionThreshold(long handle, int value);
	
	native static int nGetEyeOpeningThreshold(long handle, int[] result);
	
	native static int nSetEyeOpeningThreshold(long handle, int value);
	
	native static int nGetFaceDetectionImageSize(long handle, int[] result);
	
	native static int nSetFaceDetectionImageSize(long handle, int value);
	
	native static int nGetFaceDetectionModel(long handle, int[] result);
	
	native static int nSetFaceDetectionModel(long handle, int value);
	
	native static int nGetFaceDetectionThreshold(long handle, int[] result);
	
	native static int nSetFaceDetectionThreshold(long handle, int value);
	
	native static int nGetFaceEncodingModel(long handle, int[] result);
	
	native static int nSetFaceEncodingModel(long handle, int value);
	
	native static int nGetFaceMaskThreshold(long handle, int[] result);
	
	native static int nSetFaceMaskThreshold(long handle, int value);
	
	native static int nGetGlassesThreshold(long handle, int[] result);
	
	native static int nSetGlassesThreshold(long handle, int value);
	
	native static int nGetHatThreshold(long handle, int[] result);
	
	native static int nSetHatThreshold(long handle, int value);
	
	native static int nGetMakeupThreshold(long handle, int[] result);
	
	native static int nSetMakeupThreshold(long handle, int value);
	
	native static int nGetMaleThreshold(long handle, int[] result);
	
	native static int nSetMaleThreshold(long handle, int value);
	
	native static int nGetMaximumEyeGazeX(long handle, int[] result);
	
	native static int nSetMaximumEyeGazeX(long handle, int value);
	
	native static int nGetMaximumEyeGazeY(long handle, int[] result);
	
	native static int nSetMaximumEyeGazeY(long handle, int value);
	
	native static int nGetMaximumHeadHeightRatio(long handle, int[] result);
	
	native static int nSetMaximumHeadHeightRatio(long handle, int value);
	
	native static int nGetMaximumHeadWidthRatio(long handle, int[] result);
	
	native static int nSetMaximumHeadWidthRatio(long handle, int value);
	
	native static int nGetMaximumHorizontalPosition(long handle, int[] result);
	
	native static int nSetMaximumHorizontalPosition(long handle, int value);
	
	native static int nGetMaximumIod(long handle, int[] result);
	
	native static int nSetMaximumIod(long handle, int value);
	
	native static int nGetMaximumPitchAngle(long handle, float[] result);
	
	native static int nSetMaximumPitchAngle(long handle, float value);
	
	native static int nGetMaximumRollAngle(long handle, float[] result);
	
	native static int nSetMaximumRollAngle(long handle, float value);
	
	native static int nGetMaximumVerticalPosition(long handle, int[] result);
	
	native static int nSetMaximumVerticalPosition(long handle, int value);
	
	native static int nGetMaximumYawAngle(long handle, float[] result);
	
	native static int nSetMaximumYawAngle(long handle, float value);
	
	native static int nGetMinimumHeadHeightRatio(long handle, int[] result);
	
	native static int nSetMinimumHeadHeightRatio(long handle, int value);
	
	native static int nGetMinimumHeadWidthRatio(long handle, int[] result);
	
	native static int nSetMinimumHeadWidthRatio(long handle, int value);
	
	native static int nGetMinimumHorizontalPosition(long handle, int[] result);
	
	native static int nSetMinimumHorizontalPosition(long handle, int value);
	
	native static int nGetMinimumIod(long handle, int[] result);
	
	native static int nSetMinimumIod(long handle, int value);
	
	native static int nGetMinimumVerticalPosition(long handle, int[] result);
	
	native static int nSetMinimumVerticalPosition(long handle, int value);
	
	native static int nGetMouthOcclusionThreshold(long handle, int[] result);
	
	native static int nSetMouthOcclusionThreshold(long handle, int value);
	
	native static int nGetMouthOpenThreshold(long handle, int[] result);
	
	native static int nSetMouthOpenThreshold(long handle, int value);
	
	native static int nGetNaturalSkinColorThreshold(long handle, int[] result);
	
	native static int nSetNaturalSkinColorThreshold(long handle, int value);
	
	native static int nGetNoFlashReflectionThreshold(long handle, int[] result);
	
	native static int nSetNoFlashReflectionThreshold(long handle, int value);
	
	native static int nGetNoiseThreshold(long handle, int[] result);
	
	native static int nSetNoiseThreshold(long handle, int value);
	
	native static int nGetNoseOcclusionThreshold(long handle, int[] result);
	
	native static int nSetNoseOcclusionThreshold(long handle, int value);
	
	native static int nGetOverExposureThreshold(long handle, int[] result);
	
	native static int nSetOverExposureThreshold(long handle, int value);
	
	native static int nGetPadThreshold(long handle, int[] result);
	
	native static int nSetPadThreshold(long handle, int value);
	
	native static int nGetPixelationThreshold(long handle, int[] result);
	
	native static int nSetPixelationThreshold(long handle, int value);
	
	native static int nGetRedEyeThreshold(long handle, int[] result);
	
	native static int nSetRedEyeThreshold(long handle, int value);
	
	native static int nGetResolutionThreshold(long handle, int[] result);
	
	native static int nSetResolutionThreshold(long handle, int value);
	
	native static int nGetSharpnessThreshold(long handle, int[] result);
	
	native static int nSetSharpnessThreshold(long handle, int value);
	
	native static int nGetSmileThreshold(long handle, int[] result);
	
	native static int nSetSmileThreshold(long handle, int value);
	
	native static int nGetThreadCount(long handle, int[] result);
	
	native static int nSetThreadCount(long handle, int value);
	
	native static int nGetTintedGlassThreshold(long handle, int[] result);
	
	native static int nSetTintedGlassThreshold(long handle, int value);
	
	native static int nGetTrackerMatchingThreshold(long handle, int[] result);
	
	native static int nSetTrackerMatchingThreshold(long handle, int value);
	
	native static int nGetTrackerMaximumFaceAge(long handle, int[] result);
	
	native static int nSetTrackerMaximumFaceAge(long handle, int value);
	
	native static int nGetTrackerMinimumFaceAge(long handle, int[] result);
	
	native static int nSetTrackerMinimumFaceAge(long handle, int value);
	
	native static int nGetTrackerNmsIouThreshold(long handle, int[] result);
	
	native static int nSetTrackerNmsIouThreshold(long handle, int value);
	
	native static int nGetUnderExposureThreshold(long handle, int[] result);
	
	native static int nSetUnderExposureThreshold(long handle, int value);
	
	/**
	 * The last two handles are the input image and an output portrait that has already been
	 * allocated.
	 */
	native static int nCreatePortrait(long handle, long imageHandle, long portraitHandle);
	
	native static int nCropIcaoPortrait(long handle, long portraitHandle, long imageHandle);
	
	native static int nCropPortrait(long handle, long portraitHandle, long imageHandle);
	
	native static int nDetectOcclusions(long handle, long portraitHandle);
	
	native static int nDetectPresentationAttack(long handle, long portraitHandle);
	
	native static int nEstimateAge(long handle, long portraitHandle);
	
	native static int nEstimateBackgroundUniformity(long handle, long portraitHandle);
	
	native static int nEstimateExpression(long handle, long portraitHandle);
	
	native static int nEstimateFaceAttributes(long handle, long portraitHandle);
	
	native static int nEstimateGeometryQuality(long handle, long portraitHandle);
	
	native static int nEstimatePhotographicQuality(long handle, long portraitHandle);
	
	native static int nRemoveBackground(long handle, long imageHandle, int red, int green, int blue);
	
	native static int nReset(long handle);
	
	native static int nUpdatePortrait(long handle, long portraitHandle, long imageHandle);
}
