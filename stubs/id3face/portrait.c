/*
 * Part of the stand-in for the native face library (id3Face): Portrait, the values the portrait
 * processor finds for one face, with its copy, clear and serialisation.
 */
#include "common.h"
#include "portrait.h"
#include "tracking.h"
#include "faces.h"
#include "eu_id3_face_Portrait.h"

#define PORTRAIT_MAGIC 0x50336469  /* "id3P" */
#define PORTRAIT_VERSION 1

void portrait_clear(Portrait *portrait)
{
	PortraitValues *values = &portrait->values;
	int i;

	img_free(&portrait->image);
	tracked_face_free(&portrait->face);
	points_free(&portrait->landmarks);
	memset(portrait, 0, sizeof(*portrait));
	/* Nothing is estimated yet: the position is undefined and no checkpoint is known. */
	values->v[V_SUBJECT_POSITION] = SP_UNDEFINED;
	for (i = 0; i < C_COUNT; i++)
		values->checks[i] = CHECK_UNKNOWN;
	values->scale = 1.0f;
}

int portrait_copy(Portrait *dst, const Portrait *src)
{
	Portrait copy;
	int err = ERR_SUCCESS;

	memset(&copy, 0, sizeof(copy));
	copy.values = src->values;
	copy.hasImage = src->hasImage;
	copy.hasFace = src->hasFace;
	copy.hasTemplate = src->hasTemplate;
	if (src->hasImage)
		err = img_copy(&copy.image, &src->image);
	if (err == ERR_SUCCESS && src->hasFace)
		err = tracked_face_copy(&copy.face, &src->face);
	if (err == ERR_SUCCESS)
		err = points_copy(&copy.landmarks, &src->landmarks);
	if (err != ERR_SUCCESS) {
		portrait_clear(&copy);
		return err;
	}
	portrait_clear(dst);
	*dst = copy;
	return ERR_SUCCESS;
}

/* ---- Serialisation: a growing byte buffer and a bounded reader ---- */

typedef struct { uint8_t *data; int len, cap, bad; } Writer;
typedef struct { const uint8_t *data; int len, pos, bad; } Reader;

static void write_bytes(Writer *w, const void *bytes, int n)
{
	if (w->bad || n <= 0)
		return;
	if (w->len + n > w->cap) {
		int cap = (w->len + n) * 2;
		uint8_t *data = realloc(w->data, cap);

		if (data == NULL) {
			w->bad = 1;
			return;
		}
		w->data = data;
		w->cap = cap;
	}
	memcpy(w->data + w->len, bytes, n);
	w->len += n;
}

static void write_int(Writer *w, int value)
{
	int32_t v = value;

	write_bytes(w, &v, 4);
}

static void read_bytes(Reader *r, void *bytes, int n)
{
	if (r->bad || n < 0 || n > r->len - r->pos) {
		r->bad = 1;
		return;
	}
	memcpy(bytes, r->data + r->pos, n);
	r->pos += n;
}

static int read_int(Reader *r)
{
	int32_t v = 0;

	read_bytes(r, &v, 4);
	return r->bad ? 0 : v;
}

static void write_points(Writer *w, const PointList *points)
{
	write_int(w, points->count);
	write_bytes(w, points->items, points->count * (int)sizeof(Pt));
}

static void read_points(Reader *r, PointList *points)
{
	int count = read_int(r);
	Pt p;
	int i;

	if (count < 0 || count > (r->len - r->pos) / (int)sizeof(Pt))
		r->bad = 1;
	for (i = 0; i < count && !r->bad; i++) {
		read_bytes(r, &p, sizeof(p));
		if (!r->bad && points_add(points, p) != ERR_SUCCESS)
			r->bad = 1;
	}
}

