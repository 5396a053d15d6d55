/*
 * Part of the stand-in for the native face library (id3Face): FacePad, the presentation-attack
 * checks. Each score is a simple statistic of the face region or its surroundings, named in a
 * one-line comment; the JNI wrappers at the end check the handles and fill the Java objects.
 */
#include "pad.h"
#include "analysis.h"
#include "eu_id3_face_FacePad.h"
#include <math.h>

typedef struct { int threshold; } Pad;

/* Checks the handles and that one of the two models is loaded, and opens the image. */
static int begin(const Img *img, const Face *face, int model, int otherModel, View *v)
{
	if (img == NULL || face == NULL)
		return FACE_INVALID_HANDLE;
	if (!model_loaded(model) && !model_loaded(otherModel))
		return FACE_UNLOADED_MODEL;
	return view_open(img, v);
}

#define luma view_luma

/* Mean luma of the pixels of box r (clipped), leaving out box hole. */
static double mean_luma(const View *v, Rect r, Rect hole)
{
	double sum = 0;
	long n = 0;
	int x, y;

	r = view_clip(v, r);
	for (y = r.top; y < r.top + r.height; y++)
		for (x = r.left; x < r.left + r.width; x++) {
			if (x >= hole.left && x < hole.left + hole.width && y >= hole.top && y < hole.top + hole.height)
				continue;
			sum += luma(v, x, y);
			n++;
		}
	return n > 0 ? sum / n : 0;
}

int pad_blurriness(const Img *img, const Face *face, int *score)
{
	int sharpness, err;

	if (img == NULL || face == NULL)
		return FACE_INVALID_HANDLE;
	if (!model_loaded(MODEL_FACE_BLURRINESS_DETECTOR_1A))
		return FACE_UNLOADED_MODEL;
	/* Blurriness: 100 less the face box's sharpness (its edge energy per unit of gradient). */
	if ((err = face_sharpness(img, face, &sharpness)) == ERR_SUCCESS)
		*score = 100 - sharpness;
	return err;
}

int pad_color_based(const Img *img, const Face *face, ColorPadResult *out)
{
	View v;
	Rect r;
	const uint8_t *p;
	double cr, sum = 0, squares = 0;
	long n;
	int x, y, err = begin(img, face, MODEL_FACE_COLOR_BASED_PAD_2A, MODEL_FACE_COLOR_BASED_PAD_3A, &v);

	if (err != ERR_SUCCESS)
		return err;
	r = view_clip(&v, face->bounds);
	n = (long)r.width * r.height;
	for (y = r.top; y < r.top + r.height; y++)
		for (x = r.left; x < r.left + r.width; x++) {
			p = v.rgb + 3 * (y * v.w + x);
			cr = 128 + 0.5 * p[0] - 0.418688 * p[1] - 0.081312 * p[2];
			sum += cr;
			squares += cr * cr;
		}
	/* Score: 100 less 5 x the standard deviation of the face box's red chroma (Cr): a face
	 * without colour variation looks like a grey print. */
	out->score = n > 0 ? clamp100(100 - 5 * sqrt(fmax(0, squares / n - (sum / n) * (sum / n)))) : 100;
	/* Confidence: the face box's smaller side in percent of 100 pixels. */
	out->confidence = clamp100(r.width < r.height ? r.width : r.height);
	view_close(&v);
	return ERR_SUCCESS;
}

/* Depth at (x, y): millimetres of a GRAY16 image (0: unknown), else the grey level. */
static int depth_at(const Img *depth, const View *v, int x, int y)
{
	if (depth->format == PF_GRAY16)
		return ((const uint16_t *)(depth->data + (size_t)y * depth->stride))[x];
	return luma(v, x, y) + 1;
}

int pad_depth_based(const Img *depth, const Face *face, int *score)
{
	View v;
	Rect r;
	double sum[2] = { 0, 0 };
	long n[2] = { 0, 0 };
	int x, y, d, middle, err = begin(depth, face, MODEL_FACE_DEPTH_BASED_PAD_2A, MODEL_FACE_DEPTH_BASED_PAD_2A, &v);

	if (err != ERR_SUCCESS)
		return err;
	r = view_clip(&v, face->bounds);
	for (y = r.top; y < r.top + r.height; y++)
		for (x = r.left; x < r.left + r.width; x++) {
			if ((d = depth_at(depth, &v, x, y)) == 0)
				continue;
			middle = 3 * (x - face->bounds.left) / face->bounds.width == 1 && 3 * (y - face->bounds.top) / face->bounds.height == 1;
			sum[middle] += d;
			n[middle]++;
		}
	/* Score: 100 less the relief (the gap between the mean depth of the face box's middle third
	 * and of the rest of the box, in millimetres or grey levels) in percent of 32: a flat face
	 * is a picture. */
	*score = n[0] > 0 && n[1] > 0 ? clamp100(100 - 100 * fabs(sum[1] / n[1] - sum[0] / n[0]) / 32) : 100;
	view_close(&v);
	return ERR_SUCCESS;
}

