/*
 * Part of the stand-in for the native face library (id3Face): the types and helpers that every
 * area of the stand-in shares. Each area keeps its own objects in its own files; what one area
 * hands to another is declared here.
 */
#ifndef ID3FACE_COMMON_H
#define ID3FACE_COMMON_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <stdio.h>
#include <string.h>

/* ---- Status codes: FaceError, ImageError and LicenseError ---- */
enum {
	ERR_SUCCESS = 0,
	ERR_INSUFFICIENT_BUFFER = -1,
	ERR_OBJECT_DOES_NOT_EXIST = -2,

	FACE_INVALID_HANDLE = -1001,
	FACE_INVALID_PARAMETER = -1002,
	FACE_INVALID_PIXEL_FORMAT = -1004,
	FACE_INVALID_TEMPLATE_FORMAT = -1005,
	FACE_INVALID_LANDMARKS = -1006,
	FACE_IOD_TOO_SMALL = -1007,
	FACE_INVALID_MODEL_PATH = -1008,
	FACE_INVALID_IMAGE_SIZE = -1010,
	FACE_UNLOADED_MODEL = -1020,
	FACE_INFERENCE_BACKEND_ERROR = -1040,
	FACE_PROCESSING_UNIT_UNAVAILABLE = -1041,
	FACE_INDEXER_ALREADY_INITIALIZED = -1050,
	FACE_INDEXER_ID_ALREADY_EXISTS = -1051,
	FACE_INDEXER_INVALID_TEMPLATE_DATA = -1052,
	FACE_INDEXER_FULL = -1053,
	FACE_INDEXER_ID_NOT_FOUND = -1054,
	FACE_INDEXER_INVALID_INDEX_FILE = -1055,
	FACE_FUNCTION_NOT_IMPLEMENTED = -1056,

	IMAGE_INVALID_HANDLE = -3001,
	IMAGE_INVALID_PARAMETER = -3002,
	IMAGE_SIZE_MISMATCH = -3003,
	IMAGE_PIXEL_FORMAT_MISMATCH = -3004,
	IMAGE_KEY_ALREADY_EXISTS = -3005,
	IMAGE_KEY_NOT_FOUND = -3006,
	IMAGE_INVALID_PIXEL_FORMAT = -3007,
	IMAGE_FUNCTION_NOT_IMPLEMENTED = -3009,
	IMAGE_BACKEND_ERROR = -3010,

	LICENSE_INVALID_HANDLE = -101,
	LICENSE_INVALID_PARAMETER = -102,
	LICENSE_NOT_FOUND = -103,
	LICENSE_INVALID_LICENSE = -104,
	LICENSE_UNREACHABLE_SERVER = -115,
	LICENSE_DEVICE_NOT_COMPATIBLE = -118
};

/* ---- Enum values shared by several areas ---- */
enum {
	PF_UNDEFINED = 0, PF_GRAY8 = 10, PF_GRAY16 = 20, PF_GRAYF = 25, PF_BGR = 30, PF_RGB = 31,
	PF_BGRA = 32, PF_RGBA = 33, PF_NV12 = 40, PF_I420 = 41, PF_YUY2 = 42, PF_YV12 = 43
};
enum { PU_CPU = 0 };
enum {
	MODEL_FACE_DETECTOR_4B = 1005,
	MODEL_FACE_ENCODER_9A = 1104,
	MODEL_FACE_LANDMARKS_ESTIMATOR_2A = 1301
};

/* ---- Plain value types ---- */
typedef struct { int x, y; } Pt;
typedef struct { int left, top, width, height; } Rect;

/*
 * An image. format is a PixelFormat value. For packed formats stride is the bytes of a row; for
 * the planar YUV formats (NV12, I420, YV12) stride is the bytes of a Y row and data holds the Y
 * plane followed by the chroma planes at half resolution.
 */
typedef struct { int width, height, stride, format; uint8_t *data; } Img;

/* A list of points (PointList, also the landmarks of a face). */
typedef struct { int count, capacity; Pt *items; } PointList;

/* A detected face (DetectedFace): landmarks are right eye, left eye, nose, mouth. */
typedef struct { Rect bounds; int score; int id; PointList landmarks; } Face;

/* A list of faces (DetectedFaceList). */
typedef struct { int count, capacity; Face *items; } FaceList;

