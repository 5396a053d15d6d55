/*
 * Part of the stand-in for the native face library (id3Face): the geometry and serialisation of a
 * face and the searches of a list of faces (faces.c), shared by DetectedFace and TrackedFace
 * (whose struct begins with a Face) and their lists.
 * Landmarks are right eye, left eye, nose, mouth; the subject's right eye is on the image's left
 * (smaller x). A face with fewer than two landmarks has no eyes.
 * detect_faces (common.h) gives each face its four landmarks, ids 0, 1, ... by decreasing score.
 */
#ifndef ID3FACE_FACES_H
#define ID3FACE_FACES_H

#include "common.h"

/* Landmark indexes. */
enum { LM_RIGHT_EYE = 0, LM_LEFT_EYE = 1, LM_NOSE = 2, LM_MOUTH = 3, LM_COUNT = 4 };

/* ---- Serialisation ---- */
/*
 * Writes the face's layout to out and returns its size in bytes; with out NULL only the size is
 * returned. Layout: "DFC1", then little-endian int32 left, top, width, height, score, id, landmark
 * count, and x, y of each landmark.
 */
int face_serialise(const Face *face, uint8_t *out);
/* The face's layout in a new malloc'd buffer of *len bytes; NULL when out of memory. */
uint8_t *face_to_bytes(const Face *face, int *len);
/* Parses a face written by face_serialise from data (len bytes) into face (freed first); *used
 * gets the bytes read. FACE_INVALID_PARAMETER when the bytes are not such a face. */
int face_parse(Face *face, const uint8_t *data, int len, int *used);

/* ---- Geometry ---- */
/* The centre of the bounds. */
Pt face_center(const Face *face);
/* Distance in pixels between the eyes, rounded; FACE_INVALID_LANDMARKS without two eyes. */
int face_iod(const Face *face, int *iod);
/* Box centred on the face centre: the bounds grown by margin (a fraction of their size on each
 * side), then widened or heightened to aspectRatio (width / height). FACE_INVALID_PARAMETER for
 * an aspect ratio not above 0 or a margin below -0.5. */
int face_expanded_bounds(const Face *face, float aspectRatio, float margin, Rect *out);
/* Box centred on the face centre, width iod / eyeImageWidthRatio and height
 * iod / eyeImageHeightRatio, then widened or heightened to imageRatio (width / height).
 * FACE_INVALID_LANDMARKS without two eyes, FACE_INVALID_PARAMETER for ratios not above 0. */
int face_portrait_bounds(const Face *face, float eyeImageWidthRatio, float eyeImageHeightRatio,
	float imageRatio, Rect *out);
/* Scales bounds and landmarks by scale about the face centre (as the Java docs say); scale
 * must be above 0, else FACE_INVALID_PARAMETER. */
int face_rescale(Face *face, float scale);
/* Rotates bounds (the box of the rotated corners) and landmarks by angle degrees counter-clockwise
 * (as Image.rotate) about center, or about the face centre when center is (0,0). */
int face_rotate(Face *face, int angle, Pt center);
void face_translate(Face *face, int tx, int ty);
/* Median of the nonzero GRAYSCALE_16_BITS depth values (millimetres) inside the bounds.
 * FACE_INVALID_PIXEL_FORMAT for another format, FACE_INVALID_IMAGE_SIZE for no pixels,
 * ERR_OBJECT_DOES_NOT_EXIST when no depth is known inside the bounds. */
int face_distance_to_camera(const Face *face, const Img *depth, int *distance);

/* Intersection over union of two boxes, 0-100. */
int rect_iou(Rect a, Rect b);

/* ---- Lists of faces ---- */
/* The items of a DetectedFaceList (Face) or TrackedFaceList (TrackedFace, which begins with its
 * Face): FACE_ITEMS(list) hands the helpers below the items, their count and their size. */
#define FACE_ITEMS(list) (list)->items, (list)->count, sizeof(*(list)->items)
/* Index of the face with that id, or -1. */
int faces_find(const void *items, int count, size_t stride, int id);
/* Index of the face with the greatest bounds area (the first on a tie), or -1 for none. */
int faces_largest(const void *items, int count, size_t stride);
/* Writes the faces' ids to ids by the size-query protocol, counted in ids. */
int faces_put_ids(JNIEnv *env, const void *items, int count, size_t stride, jintArray ids, jintArray size);
/* Rescales every face (face_rescale); FACE_INVALID_PARAMETER for a scale not above 0. */
int faces_rescale(void *items, int count, size_t stride, float scale);

