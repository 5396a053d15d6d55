/*
 * Part of the stand-in for the native face library (id3Face): FaceEncoder and FaceTemplate. A
 * template is the face cropped by its eyes, scaled to a small grey patch and normalised; two
 * templates match by the correlation of their patches.
 */
#include "common.h"
#include "templates.h"
#include "eu_id3_face_FaceEncoder.h"
#include "eu_id3_face_FaceTemplate.h"
#include <math.h>

/* The patch: PATCH_W x PATCH_H cells of CELL inter-ocular distances, from PATCH_LEFT to the
 * right of the eyes' midpoint and from PATCH_TOP below it. */
#define PATCH_W 16
#define PATCH_H 18
#define CELL 0.15f
#define PATCH_LEFT -1.2f
#define PATCH_TOP -1.0f

#define DEFAULT_MINIMAL_IOD 30
/* The score is 10000 * r^SCORE_POWER for a correlation r of the patches. */
#define SCORE_POWER 4
/* The IOD that gives full marks to the size part of the quality. */
#define FULL_QUALITY_IOD 100

typedef struct { int minimalIod, model, unit, threads; } Encoder;

/* Each encoder model and the template format it gives. */
static const struct { int model, format; } encoders[] = {
	{ 1102, 8586 },  /* FACE_ENCODER_8A: V8A */
	{ 1103, 8587 },  /* FACE_ENCODER_8B: V8B */
	{ 1104, 8602 },  /* FACE_ENCODER_9A: V9A */
	{ 1105, 8603 },  /* FACE_ENCODER_9B: V9B */
	{ 1106, 8604 },  /* FACE_ENCODER_9C: V9C */
	{ 1152, 8746 },  /* FACE_PERIOCULAR_ENCODER_2A: PERIOCULAR_V2A */
};
#define ENCODER_COUNT ((int)(sizeof(encoders) / sizeof(encoders[0])))

/* FaceTemplateFormat PERIOCULAR_V2B has no encoder model but is a format all the same. */
#define FORMAT_PERIOCULAR_V2B 8747

/* The byte record of a template: a tag, then format, quality, value count and the values. */
static const char TEMPLATE_TAG[4] = { 'I', '3', 'F', 'T' };
#define TEMPLATE_HEADER 16
static const char BDT_TAG[4] = { 'B', 'D', 'T', '1' };
static const char BIT_TAG[4] = { 'B', 'I', 'T', '1' };

static int model_format(int model)
{
	int i;

	for (i = 0; i < ENCODER_COUNT; i++)
		if (encoders[i].model == model)
			return encoders[i].format;
	return 0;
}

int template_format_known(int format)
{
	int i;

	for (i = 0; i < ENCODER_COUNT; i++)
		if (encoders[i].format == format)
			return 1;
	return format == FORMAT_PERIOCULAR_V2B;
}

void template_free(Template *tpl)
{
	free(tpl->values);
	memset(tpl, 0, sizeof(*tpl));
}

int template_copy(Template *dst, const Template *src)
{
	float *values = NULL;

	if (dst == src)
		return ERR_SUCCESS;
	if (src->length > 0) {
		values = malloc(src->length * sizeof(float));
		if (values == NULL)
			return FACE_INVALID_PARAMETER;
		memcpy(values, src->values, src->length * sizeof(float));
	}
	free(dst->values);
	*dst = *src;
	dst->values = values;
	return ERR_SUCCESS;
}

/* Makes the values zero-mean with a unit norm, so the dot product of two patches is their
 * correlation; a flat patch stays all zero. */
static void normalise(float *v, int n)
{
	double mean = 0, norm = 0;
	int i;

	for (i = 0; i < n; i++)
		mean += v[i];
	mean /= n;
	for (i = 0; i < n; i++) {
		v[i] -= (float)mean;
		norm += (double)v[i] * v[i];
	}
	norm = sqrt(norm);
	for (i = 0; i < n; i++)
		v[i] = norm > 0 ? (float)(v[i] / norm) : 0;
}

/* Grey value at (x, y), interpolated between the four nearest pixels; clamped to the edges. */
static float sample(const uint8_t *grey, int w, int h, float x, float y)
{
	int x0, y0, x1, y1;
	float fx, fy;

	x = x < 0 ? 0 : (x > w - 1 ? w - 1 : x);
	y = y < 0 ? 0 : (y > h - 1 ? h - 1 : y);
	x0 = (int)x;
	y0 = (int)y;
	x1 = x0 + 1 < w ? x0 + 1 : x0;
	y1 = y0 + 1 < h ? y0 + 1 : y0;
	fx = x - x0;
	fy = y - y0;
	return (grey[y0 * w + x0] * (1 - fx) + grey[y0 * w + x1] * fx) * (1 - fy) +
		(grey[y1 * w + x0] * (1 - fx) + grey[y1 * w + x1] * fx) * fy;
}