/* A face template (FaceTemplate): format is a FaceTemplateFormat value. */
typedef struct { int format; int quality; int length; float *values; } Template;

/* A tracked face (TrackedFace): a face with its template and tracking state. */
typedef struct {
	Face face;
	Template tpl;
	Rect predicted;
	int status;  /* TrackingStatus value */
	int age;     /* frames since the face was first seen */
	int lost;    /* frames since the face was last seen */
	int dx, dy;  /* last movement of the bounds' centre */
} TrackedFace;

/* ---- Handles ---- */
#define HANDLE(type, h) ((type *)(intptr_t)(h))
/* Allocates a zeroed object and writes its handle to array[0]. */
int handle_new(JNIEnv *env, jlongArray array, size_t size);
/* Reads the handle at array[0] (0 when the array is null). */
void *handle_get(JNIEnv *env, jlongArray array);
/* Writes 0 back to array[0]. */
void handle_clear(JNIEnv *env, jlongArray array);

/* What frees or copies the contents of an object or list item (the object itself stays). A copy
 * goes into an item that is zero or holds a value, and replaces that value. */
typedef void (*ItemFree)(void *item);
typedef int (*ItemCopy)(void *dst, const void *src);
typedef int (*ItemParse)(void *object, const uint8_t *bytes, int len);
/* nDispose: frees the object at array[0], its contents first by free_contents (when not NULL), and
 * writes 0 back; nothing for a 0 handle. Returns ERR_SUCCESS. */
int handle_dispose(JNIEnv *env, jlongArray array, ItemFree free_contents);

/* ---- Arrays: the items of every list and dict ---- */
/*
 * A list struct begins { int count, capacity; T *items; }: ARRAY(list) hands those fields and the
 * item size to the helpers below. free_item NULL: the items hold nothing to free; copy_item NULL:
 * an item is copied byte for byte. Out of memory, an index out of range or a size below 0:
 * FACE_INVALID_PARAMETER.
 */
#define ARRAY(list) (void **)&(list)->items, &(list)->count, &(list)->capacity, sizeof(*(list)->items)
/* Appends a copy of item, or a zero item for NULL. */
int array_add(void **items, int *count, int *capacity, size_t size, const void *item, ItemCopy copy_item);
/* Frees item index and closes the gap. */
int array_remove(void **items, int *count, int *capacity, size_t size, int index, ItemFree free_item);
/* Frees the items; the array stays usable, empty. */
void array_clear(void **items, int *count, int *capacity, size_t size, ItemFree free_item);
/* array_clear, then frees the memory of the items too. */
void array_free(void **items, int *count, int *capacity, size_t size, ItemFree free_item);
/* Drops the items past newSize, then appends copies of blank (zero items for NULL) up to it. */
int array_resize(void **items, int *count, int *capacity, size_t size, int newSize, ItemFree free_item,
	const void *blank, ItemCopy copy_item);
/* Empties the array, then appends copies of the count items of src (nothing when src is its own
 * items). */
int array_copy(void **items, int *count, int *capacity, size_t size, const void *src, int srcCount,
	ItemCopy copy_item, ItemFree free_item);
/* Index of the item whose key is key, or -1 (also for a NULL key): a dict's items begin with their
 * key, a char *. */
int array_find_key(const void *items, int count, size_t size, const char *key);

/* ---- Buffers and strings, by the size-query protocol ---- */
/* Writes len bytes to out when it holds at least *size (read from sizeArray[0]) bytes, else
 * returns ERR_INSUFFICIENT_BUFFER; sizeArray[0] gets len either way. */