/* ---- JNI: the natives DetectedFace and TrackedFace share ---- */
/* nGetBounds, nSetBounds, nGetDetectionScore, nGetId, nSetId, nGetLandmarks, nSetLandmarks,
 * nGetDistanceToCamera, nGetExpandedBounds, nGetInterocularDistance, nGetPortraitBounds,
 * nRescale, nRotate and nTranslate of Class, whose handle points to a struct that begins with a
 * Face. */
#define JNI_FACE_GEOMETRY(Class) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGetBounds(JNIEnv *env, jclass c, jlong handle, jobject bounds) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if (bounds == NULL) \
			return FACE_INVALID_PARAMETER; \
		set_rect(env, bounds, HANDLE(Face, handle)->bounds); \
		return ERR_SUCCESS; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nSetBounds(JNIEnv *env, jclass c, jlong handle, jobject bounds) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if (bounds == NULL) \
			return FACE_INVALID_PARAMETER; \
		HANDLE(Face, handle)->bounds = get_rect(env, bounds); \
		return ERR_SUCCESS; \
	} \
	JNI_GETTER(Class, Face, DetectionScore, jint, put_int, score) \
	JNI_SETTING(Class, Face, Id, jint, put_int, id) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGetLandmarks(JNIEnv *env, jclass c, jlong handle, jlong landmarks) \
	{ \
		if (handle == 0 || landmarks == 0) \
			return FACE_INVALID_HANDLE; \
		return points_copy(HANDLE(PointList, landmarks), &HANDLE(Face, handle)->landmarks); \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nSetLandmarks(JNIEnv *env, jclass c, jlong handle, jlong landmarks) \
	{ \
		if (handle == 0 || landmarks == 0) \
			return FACE_INVALID_HANDLE; \
		return points_copy(&HANDLE(Face, handle)->landmarks, HANDLE(PointList, landmarks)); \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGetDistanceToCamera(JNIEnv *env, jclass c, jlong handle, jlong depthImage, jintArray distance) \
	{ \
		int value = 0, err; \
		\
		if (handle == 0 || depthImage == 0) \
			return FACE_INVALID_HANDLE; \
		err = face_distance_to_camera(HANDLE(Face, handle), HANDLE(Img, depthImage), &value); \
		if (err == ERR_SUCCESS) \
			put_int(env, distance, value); \
		return err; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGetExpandedBounds(JNIEnv *env, jclass c, jlong handle, jfloat aspectRatio, jfloat margin, jobject bounds) \
	{ \
		Rect r; \
		int err; \
		\
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if (bounds == NULL) \
			return FACE_INVALID_PARAMETER; \
		if ((err = face_expanded_bounds(HANDLE(Face, handle), aspectRatio, margin, &r)) == ERR_SUCCESS) \
			set_rect(env, bounds, r); \
		return err; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGetInterocularDistance(JNIEnv *env, jclass c, jlong handle, jintArray iod) \
	{ \
		int value = 0, err; \
		\
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if ((err = face_iod(HANDLE(Face, handle), &value)) == ERR_SUCCESS) \
			put_int(env, iod, value); \
		return err; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGetPortraitBounds(JNIEnv *env, jclass c, jlong handle, jfloat eyeImageWidthRatio, jfloat eyeImageHeightRatio, jfloat imageRatio, jobject bounds) \
	{ \
		Rect r; \
		int err; \
		\
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if (bounds == NULL) \
			return FACE_INVALID_PARAMETER; \
		err = face_portrait_bounds(HANDLE(Face, handle), eyeImageWidthRatio, eyeImageHeightRatio, imageRatio, &r); \
		if (err == ERR_SUCCESS) \
			set_rect(env, bounds, r); \
		return err; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nRescale(JNIEnv *env, jclass c, jlong handle, jfloat scale) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		return face_rescale(HANDLE(Face, handle), scale); \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nRotate(JNIEnv *env, jclass c, jlong handle, jint angle, jobject center) \
	{ \
		Pt origin = { 0, 0 }; \
		\
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		return face_rotate(HANDLE(Face, handle), angle, center != NULL ? get_point(env, center) : origin); \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nTranslate(JNIEnv *env, jclass c, jlong handle, jint tx, jint ty) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		face_translate(HANDLE(Face, handle), tx, ty); \
		return ERR_SUCCESS; \
	}

#endif