/* The strongest straight edge on one side of the face: the largest share of the face's span
 * that a row (above or below) or column (left or right) crosses with a luma step over 40.
 * from and to bound the rows or columns searched; *at gets the best one. */
static double best_line(const View *v, const Rect *b, int vertical, int from, int to, int *at)
{
	int i, k, count, span = vertical ? b->height : b->width;
	double best = 0;

	*at = from;
	for (i = from; i < to; i++) {
		count = 0;
		for (k = 0; k < span; k++) {
			int x = vertical ? i : b->left + k, y = vertical ? b->top + k : i;

			if (x < 0 || y < 0 || x + 1 >= v->w || y + 1 >= v->h)
				continue;
			count += vertical ? abs(luma(v, x + 1, y) - luma(v, x, y)) > 40 : abs(luma(v, x, y + 1) - luma(v, x, y)) > 40;
		}
		if (span > 0 && (double)count / span > best) {
			best = (double)count / span;
			*at = i;
		}
	}
	return best;
}

int pad_attack_support(const Img *img, const Face *face, int threshold, AttackSupportResult *out)
{
	View v;
	Rect b, frame;
	double sides;
	int top, bottom, left, right, err = begin(img, face, MODEL_FACE_ATTACK_SUPPORT_DETECTOR_2A, MODEL_FACE_ATTACK_SUPPORT_DETECTOR_3A, &v);

	if (err != ERR_SUCCESS)
		return err;
	b = face->bounds;
	/* Score: the mean, over the four sides, of the best straight edge framing the face (searched
	 * up to a face size away, 3 pixels clear of the face's box), in percent. */
	sides = best_line(&v, &b, 0, b.top - b.height, b.top - 3, &top);
	sides += best_line(&v, &b, 0, b.top + b.height + 2, b.top + 2 * b.height, &bottom);
	sides += best_line(&v, &b, 1, b.left - b.width, b.left - 3, &left);
	sides += best_line(&v, &b, 1, b.left + b.width + 2, b.left + 2 * b.width, &right);
	out->score = clamp100(25 * sides);
	frame.left = left;
	frame.top = top;
	frame.width = right - left;
	frame.height = bottom - top;
	/* Support: none below the threshold; ID_CARD for a landscape frame (width >= 1.3 x height);
	 * SCREEN when the frame's inside is brighter than its outside (a lit display); else PRINT. */
	if (out->score < threshold || frame.width <= 0 || frame.height <= 0)
		out->support = ATTACK_SUPPORT_NONE;
	else if (frame.width * 10 >= frame.height * 13)
		out->support = ATTACK_SUPPORT_ID_CARD;
	else {
		Rect outside = { frame.left - 8, frame.top - 8, frame.width + 16, frame.height + 16 };
		Rect inside = { frame.left + 4, frame.top + 4, frame.width - 8, frame.height - 8 };

		out->support = mean_luma(&v, inside, b) > mean_luma(&v, outside, frame) ? ATTACK_SUPPORT_SCREEN : ATTACK_SUPPORT_PRINT;
	}
	view_close(&v);
	return ERR_SUCCESS;
}

void put_color_pad_result(JNIEnv *env, jobject obj, const ColorPadResult *v)
{
	set_field_int(env, obj, "score", v->score);
	set_field_int(env, obj, "confidence", v->confidence);
}

void put_attack_support(JNIEnv *env, jobject obj, const AttackSupportResult *v)
{
	set_field_enum(env, obj, "attackSupport", "eu/id3/face/FaceAttackSupport", v->support);
	set_field_int(env, obj, "score", v->score);
}

/* ---- JNI: FacePad ---- */

JNIEXPORT jint JNICALL Java_eu_id3_face_FacePad_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	int err = handle_new(env, pHandle, sizeof(Pad));

	if (err == ERR_SUCCESS)
		((Pad *)handle_get(env, pHandle))->threshold = PAD_DEFAULT_THRESHOLD;
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FacePad_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_dispose(env, pHandle, NULL);
}

JNI_SETTING(FacePad, Pad, AttackSupportDetectorConfidenceThreshold, jint, put_int, threshold)
JNI_FACE_ANALYSIS(FacePad, ComputeBlurrinessScore, int, pad_blurriness, jintArray, put_int_result)
JNI_FACE_ANALYSIS(FacePad, ComputeColorBasedScore, ColorPadResult, pad_color_based, jobject, put_color_pad_result)
JNI_FACE_ANALYSIS(FacePad, ComputeDepthBasedScore, int, pad_depth_based, jintArray, put_int_result)

JNIEXPORT jint JNICALL Java_eu_id3_face_FacePad_nDetectAttackSupport(JNIEnv *env, jclass c, jlong handle, jlong image, jlong face, jobject result)
{
	AttackSupportResult value;
	int err;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	err = pad_attack_support(HANDLE(Img, image), HANDLE(Face, face), HANDLE(Pad, handle)->threshold, &value);
	if (err == ERR_SUCCESS)
		put_attack_support(env, result, &value);
	return err;
}