/* An image is written as its packed rows; a planar image is written as RGB. */
static void write_image(Writer *w, const Img *img)
{
	Img rgb;
	int row, bytes;

	memset(&rgb, 0, sizeof(rgb));
	if (pixel_depth(img->format) == 0) {
		if (img_convert(img, PF_RGB, &rgb) != ERR_SUCCESS) {
			w->bad = 1;
			return;
		}
		img = &rgb;
	}
	bytes = img->width * pixel_depth(img->format);
	write_int(w, img->width);
	write_int(w, img->height);
	write_int(w, img->format);
	for (row = 0; row < img->height; row++)
		write_bytes(w, img->data + (size_t)row * img->stride, bytes);
	img_free(&rgb);
}

static void read_image(Reader *r, Img *img)
{
	int width = read_int(r), height = read_int(r), format = read_int(r);
	int depth = pixel_depth(format), row;

	if (r->bad || width <= 0 || height <= 0 || depth == 0
			|| (int64_t)width * height * depth > r->len - r->pos
			|| img_alloc(img, width, height, format) != ERR_SUCCESS) {
		r->bad = 1;
		return;
	}
	for (row = 0; row < height; row++)
		read_bytes(r, img->data + (size_t)row * img->stride, width * depth);
}

/* A tracked face: its face (as faces.c writes it), its template and its tracking state. */
static void write_tracked(Writer *w, const TrackedFace *t)
{
	int size;
	uint8_t *bytes = face_to_bytes(&t->face, &size);

	if (bytes == NULL) {
		w->bad = 1;
		return;
	}
	write_int(w, size);
	write_bytes(w, bytes, size);
	free(bytes);
	write_int(w, t->tpl.format);
	write_int(w, t->tpl.quality);
	write_int(w, t->tpl.length);
	write_bytes(w, t->tpl.values, t->tpl.length * (int)sizeof(float));
	write_bytes(w, &t->predicted, sizeof(Rect));
	write_int(w, t->status);
	write_int(w, t->age);
	write_int(w, t->lost);
	write_int(w, t->dx);
	write_int(w, t->dy);
}

static void read_tracked(Reader *r, TrackedFace *t)
{
	int size = read_int(r), used = 0, length;

	if (r->bad || size < 0 || size > r->len - r->pos
			|| face_parse(&t->face, r->data + r->pos, size, &used) != ERR_SUCCESS) {
		r->bad = 1;
		return;
	}
	r->pos += size;
	t->tpl.format = read_int(r);
	t->tpl.quality = read_int(r);
	length = read_int(r);
	if (length < 0 || length > (r->len - r->pos) / (int)sizeof(float)) {
		r->bad = 1;
		return;
	}
	if (length > 0) {
		t->tpl.values = malloc(length * sizeof(float));
		if (t->tpl.values == NULL) {
			r->bad = 1;
			return;
		}
		t->tpl.length = length;
		read_bytes(r, t->tpl.values, length * (int)sizeof(float));
	}
	read_bytes(r, &t->predicted, sizeof(Rect));
	t->status = read_int(r);
	t->age = read_int(r);
	t->lost = read_int(r);
	t->dx = read_int(r);
	t->dy = read_int(r);
}

/* Layout: magic, version, the values block, then the image, the landmarks and the face, each
 * after a flag saying whether it is there. */
static void write_portrait(Writer *w, const Portrait *p)
{
	write_int(w, PORTRAIT_MAGIC);
	write_int(w, PORTRAIT_VERSION);
	write_bytes(w, &p->values, sizeof(p->values));
	write_int(w, p->hasImage);
	if (p->hasImage)
		write_image(w, &p->image);
	write_points(w, &p->landmarks);
	write_int(w, p->hasFace);
	write_int(w, p->hasTemplate);
	if (p->hasFace)
		write_tracked(w, &p->face);
}

static void read_portrait(Reader *r, Portrait *p)
{
	if (read_int(r) != PORTRAIT_MAGIC || read_int(r) != PORTRAIT_VERSION) {
		r->bad = 1;
		return;
	}
	read_bytes(r, &p->values, sizeof(p->values));
	p->hasImage = read_int(r) != 0;
	if (p->hasImage)
		read_image(r, &p->image);
	read_points(r, &p->landmarks);
	p->hasFace = read_int(r) != 0;
	p->hasTemplate = read_int(r) != 0;
	if (p->hasFace)
		read_tracked(r, &p->face);
}