/*
 * Quality 0-100: half from the size (the IOD against FULL_QUALITY_IOD), half from the
 * sharpness of the face box (the energy of 1-pixel steps against 3-pixel steps: 1 for crisp
 * edges, 1/3 for soft ones).
 */
static int face_quality(const uint8_t *grey, int w, int h, const Face *face)
{
	double e1 = 0, e3 = 0, size, sharpness = 0, d;
	int x, y, iod = 0;
	int x0 = face->bounds.left < 1 ? 1 : face->bounds.left;
	int y0 = face->bounds.top < 1 ? 1 : face->bounds.top;
	int x1 = face->bounds.left + face->bounds.width;
	int y1 = face->bounds.top + face->bounds.height;

	x1 = x1 > w - 2 ? w - 2 : x1;
	y1 = y1 > h - 2 ? h - 2 : y1;
	for (y = y0; y < y1; y++)
		for (x = x0; x < x1; x++) {
			const uint8_t *p = grey + y * w + x;
			d = p[1] - p[0];
			e1 += d * d;
			d = p[w] - p[0];
			e1 += d * d;
			d = p[2] - p[-1];
			e3 += d * d;
			d = p[2 * w] - p[-w];
			e3 += d * d;
		}
	if (e3 > 0)
		sharpness = (3 * e1 / e3 - 1.0 / 3) * 1.5;
	sharpness = sharpness < 0 ? 0 : (sharpness > 1 ? 1 : sharpness);
	face_iod(face, &iod);
	size = (double)iod / FULL_QUALITY_IOD;
	size = size > 1 ? 1 : size;
	return (int)lround(50 * size + 50 * sharpness);
}

int encode_face(const Img *img, const Face *face, int model, Template *out)
{
	const Pt *e = face->landmarks.items;
	int format = model_format(model);
	float iod, ux, uy, mx, my, step;
	float *values;
	uint8_t *grey;
	int i, j, k, s, t;

	if (format == 0)
		return FACE_INVALID_PARAMETER;
	if (img->width < 1 || img->height < 1)
		return FACE_INVALID_IMAGE_SIZE;
	if (face->landmarks.count < 2)
		return FACE_INVALID_LANDMARKS;
	iod = hypotf(e[LM_LEFT_EYE].x - e[LM_RIGHT_EYE].x, e[LM_LEFT_EYE].y - e[LM_RIGHT_EYE].y);
	if (iod < 1)
		return FACE_INVALID_LANDMARKS;
	grey = img_gray8(img);
	if (grey == NULL)
		return FACE_INVALID_PIXEL_FORMAT;
	values = malloc(PATCH_W * PATCH_H * sizeof(float));
	if (values == NULL) {
		free(grey);
		return FACE_INVALID_PARAMETER;
	}
	/* The patch's axes: u from the right eye to the left eye, v at a right angle (down). */
	ux = (e[LM_LEFT_EYE].x - e[LM_RIGHT_EYE].x) / iod;
	uy = (e[LM_LEFT_EYE].y - e[LM_RIGHT_EYE].y) / iod;
	mx = (e[LM_RIGHT_EYE].x + e[LM_LEFT_EYE].x) / 2.0f;
	my = (e[LM_RIGHT_EYE].y + e[LM_LEFT_EYE].y) / 2.0f;
	/* Each cell is the mean of k x k samples, about one every two pixels. */
	k = 1 + (int)(iod * CELL / 2);
	k = k > 6 ? 6 : k;
	step = iod * CELL / k;
	for (j = 0; j < PATCH_H; j++)
		for (i = 0; i < PATCH_W; i++) {
			float sum = 0;
			for (t = 0; t < k; t++)
				for (s = 0; s < k; s++) {
					float pu = (PATCH_LEFT + i * CELL) * iod + (s + 0.5f) * step;
					float pv = (PATCH_TOP + j * CELL) * iod + (t + 0.5f) * step;
					sum += sample(grey, img->width, img->height, mx + pu * ux - pv * uy, my + pu * uy + pv * ux);
				}
			values[j * PATCH_W + i] = sum / (k * k);
		}
	normalise(values, PATCH_W * PATCH_H);
	template_free(out);
	out->format = format;
	out->quality = face_quality(grey, img->width, img->height, face);
	out->length = PATCH_W * PATCH_H;
	out->values = values;
	free(grey);
	return ERR_SUCCESS;
}

