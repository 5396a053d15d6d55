/*
 * Part of the stand-in for the native face library (id3Face): PortraitProcessor. It follows the
 * main face of the images it is given with the tracker's rules, fills portraits with the values
 * FaceAnalyser and FacePad compute (the same C functions), checks them against its thresholds
 * and crops the portrait frames.
 */
#include <math.h>
#include "common.h"
#include "portrait.h"
#include "faces.h"
#include "tracking.h"
#include "eu_id3_face_PortraitProcessor.h"

/* The int settings that are not the tracker's, by index. */
enum {
	S_BACKGROUND_COLOR, S_BACKGROUND_STRUCTURE, S_DYNAMIC_RANGE, S_EQUAL_BRIGHTNESS,
	S_EXPRESSION_SENSIBILITY, S_EYE_OCCLUSION, S_EYE_OPENING, S_DETECTION_IMAGE_SIZE, S_FACE_MASK,
	S_GLASSES, S_HAT, S_MAKEUP, S_MALE, S_MAX_GAZE_X, S_MAX_GAZE_Y, S_MAX_HEAD_HEIGHT,
	S_MAX_HEAD_WIDTH, S_MAX_HORIZONTAL, S_MAX_IOD, S_MAX_VERTICAL, S_MIN_HEAD_HEIGHT, S_MIN_HEAD_WIDTH,
	S_MIN_HORIZONTAL, S_MIN_IOD, S_MIN_VERTICAL, S_MOUTH_OCCLUSION, S_MOUTH_OPEN, S_NATURAL_SKIN,
	S_NO_FLASH, S_NOISE, S_NOSE_OCCLUSION, S_OVER_EXPOSURE, S_PAD, S_PIXELATION, S_RED_EYE,
	S_RESOLUTION, S_SHARPNESS, S_SMILE, S_TINTED_GLASS, S_UNDER_EXPOSURE, S_COUNT
};
enum { F_CROP_ASPECT, F_CROP_EYE_POSITION, F_CROP_IOD, F_CROP_MARGIN, F_MAX_PITCH, F_MAX_ROLL, F_MAX_YAW, F_COUNT };

/* Defaults: scores and ratios are on 0-100 scales, angles in degrees; the head geometry follows
 * the usual passport-photo proportions. */
static const int int_defaults[S_COUNT] = {
	[S_BACKGROUND_COLOR] = 60, [S_BACKGROUND_STRUCTURE] = 60, [S_DYNAMIC_RANGE] = 30,
	[S_EQUAL_BRIGHTNESS] = 50, [S_EXPRESSION_SENSIBILITY] = 50, [S_EYE_OCCLUSION] = 50,
	[S_EYE_OPENING] = 50, [S_DETECTION_IMAGE_SIZE] = 512, [S_FACE_MASK] = 50, [S_GLASSES] = 50,
	[S_HAT] = 50, [S_MAKEUP] = 50, [S_MALE] = 50, [S_MAX_GAZE_X] = 20, [S_MAX_GAZE_Y] = 20,
	[S_MAX_HEAD_HEIGHT] = 80, [S_MAX_HEAD_WIDTH] = 75, [S_MAX_HORIZONTAL] = 55, [S_MAX_IOD] = 1000,
	[S_MAX_VERTICAL] = 50, [S_MIN_HEAD_HEIGHT] = 50, [S_MIN_HEAD_WIDTH] = 30, [S_MIN_HORIZONTAL] = 45,
	[S_MIN_IOD] = 30, [S_MIN_VERTICAL] = 30, [S_MOUTH_OCCLUSION] = 50, [S_MOUTH_OPEN] = 50,
	[S_NATURAL_SKIN] = 50, [S_NO_FLASH] = 50, [S_NOISE] = 50, [S_NOSE_OCCLUSION] = 50,
	[S_OVER_EXPOSURE] = 50, [S_PAD] = 50, [S_PIXELATION] = 50, [S_RED_EYE] = 50, [S_RESOLUTION] = 50,
	[S_SHARPNESS] = 50, [S_SMILE] = 50, [S_TINTED_GLASS] = 50, [S_UNDER_EXPOSURE] = 50
};
static const float float_defaults[F_COUNT] = {
	[F_CROP_ASPECT] = 0.75f, [F_CROP_EYE_POSITION] = 0.4f, [F_CROP_IOD] = 4.5f, [F_CROP_MARGIN] = 0.2f,
	[F_MAX_PITCH] = 10.0f, [F_MAX_ROLL] = 8.0f, [F_MAX_YAW] = 10.0f
};

typedef struct {
	TrackerSettings tracker;  /* detection, encoding, tracking and thread settings */
	int s[S_COUNT];
	float f[F_COUNT];
	TrackedFaceList faces;    /* the faces followed since the last reset */
} Processor;

#define PROCESSOR(h) HANDLE(Processor, h)

JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nInitialize(JNIEnv *env, jclass c, jlongArray handleHolder)
{
	int err = handle_new(env, handleHolder, sizeof(Processor));
	Processor *pp;

	if (err != ERR_SUCCESS)
		return err;
	pp = handle_get(env, handleHolder);
	tracker_defaults(&pp->tracker);
	memcpy(pp->s, int_defaults, sizeof(pp->s));
	memcpy(pp->f, float_defaults, sizeof(pp->f));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nDispose(JNIEnv *env, jclass c, jlongArray handleHolder)
{
	Processor *pp = handle_get(env, handleHolder);

	if (pp == NULL)
		return ERR_SUCCESS;
	tracked_faces_free(&pp->faces);
	free(pp);
	handle_clear(env, handleHolder);
	return ERR_SUCCESS;
}

/* ---- Settings: each a getter and a setter on one member of the processor ---- */

#define SETTING(Name, jtype, put, member) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nGet##Name(JNIEnv *env, jclass c, jlong handle, jtype##Array result) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		put(env, result, PROCESSOR(handle)->member); \
		return ERR_SUCCESS; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nSet##Name(JNIEnv *env, jclass c, jlong handle, jtype value) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		PROCESSOR(handle)->member = value; \
		return ERR_SUCCESS; \
	}