int put_bytes(JNIEnv *env, jbyteArray out, jintArray sizeArray, const void *data, int len);
/* The same for a NUL-terminated string written as UTF-8 bytes without the NUL. */
int put_string(JNIEnv *env, jbyteArray out, jintArray sizeArray, const char *text);
/* Copies the array's bytes into a new malloc'd buffer; *len gets their count. NULL for null. */
uint8_t *get_bytes(JNIEnv *env, jbyteArray array, int *len);
/* A new malloc'd UTF-8 copy of a Java string; NULL for null. */
char *get_string(JNIEnv *env, jstring text);
/* Writes len bytes to the file at the Java path; FACE_INVALID_PARAMETER when it can't be written. */
int file_write(JNIEnv *env, jstring path, const void *data, int len);
/* New malloc'd bytes of the whole file at the Java path, *len their count; NULL when it can't be read. */
uint8_t *file_read(JNIEnv *env, jstring path, int *len);
/* Parses the bytes of a Java array into object; a null array: FACE_INVALID_PARAMETER. */
int parse_array(JNIEnv *env, jbyteArray data, void *object, ItemParse parse);
/* Parses the whole file at a Java path into object; an unreadable file: FACE_INVALID_PARAMETER. */
int parse_file(JNIEnv *env, jstring path, void *object, ItemParse parse);
/* Writes value to array[0]. */
void put_int(JNIEnv *env, jintArray array, int value);
void put_float(JNIEnv *env, jfloatArray array, float value);

/* ---- Public fields of value objects, by name ---- */
int field_int(JNIEnv *env, jobject obj, const char *name);
void set_field_int(JNIEnv *env, jobject obj, const char *name, int value);
float field_float(JNIEnv *env, jobject obj, const char *name);
void set_field_float(JNIEnv *env, jobject obj, const char *name, float value);
int field_bool(JNIEnv *env, jobject obj, const char *name);
void set_field_bool(JNIEnv *env, jobject obj, const char *name, int value);
/* Sets an enum-typed field to the constant whose getValue() is value (fromValue of the class). */
void set_field_enum(JNIEnv *env, jobject obj, const char *name, const char *enumClass, int value);
Rect get_rect(JNIEnv *env, jobject rectangle);
void set_rect(JNIEnv *env, jobject rectangle, Rect r);
Pt get_point(JNIEnv *env, jobject point);
void set_point(JNIEnv *env, jobject point, Pt p);

/* nGet<Name> of Class: writes the member of the Type its handle points to through put. */
#define JNI_GETTER(Class, Type, Name, jtype, put, member) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGet##Name(JNIEnv *env, jclass c, jlong handle, jtype##Array value) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		put(env, value, HANDLE(Type, handle)->member); \
		return ERR_SUCCESS; \
	}

/* nGet<Name> and nSet<Name> of Class for the member of the Type its handle points to; the setter
 * stores the value when valid holds, else returns invalidErr. */
#define JNI_CHECKED_SETTING(Class, Type, Name, jtype, put, member, valid, invalidErr) \
	JNI_GETTER(Class, Type, Name, jtype, put, member) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nSet##Name(JNIEnv *env, jclass c, jlong handle, jtype value) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if (!(valid)) \
			return invalidErr; \
		HANDLE(Type, handle)->member = value; \
		return ERR_SUCCESS; \
	}
/* The same for a setting that takes any value. */
#define JNI_SETTING(Class, Type, Name, jtype, put, member) \
	JNI_CHECKED_SETTING(Class, Type, Name, jtype, put, member, 1, ERR_SUCCESS)

/* nDispose and nCopyTo of Class, whose handle points to a Type: free_fn frees an object's
 * contents, copy_fn(dst, src) copies one object into another. Err is FACE or IMAGE, the family of
 * the class's error codes: a null handle gives Err##_INVALID_HANDLE. */