int match_templates(const Template *a, const Template *b, int *score)
{
	double r = 0;
	int i;

	if (a->format != b->format || a->length != b->length || a->length == 0)
		return FACE_INVALID_TEMPLATE_FORMAT;
	for (i = 0; i < a->length; i++)
		r += (double)a->values[i] * b->values[i];
	/* Score: the patches' correlation r mapped as 10000 * r^SCORE_POWER (0 for r <= 0). */
	*score = r > 0 ? (int)lround(10000 * pow(r > 1 ? 1 : r, SCORE_POWER)) : 0;
	return ERR_SUCCESS;
}

uint8_t *template_to_bytes(const Template *tpl, int *len)
{
	int32_t header[3] = { tpl->format, tpl->quality, tpl->length };
	uint8_t *data;

	*len = 0;
	if (tpl->length == 0)
		return NULL;
	data = malloc(TEMPLATE_HEADER + tpl->length * sizeof(float));
	if (data == NULL)
		return NULL;
	memcpy(data, TEMPLATE_TAG, 4);
	memcpy(data + 4, header, sizeof(header));
	memcpy(data + TEMPLATE_HEADER, tpl->values, tpl->length * sizeof(float));
	*len = TEMPLATE_HEADER + tpl->length * (int)sizeof(float);
	return data;
}

int template_from_bytes(Template *out, const uint8_t *data, int len)
{
	int32_t header[3];
	float *values;

	/* Valid bytes: the tag, a known format, a quality 0-100 and exactly the values announced. */
	if (data == NULL || len < TEMPLATE_HEADER || memcmp(data, TEMPLATE_TAG, 4) != 0)
		return FACE_INVALID_TEMPLATE_FORMAT;
	memcpy(header, data + 4, sizeof(header));
	if (!template_format_known(header[0]) || header[1] < 0 || header[1] > 100 || header[2] <= 0 ||
			(len - TEMPLATE_HEADER) % sizeof(float) != 0 || (len - TEMPLATE_HEADER) / (int)sizeof(float) != header[2])
		return FACE_INVALID_TEMPLATE_FORMAT;
	values = malloc(len - TEMPLATE_HEADER);
	if (values == NULL)
		return FACE_INVALID_PARAMETER;
	memcpy(values, data + TEMPLATE_HEADER, len - TEMPLATE_HEADER);
	template_free(out);
	out->format = header[0];
	out->quality = header[1];
	out->length = header[2];
	out->values = values;
	return ERR_SUCCESS;
}