#define INT_SETTING(Name, member) SETTING(Name, jint, put_int, member)
#define FLOAT_SETTING(Name, index) SETTING(Name, jfloat, put_float, f[index])

INT_SETTING(BackgroundColorUniformityThreshold, s[S_BACKGROUND_COLOR])
INT_SETTING(BackgroundStructureUniformityThreshold, s[S_BACKGROUND_STRUCTURE])
FLOAT_SETTING(CropAspectRatio, F_CROP_ASPECT)
FLOAT_SETTING(CropEyePositionRatio, F_CROP_EYE_POSITION)
FLOAT_SETTING(CropIodRatio, F_CROP_IOD)
FLOAT_SETTING(CropMargin, F_CROP_MARGIN)
INT_SETTING(DynamicRangeThreshold, s[S_DYNAMIC_RANGE])
INT_SETTING(EqualBrightnessThreshold, s[S_EQUAL_BRIGHTNESS])
INT_SETTING(ExpressionSensibility, s[S_EXPRESSION_SENSIBILITY])
INT_SETTING(EyeOcclusionThreshold, s[S_EYE_OCCLUSION])
INT_SETTING(EyeOpeningThreshold, s[S_EYE_OPENING])
INT_SETTING(FaceDetectionImageSize, s[S_DETECTION_IMAGE_SIZE])
INT_SETTING(FaceDetectionModel, tracker.detector.model)
INT_SETTING(FaceDetectionThreshold, tracker.detector.confidence)
INT_SETTING(FaceEncodingModel, tracker.encoder)
INT_SETTING(FaceMaskThreshold, s[S_FACE_MASK])
INT_SETTING(GlassesThreshold, s[S_GLASSES])
INT_SETTING(HatThreshold, s[S_HAT])
INT_SETTING(MakeupThreshold, s[S_MAKEUP])
INT_SETTING(MaleThreshold, s[S_MALE])
INT_SETTING(MaximumEyeGazeX, s[S_MAX_GAZE_X])
INT_SETTING(MaximumEyeGazeY, s[S_MAX_GAZE_Y])
INT_SETTING(MaximumHeadHeightRatio, s[S_MAX_HEAD_HEIGHT])
INT_SETTING(MaximumHeadWidthRatio, s[S_MAX_HEAD_WIDTH])
INT_SETTING(MaximumHorizontalPosition, s[S_MAX_HORIZONTAL])
INT_SETTING(MaximumIod, s[S_MAX_IOD])
FLOAT_SETTING(MaximumPitchAngle, F_MAX_PITCH)
FLOAT_SETTING(MaximumRollAngle, F_MAX_ROLL)
INT_SETTING(MaximumVerticalPosition, s[S_MAX_VERTICAL])
FLOAT_SETTING(MaximumYawAngle, F_MAX_YAW)
INT_SETTING(MinimumHeadHeightRatio, s[S_MIN_HEAD_HEIGHT])
INT_SETTING(MinimumHeadWidthRatio, s[S_MIN_HEAD_WIDTH])
INT_SETTING(MinimumHorizontalPosition, s[S_MIN_HORIZONTAL])
INT_SETTING(MinimumIod, s[S_MIN_IOD])
INT_SETTING(MinimumVerticalPosition, s[S_MIN_VERTICAL])
INT_SETTING(MouthOcclusionThreshold, s[S_MOUTH_OCCLUSION])
INT_SETTING(MouthOpenThreshold, s[S_MOUTH_OPEN])
INT_SETTING(NaturalSkinColorThreshold, s[S_NATURAL_SKIN])
INT_SETTING(NoFlashReflectionThreshold, s[S_NO_FLASH])
INT_SETTING(NoiseThreshold, s[S_NOISE])
INT_SETTING(NoseOcclusionThreshold, s[S_NOSE_OCCLUSION])
INT_SETTING(OverExposureThreshold, s[S_OVER_EXPOSURE])
INT_SETTING(PadThreshold, s[S_PAD])
INT_SETTING(PixelationThreshold, s[S_PIXELATION])
INT_SETTING(RedEyeThreshold, s[S_RED_EYE])
INT_SETTING(ResolutionThreshold, s[S_RESOLUTION])
INT_SETTING(SharpnessThreshold, s[S_SHARPNESS])
INT_SETTING(SmileThreshold, s[S_SMILE])
INT_SETTING(ThreadCount, tracker.detector.threads)
INT_SETTING(TintedGlassThreshold, s[S_TINTED_GLASS])
INT_SETTING(TrackerMatchingThreshold, tracker.matchThreshold)
INT_SETTING(TrackerMaximumFaceAge, tracker.maxAge)
INT_SETTING(TrackerMinimumFaceAge, tracker.minAge)
INT_SETTING(TrackerNmsIouThreshold, tracker.detector.nmsIou)
INT_SETTING(UnderExposureThreshold, s[S_UNDER_EXPOSURE])