/* ---- JNI ---- */

#define PORTRAIT(h) HANDLE(Portrait, h)

JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nInitialize(JNIEnv *env, jclass c, jlongArray handleRef)
{
	int err = handle_new(env, handleRef, sizeof(Portrait));

	if (err == ERR_SUCCESS)
		portrait_clear(handle_get(env, handleRef));
	return err;
}

/* nDispose and nCopyTo of Portrait. */
JNI_DISPOSE_COPY(Portrait, Portrait, FACE, portrait_clear, portrait_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nClear(JNIEnv *env, jclass c, jlong handle)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	portrait_clear(PORTRAIT(handle));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nToBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray data, jintArray dataSize)
{
	Writer w = { NULL, 0, 0, 0 };
	int err;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	write_portrait(&w, PORTRAIT(handle));
	err = w.bad ? FACE_INVALID_PARAMETER : put_bytes(env, data, dataSize, w.data, w.len);
	free(w.data);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nFromBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray data)
{
	Portrait read;
	Reader r = { NULL, 0, 0, 0 };
	uint8_t *bytes;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	bytes = get_bytes(env, data, &r.len);
	if (bytes == NULL)
		return FACE_INVALID_PARAMETER;
	r.data = bytes;
	memset(&read, 0, sizeof(read));
	read_portrait(&r, &read);
	free(bytes);
	if (r.bad) {
		portrait_clear(&read);
		return FACE_INVALID_PARAMETER;
	}
	portrait_clear(PORTRAIT(handle));
	*PORTRAIT(handle) = read;
	return ERR_SUCCESS;
}

/* Each int getter writes one value of the portrait. */
#define INT_GETTER(name, expr) JNI_GETTER(Portrait, Portrait, name, jint, put_int, expr)

INT_GETTER(Age, values.v[V_AGE])
INT_GETTER(Expression, values.v[V_EXPRESSION])
INT_GETTER(FaceId, face.face.id)
INT_GETTER(FaceMask, values.v[V_FACE_MASK])
INT_GETTER(GenderMale, values.v[V_GENDER_MALE])
INT_GETTER(Glasses, values.v[V_GLASSES])
INT_GETTER(Hat, values.v[V_HAT])
INT_GETTER(Instruction, values.v[V_INSTRUCTION])
INT_GETTER(LeftEyeOpening, values.v[V_LEFT_EYE_OPENING])
INT_GETTER(LeftEyeVisibility, values.v[V_LEFT_EYE_VISIBILITY])
INT_GETTER(LookStraightScore, values.v[V_LOOK_STRAIGHT])
INT_GETTER(Makeup, values.v[V_MAKEUP])
INT_GETTER(MouthOpening, values.v[V_MOUTH_OPENING])
INT_GETTER(MouthVisibility, values.v[V_MOUTH_VISIBILITY])
INT_GETTER(NoseVisibility, values.v[V_NOSE_VISIBILITY])
INT_GETTER(PadScore, values.v[V_PAD_SCORE])
INT_GETTER(PadStatus, values.v[V_PAD_STATUS])
INT_GETTER(QualityScore, values.v[V_QUALITY_SCORE])
INT_GETTER(RightEyeOpening, values.v[V_RIGHT_EYE_OPENING])
INT_GETTER(RightEyeVisibility, values.v[V_RIGHT_EYE_VISIBILITY])
INT_GETTER(Smile, values.v[V_SMILE])
INT_GETTER(Status, values.status)
INT_GETTER(SubjectPosition, values.v[V_SUBJECT_POSITION])

JNI_GETTER(Portrait, Portrait, ImageScale, jfloat, put_float, values.scale)

JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nGetImageCenter(JNIEnv *env, jclass c, jlong handle, jobject imageCenter)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	set_point(env, imageCenter, PORTRAIT(handle)->values.center);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nGetImageTranslation(JNIEnv *env, jclass c, jlong handle, jobject imageTranslation)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	set_point(env, imageTranslation, PORTRAIT(handle)->values.translation);
	return ERR_SUCCESS;
}

/* The checkpoints are filled field by field from their table of names. */
static const char *checkpoint_fields[C_COUNT] = {
	"headHorizontalPositionCorrect", "headVerticalPositionCorrect", "headHeightCorrect", "headWidthCorrect",
	"poseFrontal", "lookStraight", "leftEyeVisible", "rightEyeVisible", "noseVisible", "mouthVisible",
	"noHat", "noGlasses", "eyesOpen", "mouthClosed", "noSmile", "expressionNeutral", "noOverExposure",
	"noUnderExposure", "brightnessBalanced", "noFlashReflection", "dynamicRange", "skinColorNatural",
	"imageColoured", "noRedEye", "imageSharp", "noNoise", "noPixelation", "imageResolutionCorrect",
	"backgroundUniform"
};

static void put_checkpoints(JNIEnv *env, jobject obj, const PortraitValues *v)
{
	int i;

	for (i = 0; i < C_COUNT; i++)
		set_field_int(env, obj, checkpoint_fields[i], v->checks[i]);
}

static void put_background(JNIEnv *env, jobject obj, const PortraitValues *v)
{
	BackgroundResult background = { v->v[V_COLOR_UNIFORMITY], v->v[V_STRUCTURE_UNIFORMITY] };

	put_background_uniformity(env, obj, &background);
}

/* Each value-object getter fills the object with put (the analyser's, for its value objects). */
#define OBJECT_GETTER(name, put, expr) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nGet##name(JNIEnv *env, jclass c, jlong handle, jobject out) \
	{ \
		if (handle == 0) \
			return FACE_INVALID_HANDLE; \
		if (out == NULL) \
			return FACE_INVALID_PARAMETER; \
		put(env, out, &PORTRAIT(handle)->expr); \
		return ERR_SUCCESS; \
	}

OBJECT_GETTER(BackgroundUniformity, put_background, values)
OBJECT_GETTER(EyeGaze, put_eye_gaze, values.gaze)
OBJECT_GETTER(GeometricAttributes, put_geometric_attributes, values.geo)
OBJECT_GETTER(PhotographicAttributes, put_photographic_attributes, values.photo)
OBJECT_GETTER(Pose, put_face_pose, values.pose)
OBJECT_GETTER(QualityCheckpoints, put_checkpoints, values)

/* The objects a portrait may not hold yet: OBJECT_DOES_NOT_EXIST until the processor sets them
 * (the flag held); else copy into the caller's object. */
#define HELD_GETTER(name, Type, held, copy, member) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nGet##name(JNIEnv *env, jclass c, jlong handle, jlong target) \
	{ \
		if (handle == 0 || target == 0) \
			return FACE_INVALID_HANDLE; \
		if (!PORTRAIT(handle)->held) \
			return ERR_OBJECT_DOES_NOT_EXIST; \
		return copy(HANDLE(Type, target), &PORTRAIT(handle)->member); \
	}

HELD_GETTER(FaceTemplate, Template, hasTemplate, template_copy, face.tpl)
HELD_GETTER(Image, Img, hasImage, img_copy, image)
HELD_GETTER(TrackedFace, TrackedFace, hasFace, tracked_face_copy, face)

JNIEXPORT jint JNICALL Java_eu_id3_face_Portrait_nGetLandmarks(JNIEnv *env, jclass c, jlong handle, jlong landmarksHandle)
{
	if (handle == 0 || landmarksHandle == 0)
		return FACE_INVALID_HANDLE;
	return points_copy(HANDLE(PointList, landmarksHandle), &PORTRAIT(handle)->landmarks);
}