#define JNI_DISPOSE_COPY(Class, Type, Err, free_fn, copy_fn) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nDispose(JNIEnv *env, jclass c, jlongArray pHandle) \
	{ \
		return handle_dispose(env, pHandle, (ItemFree)(free_fn)); \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nCopyTo(JNIEnv *env, jclass c, jlong handle, jlong target) \
	{ \
		if (handle == 0 || target == 0) \
			return Err##_INVALID_HANDLE; \
		return copy_fn(HANDLE(Type, target), HANDLE(Type, handle)); \
	}
/* nInitialize (a zeroed Type; Err##_INVALID_PARAMETER when that fails), nDispose and nCopyTo. */
#define JNI_OBJECT(Class, Type, Err, free_fn, copy_fn) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle) \
	{ \
		return handle_new(env, pHandle, sizeof(Type)) == ERR_SUCCESS ? ERR_SUCCESS : Err##_INVALID_PARAMETER; \
	} \
	JNI_DISPOSE_COPY(Class, Type, Err, free_fn, copy_fn)

/* nGetCount and nClear of Class, whose handle points to a list or dict Type (see ARRAY) of items
 * freed by free_item. Err as for JNI_DISPOSE_COPY. */
#define JNI_DICT(Class, Type, Err, free_item) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nGetCount(JNIEnv *env, jclass c, jlong handle, jintArray count) \
	{ \
		if (handle == 0) \
			return Err##_INVALID_HANDLE; \
		put_int(env, count, HANDLE(Type, handle)->count); \
		return ERR_SUCCESS; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nClear(JNIEnv *env, jclass c, jlong handle) \
	{ \
		if (handle == 0) \
			return Err##_INVALID_HANDLE; \
		array_clear(ARRAY(HANDLE(Type, handle)), (ItemFree)(free_item)); \
		return ERR_SUCCESS; \
	}
/* JNI_DICT's natives, nRemoveAt and nResize of a list: new items are copies of blank by copy_item
 * (zero items for a NULL blank). An index or size out of range gives Err##_INVALID_PARAMETER. */
#define JNI_LIST(Class, Type, Err, free_item, blank, copy_item) \
	JNI_DICT(Class, Type, Err, free_item) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nRemoveAt(JNIEnv *env, jclass c, jlong handle, jint index) \
	{ \
		if (handle == 0) \
			return Err##_INVALID_HANDLE; \
		if (array_remove(ARRAY(HANDLE(Type, handle)), index, (ItemFree)(free_item)) != ERR_SUCCESS) \
			return Err##_INVALID_PARAMETER; \
		return ERR_SUCCESS; \
	} \
	JNIEXPORT jint JNICALL Java_eu_id3_face_##Class##_nResize(JNIEnv *env, jclass c, jlong handle, jint newSize) \
	{ \
		if (handle == 0) \
			return Err##_INVALID_HANDLE; \
		if (array_resize(ARRAY(HANDLE(Type, handle)), newSize, (ItemFree)(free_item), blank, (ItemCopy)(copy_item)) != ERR_SUCCESS) \
			return Err##_INVALID_PARAMETER; \
		return ERR_SUCCESS; \
	}

/* ---- Models (library.c) ---- */
/* 1 when the model is loaded (for the CPU), else 0. */
int model_loaded(int model);

/* ---- Point lists (collections.c) ---- */
int points_add(PointList *list, Pt p);
int points_copy(PointList *dst, const PointList *src);
void points_free(PointList *list);

/* ---- Images (images.c) ---- */
/* Bytes per pixel of a packed format; 0 for planar and undefined formats. */
int pixel_depth(int format);
/* Allocates pixels for a width x height image of the format; the content is zero. The image must
 * hold no pixels yet (img_free it first); img_copy and img_convert free and replace dst. */
int img_alloc(Img *img, int width, int height, int format);
void img_free(Img *img);
int img_copy(Img *dst, const Img *src);
/* Converts into dst (which is freed and reallocated) in the given format. */
int img_convert(const Img *src, int format, Img *dst);
/* New malloc'd width*height grey bytes, or width*height*3 RGB bytes, from any format. */
uint8_t *img_gray8(const Img *img);
uint8_t *img_rgb24(const Img *img);

/* ---- Faces (faces.c, shared by DetectedFace, TrackedFace and the processors) ---- */
void face_free(Face *face);
int face_copy(Face *dst, const Face *src);
/* Settings of a detector; the fields keep FaceDetector's value scales. */
typedef struct { int confidence, model, nmsIou, unit, threads; } DetectorSettings;
/* Finds the faces of the image by the detection rule; out is emptied first. */
int detect_faces(const Img *img, const DetectorSettings *settings, FaceList *out);
int faces_add(FaceList *list, const Face *face);
/* 1 when the RGB pixel has a skin tone: a common YCbCr range (Cb 77-127, Cr 133-173), Y >= 60. */
int is_skin(const uint8_t *rgb);
void faces_clear(FaceList *list);

/* ---- Templates (templates.c) ---- */
void template_free(Template *tpl);
int template_copy(Template *dst, const Template *src);
/* Builds the template of a face; model is the encoder's FaceModel. */
int encode_face(const Img *img, const Face *face, int model, Template *out);
/* Score 0-10000 of two templates of the same format, else FACE_INVALID_TEMPLATE_FORMAT. */
int match_templates(const Template *a, const Template *b, int *score);

#endif
