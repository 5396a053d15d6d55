/*
 * Part of the stand-in for the native face library (id3Face): the face analysis rules
 * (FaceAnalyser), as plain C functions on images, faces and landmarks, so that the portrait
 * processor applies the very same rules without going through JNI.
 *
 * Every analyse_* function returns 0 or a negative FaceError code:
 *   FACE_INVALID_HANDLE for a NULL image or face, FACE_INVALID_IMAGE_SIZE for an empty image,
 *   FACE_UNLOADED_MODEL when the function's own model (below) is not loaded,
 *   FACE_INVALID_LANDMARKS for landmarks with fewer than 4 points, the two eyes at the same place,
 *   or one of the first four points outside the image.
 * Landmarks: points 0-3 are right eye, left eye, nose, mouth (as DetectedFace gives them); a
 * NULL landmarks argument means the face's own landmarks. Scores are 0-100 unless said otherwise.
 */
#ifndef ID3FACE_ANALYSIS_H
#define ID3FACE_ANALYSIS_H

#include "common.h"

/* ---- The FaceModel each analysis needs ---- */
enum {
	MODEL_FACE_AGE_ESTIMATOR_1A = 1350,        /* analyse_age */
	MODEL_FACE_ATTRIBUTES_CLASSIFIER_2A = 1401, /* analyse_attributes, analyse_glasses */
	MODEL_FACE_EXPRESSION_CLASSIFIER_1A = 1450, /* analyse_expression */
	MODEL_EYE_OPENNESS_DETECTOR_1A = 1510,     /* analyse_eye_openness */
	MODEL_EYE_REDNESS_DETECTOR_1A = 1520,      /* analyse_eye_redness */
	MODEL_EYE_GAZE_ESTIMATOR_2A = 1531,        /* analyse_eye_gaze */
	MODEL_FACE_BACKGROUND_UNIFORMITY_1A = 1550, /* analyse_background */
	MODEL_FACE_MASK_CLASSIFIER_2A = 1601,      /* analyse_face_mask */
	MODEL_FACE_OCCLUSION_DETECTOR_2A = 1651,   /* analyse_occlusions */
	MODEL_FACE_POSE_ESTIMATOR_1A = 1700,       /* analyse_pose */
	MODEL_FACE_BACKGROUND_SEGMENTER_1A = 1870, /* analyse_segment_background */
	MODEL_FACE_SEGMENTER_2A = 1871,            /* analyse_segment_face */
	MODEL_COMPRESSION_ARTIFACT_REMOVER_1A = 1872 /* analyse_remove_artifacts */
	/* analyse_landmarks needs MODEL_FACE_LANDMARKS_ESTIMATOR_2A (common.h); geometry,
	 * photographic attributes, noise, the colour check and applying masks need no model. */
};

/* FaceExpression values. */
enum { EXPRESSION_UNKNOWN = 0, EXPRESSION_HAPPINESS = 4, EXPRESSION_NEUTRALITY = 5, EXPRESSION_SURPRISE = 7 };

/* FaceSegmentationLabel values used by analyse_segment_face. */
enum { LABEL_BACKGROUND = 0, LABEL_CLOTH = 1, LABEL_SKIN = 3, LABEL_MOUTH = 4, LABEL_HAIR = 11, LABEL_EYES = 13 };

/* Number of points analyse_landmarks gives (the first four as DetectedFace's). */
#define ANALYSIS_LANDMARK_COUNT 16

/* FaceAnalyser's settings (defaults: sensibilities 50, one thread). */
typedef struct { int expressionSensibility, overExposureSensibility, underExposureSensibility, threadCount; } AnalyserSettings;
void analyser_defaults(AnalyserSettings *settings);

/* The value objects, field for field (same names as the Java classes). */
typedef struct { int glasses, hat, makeUp, male, mouthOpen, smile; } FaceAttrs;
typedef struct { int colorUniformity, structureUniformity; } BackgroundResult;
typedef struct { float leftEyeXGaze, leftEyeYGaze, rightEyeXGaze, rightEyeYGaze; } GazeResult;
typedef struct { int headImageHeightRatio, headImageWidthRatio, horizontalPosition, resolution, verticalPosition; } GeometryResult;
typedef struct { int frameOnEye, heavyFrame, tintedGlasses; } GlassesResult;
typedef struct {
	int equalBrightness, faceDynamicRange, flashReflection, naturalSkinColor;
	int overExposure, pixelation, sharpness, underExposure;
} PhotoResult;
typedef struct { float pitch, roll, yaw; } PoseResult;
typedef struct { int leftEyeOcclusionScore, mouthOcclusionScore, noseOcclusionScore, rightEyeOcclusionScore; } OcclusionResult;