/* ---- FaceEncoder ---- */

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceEncoder_nInitialize(JNIEnv *env, jclass c, jlongArray handle)
{
	Encoder *encoder;
	int err = handle_new(env, handle, sizeof(Encoder));

	if (err != ERR_SUCCESS)
		return err;
	encoder = handle_get(env, handle);
	encoder->minimalIod = DEFAULT_MINIMAL_IOD;
	encoder->model = MODEL_FACE_ENCODER_9A;
	encoder->unit = PU_CPU;
	encoder->threads = 1;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceEncoder_nDispose(JNIEnv *env, jclass c, jlongArray handle)
{
	return handle_dispose(env, handle, NULL);
}

/* The getters and setters of the encoder's settings; each setter checks its value's range. */
#define ENCODER_SETTING(Name, field, valid) \
	JNI_CHECKED_SETTING(FaceEncoder, Encoder, Name, jint, put_int, field, valid, FACE_INVALID_PARAMETER)

ENCODER_SETTING(MinimalIod, minimalIod, value >= 0)
ENCODER_SETTING(Model, model, model_format(value) != 0)
ENCODER_SETTING(ProcessingUnit, unit, value >= 0)
ENCODER_SETTING(ThreadCount, threads, value >= 1)

/* The encoder's model must be loaded, on the CPU. */
static int encoder_ready(const Encoder *encoder)
{
	if (encoder->unit != PU_CPU)
		return FACE_PROCESSING_UNIT_UNAVAILABLE;
	return model_loaded(encoder->model) ? ERR_SUCCESS : FACE_UNLOADED_MODEL;
}

/* The checks before processing a face: handles, model, and an IOD at least the minimal one. */
static int encoder_check(jlong handle, jlong image, jlong detectedFace)
{
	int err, iod;

	if (handle == 0 || image == 0 || detectedFace == 0)
		return FACE_INVALID_HANDLE;
	err = encoder_ready(HANDLE(Encoder, handle));
	if (err != ERR_SUCCESS)
		return err;
	err = face_iod(HANDLE(Face, detectedFace), &iod);
	if (err == ERR_SUCCESS && iod < HANDLE(Encoder, handle)->minimalIod)
		err = FACE_IOD_TOO_SMALL;
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceEncoder_nComputeQuality(JNIEnv *env, jclass c, jlong handle, jlong image, jlong detectedFace, jintArray quality)
{
	const Img *img = HANDLE(Img, image);
	uint8_t *grey;
	int err = encoder_check(handle, image, detectedFace);

	if (err != ERR_SUCCESS)
		return err;
	grey = img_gray8(img);
	if (grey == NULL)
		return FACE_INVALID_PIXEL_FORMAT;
	put_int(env, quality, face_quality(grey, img->width, img->height, HANDLE(Face, detectedFace)));
	free(grey);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceEncoder_nCreateTemplate(JNIEnv *env, jclass c, jlong handle, jlong image, jlong detectedFace, jlong template)
{
	int err = encoder_check(handle, image, detectedFace);

	if (err != ERR_SUCCESS)
		return err;
	if (template == 0)
		return FACE_INVALID_HANDLE;
	return encode_face(HANDLE(Img, image), HANDLE(Face, detectedFace), HANDLE(Encoder, handle)->model, HANDLE(Template, template));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceEncoder_nWarmUp(JNIEnv *env, jclass c, jlong handle)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	return encoder_ready(HANDLE(Encoder, handle));
}

/* ---- FaceTemplate ---- */

/* nInitialize, nDispose and nCopyTo of FaceTemplate. */
JNI_OBJECT(FaceTemplate, Template, FACE, template_free, template_copy)

/* The getters of the template's format and quality. */
JNI_GETTER(FaceTemplate, Template, Format, jint, put_int, format)
JNI_GETTER(FaceTemplate, Template, Quality, jint, put_int, quality)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplate_nFromBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray data)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	return parse_array(env, data, HANDLE(Template, handle), (ItemParse)template_from_bytes);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplate_nFromFile(JNIEnv *env, jclass c, jlong handle, jstring path)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	return parse_file(env, path, HANDLE(Template, handle), (ItemParse)template_from_bytes);
}

/*
 * Writes a record of tag and the fields given (no header without a tag), then the template's
 * bytes, by the size-query protocol; an empty template has no record (FACE_INVALID_TEMPLATE_FORMAT).
 */
static int put_record(JNIEnv *env, jlong handle, const char *tag, const int32_t *fields, int count, jbyteArray out, jintArray size)
{
	uint8_t *bytes, *record;
	int len, header = tag == NULL ? 0 : 4 + count * (int)sizeof(int32_t), err;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	bytes = template_to_bytes(HANDLE(Template, handle), &len);
	if (bytes == NULL)
		return FACE_INVALID_TEMPLATE_FORMAT;
	record = malloc(header + len);
	if (record == NULL) {
		free(bytes);
		return FACE_INVALID_PARAMETER;
	}
	if (tag != NULL) {
		memcpy(record, tag, 4);
		memcpy(record + 4, fields, count * sizeof(int32_t));
	}
	memcpy(record + header, bytes, len);
	err = put_bytes(env, out, size, record, header + len);
	free(record);
	free(bytes);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplate_nToBdt(JNIEnv *env, jclass c, jlong handle, jbyteArray data, jintArray dataSizeArray)
{
	return put_record(env, handle, BDT_TAG, NULL, 0, data, dataSizeArray);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplate_nToBit(JNIEnv *env, jclass c, jlong handle, jint threshold, jint referenceDataQualifier, jbyteArray data, jintArray dataSizeArray)
{
	int32_t fields[2] = { threshold, referenceDataQualifier };

	return put_record(env, handle, BIT_TAG, fields, 2, data, dataSizeArray);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplate_nToBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray data, jintArray dataSizeArray)
{
	return put_record(env, handle, NULL, NULL, 0, data, dataSizeArray);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplate_nToFile(JNIEnv *env, jclass c, jlong handle, jstring path)
{
	uint8_t *bytes;
	int len, err;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	bytes = template_to_bytes(HANDLE(Template, handle), &len);
	if (bytes == NULL)
		return FACE_INVALID_TEMPLATE_FORMAT;
	err = file_write(env, path, bytes, len);
	free(bytes);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplate_nUpdate(JNIEnv *env, jclass c, jlong handle, jlong newHandle)
{
	Template *tpl = HANDLE(Template, handle), *add = HANDLE(Template, newHandle);
	int i;

	if (handle == 0 || newHandle == 0)
		return FACE_INVALID_HANDLE;
	if (tpl->length == 0)
		return template_copy(tpl, add);
	if (add->format != tpl->format || add->length != tpl->length)
		return FACE_INVALID_TEMPLATE_FORMAT;
	/* Update: the patch becomes the normalised mean of both, the quality the better one. */
	for (i = 0; i < tpl->length; i++)
		tpl->values[i] += add->values[i];
	normalise(tpl->values, tpl->length);
	tpl->quality = add->quality > tpl->quality ? add->quality : tpl->quality;
	return ERR_SUCCESS;
}