/* Age in years. */
int analyse_age(const Img *img, const Face *face, int *age);
int analyse_attributes(const Img *img, const Face *face, FaceAttrs *out);
/* Uniformity of what lies outside the face. */
int analyse_background(const Img *img, const Face *face, BackgroundResult *out);
/* A FaceExpression value; sensibility 0-100, higher finds expressions more readily. */
int analyse_expression(const Img *img, const Face *face, int sensibility, int *expression);
/* Gaze 0 (left/up) to 100 (right/down), 50 looking straight. */
int analyse_eye_gaze(const Img *img, const Face *face, const PointList *landmarks, GazeResult *out);
/* scores[0] is the right eye (landmark 0), scores[1] the left eye (landmark 1). */
int analyse_eye_openness(const Img *img, const Face *face, const PointList *landmarks, int scores[2]);
int analyse_eye_redness(const Img *img, const Face *face, const PointList *landmarks, int scores[2]);
/* Ratios and positions in percent of the image; resolution is the inter-ocular distance in pixels. */
int analyse_geometry(const Img *img, const Face *face, const PointList *landmarks, GeometryResult *out);
int analyse_glasses(const Img *img, const Face *face, const PointList *landmarks, GlassesResult *out);
/* ANALYSIS_LANDMARK_COUNT points into out (emptied first): 0-3 the face's own; 4-5 and 6-7 the
 * left and right ends of the eyes of landmarks 0 and 1; 8-9 the mouth's left and right corners,
 * 10-11 its top and bottom; 12 chin, 13 forehead, 14-15 the face's left and right sides. */
int analyse_landmarks(const Img *img, const Face *face, PointList *out);
int analyse_noise(const Img *img, int *score);
/* The sensibilities are FaceAnalyser's over/under exposure settings (0-100). */
int analyse_photographic(const Img *img, const Face *face, const PointList *landmarks,
	int overSensibility, int underSensibility, PhotoResult *out);
/* Angles in degrees; landmarks NULL: the face's own. */
int analyse_pose(const Face *face, const PointList *landmarks, PoseResult *out);
int analyse_face_mask(const Img *img, const Face *face, int *score);
int analyse_occlusions(const Img *img, const Face *face, OcclusionResult *out);
/* *colorized 1 or 0. */
int analyse_colorized(const Img *img, int *colorized);
/* Output images are (re)allocated in out. */
int analyse_remove_artifacts(const Img *img, Img *out);
/* GRAY8 mask: 255 on the subject, 0 on the background. */
int analyse_segment_background(const Img *img, Img *mask);
/* GRAY8 map of LABEL_* values. */
int analyse_segment_face(const Img *img, Img *map);
/* Pixels where the mask (any format, as grey) is below 128 take the colour; same format as img. */
int analyse_apply_mask(const Img *img, const Img *mask, int red, int green, int blue, Img *out);
/* RGBA image whose alpha is the mask's grey value. */
int analyse_apply_alpha_mask(const Img *img, const Img *mask, Img *out);

/* ---- Helpers shared with pad.c and the portrait processor ---- */
/* An image seen as grey and RGB bytes (w*h and w*h*3). */
typedef struct { int w, h; uint8_t *gray, *rgb; } View;
/* FACE_INVALID_HANDLE, FACE_INVALID_IMAGE_SIZE or FACE_INVALID_PIXEL_FORMAT on failure. */
int view_open(const Img *img, View *v);
void view_close(View *v);
/* The part of r inside the view (width or height 0 when none). */
Rect view_clip(const View *v, Rect r);
/* Grey value of a pixel of the view. */
static inline int view_luma(const View *v, int x, int y)
{
	return v->gray[y * v->w + x];
}
/* A score rounded into 0-100. */
static inline int clamp100(double value)
{
	return value < 0 ? 0 : value > 100 ? 100 : (int)(value + 0.5);
}
/* Luma value below which the given share (0-1) of the region's pixels lie. */
int luma_percentile(const View *v, Rect r, double share);

/* Statistics without a model, shared with the presentation-attack rules: sharpness 0-100 of the
 * face box (gradient energy per unit of gradient, against its dynamic range). */
int face_sharpness(const Img *img, const Face *face, int *sharpness);

/* Fill the Java value objects by field name. */
void put_face_attributes(JNIEnv *env, jobject obj, const FaceAttrs *v);
void put_background_uniformity(JNIEnv *env, jobject obj, const BackgroundResult *v);
void put_eye_gaze(JNIEnv *env, jobject obj, const GazeResult *v);
void put_geometric_attributes(JNIEnv *env, jobject obj, const GeometryResult *v);
void put_glasses_attributes(JNIEnv *env, jobject obj, const GlassesResult *v);
void put_photographic_attributes(JNIEnv *env, jobject obj, const PhotoResult *v);
void put_face_pose(JNIEnv *env, jobject obj, const PoseResult *v);
void put_occlusion_scores(JNIEnv *env, jobject obj, const OcclusionResult *v);

/* put_int of a result given by its address, as the wrappers below hand results on. */
static inline void put_int_result(JNIEnv *env, jintArray array, const int *value)
{
	put_int(env, array, *value);
}

/* ---- JNI wrappers shared by FaceAnalyser, FacePad and PortraitProcessor ---- */
/* n<Name> of Class: runs analyse on the image and the face handles into a Type and, when it
 * succeeds, fills the Java output with put(env, out, &result). */
#define JNI_FACE_ANALYSIS(Class, Name, Type, analyse, jtype, put) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_n##Name(JNIEnv *env, jclass c, jlong handle, jlong image, jlong face, jtype out) \
	{ \
		Type value; \
		int err; \
		\
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if ((err = analyse(HANDLE(Img, image), HANDLE(Face, face), &value)) == ERR_SUCCESS) \
			put(env, out, &value); \
		return err; \
	}

#endif
