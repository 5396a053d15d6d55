/*
 * Part of the stand-in for the native face library (id3Face): faces. FaceDetector finds faces by
 * plain rules on the pixels (skin-tone regions); DetectedFace and DetectedFaceList hold them. The
 * face geometry and serialisation here are shared with TrackedFace (faces.h).
 */
#include "common.h"
#include "faces.h"
#include "eu_id3_face_FaceDetector.h"
#include "eu_id3_face_DetectedFace.h"
#include "eu_id3_face_DetectedFaceList.h"
#include <math.h>

/* A region smaller than this on either side is not a face. */
#define MIN_FACE_SIDE 16
/* A face's box is at most this many times wider than high, or higher than wide. */
#define MAX_FACE_ELONGATION 2.5
/* An ellipse fills pi/4 of its box: that fill scores 100. */
#define ELLIPSE_FILL 0.7853982
/* The first and last detector models (FaceModel FACE_DETECTOR_3A to FACE_DETECTOR_4BQ). */
#define DETECTOR_MODEL_FIRST 1001
#define DETECTOR_MODEL_LAST 1006

static const char FACE_MAGIC[4] = { 'D', 'F', 'C', '1' };

/* ---- Faces and lists ---- */

void face_free(Face *face)
{
	points_free(&face->landmarks);
	memset(face, 0, sizeof(*face));
}

int face_copy(Face *dst, const Face *src)
{
	PointList landmarks = { 0, 0, NULL };
	int err;

	if (dst == src)
		return ERR_SUCCESS;
	err = points_copy(&landmarks, &src->landmarks);
	if (err != ERR_SUCCESS)
		return err;
	points_free(&dst->landmarks);
	*dst = *src;
	dst->landmarks = landmarks;
	return ERR_SUCCESS;
}

int faces_add(FaceList *list, const Face *face)
{
	return array_add(ARRAY(list), face, (ItemCopy)face_copy);
}

void faces_clear(FaceList *list)
{
	array_free(ARRAY(list), (ItemFree)face_free);
}

/* The face of item i of a list of faces. */
#define FACE_AT(items, i, stride) ((Face *)((char *)(items) + (size_t)(i) * (stride)))

int faces_find(const void *items, int count, size_t stride, int id)
{
	int i;

	for (i = 0; i < count; i++)
		if (FACE_AT(items, i, stride)->id == id)
			return i;
	return -1;
}

int faces_largest(const void *items, int count, size_t stride)
{
	int i, best = -1;
	long area, bestArea = -1;

	/* Largest: the greatest bounds area, the first one on a tie. */
	for (i = 0; i < count; i++) {
		area = (long)FACE_AT(items, i, stride)->bounds.width * FACE_AT(items, i, stride)->bounds.height;
		if (area > bestArea) {
			best = i;
			bestArea = area;
		}
	}
	return best;
}

int faces_put_ids(JNIEnv *env, const void *items, int count, size_t stride, jintArray ids, jintArray size)
{
	jint given = -1, id;
	int i;

	if (size == NULL)
		return FACE_INVALID_PARAMETER;
	(*env)->GetIntArrayRegion(env, size, 0, 1, &given);
	put_int(env, size, count);
	/* The size-query protocol, counted in ids. */
	if (ids == NULL || given < count || (*env)->GetArrayLength(env, ids) < count)
		return ERR_INSUFFICIENT_BUFFER;
	for (i = 0; i < count; i++) {
		id = FACE_AT(items, i, stride)->id;
		(*env)->SetIntArrayRegion(env, ids, i, 1, &id);
	}
	return ERR_SUCCESS;
}

int faces_rescale(void *items, int count, size_t stride, float scale)
{
	int i, err = ERR_SUCCESS;

	if (!(scale > 0))
		return FACE_INVALID_PARAMETER;
	for (i = 0; i < count && err == ERR_SUCCESS; i++)
		err = face_rescale(FACE_AT(items, i, stride), scale);
	return err;
}

/* ---- Serialisation and files ---- */

static void put_le32(uint8_t *out, int value)
{
	uint32_t v = (uint32_t)value;

	out[0] = v & 0xff;
	out[1] = (v >> 8) & 0xff;
	out[2] = (v >> 16) & 0xff;
	out[3] = (v >> 24) & 0xff;
}

static int get_le32(const uint8_t *in)
{
	return (int)((uint32_t)in[0] | (uint32_t)in[1] << 8 | (uint32_t)in[2] << 16 | (uint32_t)in[3] << 24);
}

int face_serialise(const Face *face, uint8_t *out)
{
	int values[7] = { face->bounds.left, face->bounds.top, face->bounds.width, face->bounds.height,
		face->score, face->id, face->landmarks.count };
	int size = 4 + 4 * 7 + 8 * face->landmarks.count;
	int i;

	if (out == NULL)
		return size;
	memcpy(out, FACE_MAGIC, 4);
	for (i = 0; i < 7; i++)
		put_le32(out + 4 + 4 * i, values[i]);
	for (i = 0; i < face->landmarks.count; i++) {
		put_le32(out + 32 + 8 * i, face->landmarks.items[i].x);
		put_le32(out + 36 + 8 * i, face->landmarks.items[i].y);
	}
	return size;
}

uint8_t *face_to_bytes(const Face *face, int *len)
{
	uint8_t *bytes;

	*len = face_serialise(face, NULL);
	bytes = malloc(*len);
	if (bytes != NULL)
		face_serialise(face, bytes);
	return bytes;
}

int face_parse(Face *face, const uint8_t *data, int len, int *used)
{
	int count, i, err;

	if (data == NULL || len < 32 || memcmp(data, FACE_MAGIC, 4) != 0)
		return FACE_INVALID_PARAMETER;
	count = get_le32(data + 28);
	if (count < 0 || count > (len - 32) / 8)
		return FACE_INVALID_PARAMETER;
	face_free(face);
	face->bounds.left = get_le32(data + 4);
	face->bounds.top = get_le32(data + 8);
	face->bounds.width = get_le32(data + 12);
	face->bounds.height = get_le32(data + 16);
	face->score = get_le32(data + 20);
	face->id = get_le32(data + 24);
	for (i = 0; i < count; i++) {
		Pt p = { get_le32(data + 32 + 8 * i), get_le32(data + 36 + 8 * i) };

		if ((err = points_add(&face->landmarks, p)) != ERR_SUCCESS)
			return err;
	}
	if (used != NULL)
		*used = 32 + 8 * count;
	return ERR_SUCCESS;
}

/* ---- Geometry ---- */

Pt face_center(const Face *face)
{
	Pt c = { face->bounds.left + face->bounds.width / 2, face->bounds.top + face->bounds.height / 2 };

	return c;
}

/* The box of the given centre and size, rounded to whole pixels. */
static Rect centred_rect(double cx, double cy, double width, double height)
{
	Rect r;

	r.left = (int)lround(cx - width / 2);
	r.top = (int)lround(cy - height / 2);
	r.width = (int)lround(width);
	r.height = (int)lround(height);
	return r;
}

/* Grows width or height so that width / height is the ratio. */
static void fit_ratio(double *width, double *height, double ratio)
{
	if (*width < *height * ratio)
		*width = *height * ratio;
	else
		*height = *width / ratio;
}

int face_iod(const Face *face, int *iod)
{
	const Pt *p = face->landmarks.items;

	if (face->landmarks.count < 2)
		return FACE_INVALID_LANDMARKS;
	/* Euclidean distance between the eye centres. */
	*iod = (int)lround(hypot(p[LM_LEFT_EYE].x - p[LM_RIGHT_EYE].x, p[LM_LEFT_EYE].y - p[LM_RIGHT_EYE].y));
	return ERR_SUCCESS;
}

int face_expanded_bounds(const Face *face, float aspectRatio, float margin, Rect *out)
{
	const Rect *b = &face->bounds;
	double width, height;

	if (!(aspectRatio > 0) || margin < -0.5f)
		return FACE_INVALID_PARAMETER;
	/* The bounds plus margin times their size on each side, then fitted to the aspect ratio. */
	width = b->width * (1 + 2.0 * margin);
	height = b->height * (1 + 2.0 * margin);
	fit_ratio(&width, &height, aspectRatio);
	*out = centred_rect(b->left + b->width / 2.0, b->top + b->height / 2.0, width, height);
	return ERR_SUCCESS;
}

int face_portrait_bounds(const Face *face, float eyeImageWidthRatio, float eyeImageHeightRatio,
	float imageRatio, Rect *out)
{
	const Rect *b = &face->bounds;
	double width, height;
	int iod, err;

	if (!(eyeImageWidthRatio > 0) || !(eyeImageHeightRatio > 0) || !(imageRatio > 0))
		return FACE_INVALID_PARAMETER;
	if ((err = face_iod(face, &iod)) != ERR_SUCCESS)
		return err;
	/* The eye ratios are the interocular distance over the portrait's width and height. */
	width = iod / eyeImageWidthRatio;
	height = iod / eyeImageHeightRatio;
	fit_ratio(&width, &height, imageRatio);
	*out = centred_rect(b->left + b->width / 2.0, b->top + b->height / 2.0, width, height);
	return ERR_SUCCESS;
}

int face_rescale(Face *face, float scale)
{
	Rect *b = &face->bounds;
	double cx = b->left + b->width / 2.0, cy = b->top + b->height / 2.0;
	int i;

	if (!(scale > 0))
		return FACE_INVALID_PARAMETER;
	/* Every point moves away from the face centre by the scale. */
	for (i = 0; i < face->landmarks.count; i++) {
		Pt *p = &face->landmarks.items[i];

		p->x = (int)lround(cx + (p->x - cx) * scale);
		p->y = (int)lround(cy + (p->y - cy) * scale);
	}
	*b = centred_rect(cx, cy, b->width * scale, b->height * scale);
	return ERR_SUCCESS;
}

/* Rotates (x, y) about (cx, cy) by the angle's cosine and sine, counter-clockwise on screen as
 * Image.rotate turns (image axes, y down). */
static void turn(double cx, double cy, double c, double s, double x, double y, double *rx, double *ry)
{
	*rx = cx + (x - cx) * c + (y - cy) * s;
	*ry = cy - (x - cx) * s + (y - cy) * c;
}

int face_rotate(Face *face, int angle, Pt center)
{
	Rect *b = &face->bounds;
	double a = angle * M_PI / 180, c = cos(a), s = sin(a);
	double cx = center.x, cy = center.y, x, y, x0 = INFINITY, y0 = INFINITY, x1 = -INFINITY, y1 = -INFINITY;
	int i;

	/* The null point stands for the face centre. */
	if (center.x == 0 && center.y == 0) {
		cx = b->left + b->width / 2.0;
		cy = b->top + b->height / 2.0;
	}
	for (i = 0; i < face->landmarks.count; i++) {
		Pt *p = &face->landmarks.items[i];

		turn(cx, cy, c, s, p->x, p->y, &x, &y);
		p->x = (int)lround(x);
		p->y = (int)lround(y);
	}
	/* The new bounds are the box of the four turned corners. */
	for (i = 0; i < 4; i++) {
		turn(cx, cy, c, s, b->left + (i & 1) * b->width, b->top + (i >> 1) * b->height, &x, &y);
		x0 = x < x0 ? x : x0;
		y0 = y < y0 ? y : y0;
		x1 = x > x1 ? x : x1;
		y1 = y > y1 ? y : y1;
	}
	b->left = (int)lround(x0);
	b->top = (int)lround(y0);
	b->width = (int)lround(x1) - b->left;
	b->height = (int)lround(y1) - b->top;
	return ERR_SUCCESS;
}

void face_translate(Face *face, int tx, int ty)
{
	int i;

	face->bounds.left += tx;
	face->bounds.top += ty;
	for (i = 0; i < face->landmarks.count; i++) {
		face->landmarks.items[i].x += tx;
		face->landmarks.items[i].y += ty;
	}
}

static int compare_ints(const void *a, const void *b)
{
	return *(const int *)a - *(const int *)b;
}

int face_distance_to_camera(const Face *face, const Img *depth, int *distance)
{
	const Rect *b = &face->bounds;
	int x0 = b->left > 0 ? b->left : 0, y0 = b->top > 0 ? b->top : 0;
	int x1, y1, x, y, n = 0;
	int *values;

	if (depth->format != PF_GRAY16)
		return FACE_INVALID_PIXEL_FORMAT;
	if (depth->width <= 0 || depth->height <= 0 || depth->data == NULL)
		return FACE_INVALID_IMAGE_SIZE;
	x1 = b->left + b->width < depth->width ? b->left + b->width : depth->width;
	y1 = b->top + b->height < depth->height ? b->top + b->height : depth->height;
	if (x1 <= x0 || y1 <= y0)
		return ERR_OBJECT_DOES_NOT_EXIST;
	values = malloc((size_t)(x1 - x0) * (y1 - y0) * sizeof(int));
	if (values == NULL)
		return FACE_INVALID_PARAMETER;
	/* The median of the known (nonzero) depths inside the bounds, in millimetres. */
	for (y = y0; y < y1; y++)
		for (x = x0; x < x1; x++) {
			uint16_t v;

			memcpy(&v, depth->data + (size_t)y * depth->stride + 2 * x, 2);
			if (v != 0)
				values[n++] = v;
		}
	if (n > 0) {
		qsort(values, n, sizeof(int), compare_ints);
		*distance = values[n / 2];
	}
	free(values);
	return n > 0 ? ERR_SUCCESS : ERR_OBJECT_DOES_NOT_EXIST;
}

int rect_iou(Rect a, Rect b)
{
	int w = (a.left + a.width < b.left + b.width ? a.left + a.width : b.left + b.width) - (a.left > b.left ? a.left : b.left);
	int h = (a.top + a.height < b.top + b.height ? a.top + a.height : b.top + b.height) - (a.top > b.top ? a.top : b.top);
	double inter = w > 0 && h > 0 ? (double)w * h : 0;
	double uni = (double)a.width * a.height + (double)b.width * b.height - inter;

	return uni > 0 ? (int)lround(100 * inter / uni) : 0;
}

/* ---- Detection ---- */

/* Skin tone: a common YCbCr range (Cb 77-127, Cr 133-173), with some light (Y at least 60). */
int is_skin(const uint8_t *p)
{
	double y = 0.299 * p[0] + 0.587 * p[1] + 0.114 * p[2];
	double cb = 128 - 0.168736 * p[0] - 0.331264 * p[1] + 0.5 * p[2];
	double cr = 128 + 0.5 * p[0] - 0.418688 * p[1] - 0.081312 * p[2];

	return y >= 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

static double luma(const uint8_t *p)
{
	return 0.299 * p[0] + 0.587 * p[1] + 0.114 * p[2];
}

/* A connected skin region: its box, pixel count and the span of each of its rows. */
typedef struct { Rect box; int area; double light; int *rowMin, *rowMax; } Region;

/* Centroid of the dark pixels of the region in rows [y0, y1) and columns [x0, x1), inside the
 * region's span on each row; 0 when there are none. */
static int dark_centroid(const uint8_t *rgb, int width, const Region *r, int x0, int x1, int y0, int y1, Pt *out)
{
	double sx = 0, sy = 0;
	int n = 0, x, y;

	for (y = y0; y < y1; y++) {
		int row = y - r->box.top, from = x0 > r->rowMin[row] ? x0 : r->rowMin[row];
		int to = x1 < r->rowMax[row] + 1 ? x1 : r->rowMax[row] + 1;

		for (x = from; x < to; x++)
			/* Dark: luma under half the region's mean skin luma. */
			if (luma(rgb + 3 * ((size_t)y * width + x)) < r->light / 2) {
				sx += x;
				sy += y;
				n++;
			}
	}
	if (n == 0)
		return 0;
	out->x = (int)lround(sx / n);
	out->y = (int)lround(sy / n);
	return 1;
}

/* The four landmarks of a region: right eye (image left), left eye, nose, mouth. */
static int find_landmarks(const uint8_t *rgb, int width, const Region *r, PointList *out)
{
	const Rect *b = &r->box;
	int midX = b->left + b->width / 2, midY = b->top + b->height / 2;
	int lowY = b->top + 2 * b->height / 3, i, err;
	Pt p[LM_COUNT];

	/* Box proportions where no pixel is dark: eyes at 3/8 of the height, 3/10 from each side,
	 * the mouth at 3/4 of the height. */
	p[LM_RIGHT_EYE].x = b->left + 3 * b->width / 10;
	p[LM_LEFT_EYE].x = b->left + 7 * b->width / 10;
	p[LM_RIGHT_EYE].y = p[LM_LEFT_EYE].y = b->top + 3 * b->height / 8;
	p[LM_MOUTH].x = midX;
	p[LM_MOUTH].y = b->top + 3 * b->height / 4;
	/* Eyes: dark pixels of the upper half, each side; mouth: dark pixels of the lower third. */
	dark_centroid(rgb, width, r, b->left, midX, b->top, midY, &p[LM_RIGHT_EYE]);
	dark_centroid(rgb, width, r, midX, b->left + b->width, b->top, midY, &p[LM_LEFT_EYE]);
	dark_centroid(rgb, width, r, b->left, b->left + b->width, lowY, b->top + b->height, &p[LM_MOUTH]);
	/* Nose: 3/5 of the way from the eyes' middle to the mouth. */
	p[LM_NOSE].x = (int)lround((p[0].x + p[1].x) / 2.0 + 0.6 * (p[LM_MOUTH].x - (p[0].x + p[1].x) / 2.0));
	p[LM_NOSE].y = (int)lround((p[0].y + p[1].y) / 2.0 + 0.6 * (p[LM_MOUTH].y - (p[0].y + p[1].y) / 2.0));
	for (i = 0; i < LM_COUNT; i++)
		if ((err = points_add(out, p[i])) != ERR_SUCCESS)
			return err;
	return ERR_SUCCESS;
}

/* Grows the region of the seed pixel over 4-connected skin pixels, labelling them. */
static void grow_region(const uint8_t *skin, int *label, int *stack, int width, int height, int seed, int id, Region *r)
{
	int n = 0, x0 = width, y0 = height, x1 = -1, y1 = -1;

	r->area = 0;
	stack[n++] = seed;
	label[seed] = id;
	while (n > 0) {
		int i = stack[--n], x = i % width, y = i / width, k;
		int next[4] = { x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, y > 0 ? i - width : -1, y < height - 1 ? i + width : -1 };

		r->area++;
		x0 = x < x0 ? x : x0;
		x1 = x > x1 ? x : x1;
		y0 = y < y0 ? y : y0;
		y1 = y > y1 ? y : y1;
		for (k = 0; k < 4; k++)
			if (next[k] >= 0 && skin[next[k]] && !label[next[k]]) {
				label[next[k]] = id;
				stack[n++] = next[k];
			}
	}
	r->box.left = x0;
	r->box.top = y0;
	r->box.width = x1 - x0 + 1;
	r->box.height = y1 - y0 + 1;
}

/* Order of candidates: best score first, then top to bottom, left to right. */
static int compare_faces(const void *a, const void *b)
{
	const Face *fa = a, *fb = b;

	if (fa->score != fb->score)
		return fb->score - fa->score;
	if (fa->bounds.top != fb->bounds.top)
		return fa->bounds.top - fb->bounds.top;
	return fa->bounds.left - fb->bounds.left;
}

/* Measures the region labelled id (row spans and mean luma) and, when it is a face, adds it. */
static int consider_region(const uint8_t *rgb, const int *label, int width, int id, Region *r,
	const DetectorSettings *settings, FaceList *out)
{
	Face face;
	double fill, elongation, light = 0;
	int x, y, err;

	if (r->box.width < MIN_FACE_SIDE || r->box.height < MIN_FACE_SIDE)
		return ERR_SUCCESS;
	/* Compact: not too elongated. */
	elongation = (double)r->box.width / r->box.height;
	if (elongation > MAX_FACE_ELONGATION || elongation < 1 / MAX_FACE_ELONGATION)
		return ERR_SUCCESS;
	/* Score: the region's fill of its box, relative to an ellipse's fill, up to 100. */
	fill = (double)r->area / ((double)r->box.width * r->box.height);
	memset(&face, 0, sizeof(face));
	face.score = (int)lround(fmin(100, 100 * fill / ELLIPSE_FILL));
	if (face.score < settings->confidence)
		return ERR_SUCCESS;
	face.bounds = r->box;
	r->rowMin = malloc(r->box.height * sizeof(int));
	r->rowMax = malloc(r->box.height * sizeof(int));
	if (r->rowMin == NULL || r->rowMax == NULL)
		err = FACE_INVALID_PARAMETER;
	else {
		for (y = 0; y < r->box.height; y++) {
			r->rowMin[y] = r->box.left + r->box.width;
			r->rowMax[y] = r->box.left - 1;
			for (x = r->box.left; x < r->box.left + r->box.width; x++)
				if (label[(size_t)(r->box.top + y) * width + x] == id) {
					size_t i = (size_t)(r->box.top + y) * width + x;

					r->rowMin[y] = x < r->rowMin[y] ? x : r->rowMin[y];
					r->rowMax[y] = x;
					light += luma(rgb + 3 * i);
				}
		}
		r->light = light / r->area;
		err = find_landmarks(rgb, width, r, &face.landmarks);
		if (err == ERR_SUCCESS)
			err = faces_add(out, &face);
	}
	free(r->rowMin);
	free(r->rowMax);
	face_free(&face);
	return err;
}

int detect_faces(const Img *img, const DetectorSettings *settings, FaceList *out)
{
	size_t count, i;
	uint8_t *rgb, *skin;
	int *label, *stack;
	int id = 0, err = ERR_SUCCESS, kept, j, k;
	FaceList found = { 0, 0, NULL };

	faces_clear(out);
	if (img->width <= 0 || img->height <= 0 || img->data == NULL)
		return FACE_INVALID_IMAGE_SIZE;
	if ((rgb = img_rgb24(img)) == NULL)
		return FACE_INVALID_PIXEL_FORMAT;
	count = (size_t)img->width * img->height;
	skin = malloc(count);
	label = calloc(count, sizeof(int));
	stack = malloc(count * sizeof(int));
	if (skin == NULL || label == NULL || stack == NULL)
		err = FACE_INVALID_PARAMETER;
	for (i = 0; err == ERR_SUCCESS && i < count; i++)
		skin[i] = (uint8_t)is_skin(rgb + 3 * i);
	/* Each connected skin region is a candidate. */
	for (i = 0; err == ERR_SUCCESS && i < count; i++)
		if (skin[i] && !label[i]) {
			Region r;

			grow_region(skin, label, stack, img->width, img->height, (int)i, ++id, &r);
			err = consider_region(rgb, label, img->width, id, &r, settings, &found);
		}
	/* Non-maximum suppression: a box overlapping a better kept one above the IoU threshold goes. */
	if (found.count > 0)
		qsort(found.items, found.count, sizeof(Face), compare_faces);
	for (j = 0; err == ERR_SUCCESS && j < found.count; j++) {
		for (kept = 1, k = 0; k < out->count && kept; k++)
			kept = rect_iou(found.items[j].bounds, out->items[k].bounds) <= settings->nmsIou;
		if (kept) {
			found.items[j].id = out->count;
			err = faces_add(out, &found.items[j]);
		}
	}
	faces_clear(&found);
	free(rgb);
	free(skin);
	free(label);
	free(stack);
	if (err != ERR_SUCCESS)
		faces_clear(out);
	return err;
}

/* ---- FaceDetector ---- */

typedef struct { DetectorSettings settings; } Detector;

#define DETECTOR(h) HANDLE(Detector, h)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceDetector_nInitialize(JNIEnv *env, jclass c, jlongArray handle)
{
	int err = handle_new(env, handle, sizeof(Detector));
	Detector *d = handle_get(env, handle);

	/* Defaults: confidence 50 of 100, FACE_DETECTOR_4B, NMS IoU 40 of 100, the CPU, one thread. */
	if (err == ERR_SUCCESS) {
		d->settings.confidence = 50;
		d->settings.model = MODEL_FACE_DETECTOR_4B;
		d->settings.nmsIou = 40;
		d->settings.unit = PU_CPU;
		d->settings.threads = 1;
	}
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceDetector_nDispose(JNIEnv *env, jclass c, jlongArray handle)
{
	return handle_dispose(env, handle, NULL);
}

/* Getter and setter of one setting; the setter accepts values for which valid is true. */
#define DETECTOR_SETTING(Name, field, valid, invalidErr) \
	JNI_CHECKED_SETTING(FaceDetector, Detector, Name, jint, put_int, settings.field, valid, invalidErr)

DETECTOR_SETTING(ConfidenceThreshold, confidence, value >= 0 && value <= 100, FACE_INVALID_PARAMETER)
DETECTOR_SETTING(Model, model, value >= DETECTOR_MODEL_FIRST && value <= DETECTOR_MODEL_LAST, FACE_INVALID_PARAMETER)
DETECTOR_SETTING(NmsIouThreshold, nmsIou, value >= 0 && value <= 100, FACE_INVALID_PARAMETER)
DETECTOR_SETTING(ProcessingUnit, unit, value == PU_CPU, FACE_PROCESSING_UNIT_UNAVAILABLE)
DETECTOR_SETTING(ThreadCount, threads, value >= 0, FACE_INVALID_PARAMETER)

/* The checks before a detection: handles, then the detector's model. */
static int detector_ready(jlong handle, jlong image, jlong list)
{
	if (handle == 0 || image == 0 || list == 0)
		return FACE_INVALID_HANDLE;
	if (!model_loaded(DETECTOR(handle)->settings.model))
		return FACE_UNLOADED_MODEL;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceDetector_nDetectFaces(JNIEnv *env, jclass c, jlong handle, jlong image, jlong detectedFaceList)
{
	int err = detector_ready(handle, image, detectedFaceList);

	if (err != ERR_SUCCESS)
		return err;
	return detect_faces(HANDLE(Img, image), &DETECTOR(handle)->settings, HANDLE(FaceList, detectedFaceList));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceDetector_nTrackFaces(JNIEnv *env, jclass c, jlong handle, jlong image, jlong detectedFaceList)
{
	FaceList *list = HANDLE(FaceList, detectedFaceList);
	FaceList found = { 0, 0, NULL };
	int err = detector_ready(handle, image, detectedFaceList);
	int nextId = 0, i, j;
	int *taken;

	if (err != ERR_SUCCESS)
		return err;
	if ((err = detect_faces(HANDLE(Img, image), &DETECTOR(handle)->settings, &found)) != ERR_SUCCESS)
		return err;
	if ((taken = calloc(list->count + 1, sizeof(int))) == NULL) {
		faces_clear(&found);
		return FACE_INVALID_PARAMETER;
	}
	for (i = 0; i < list->count; i++)
		nextId = list->items[i].id >= nextId ? list->items[i].id + 1 : nextId;
	/* Each face keeps the id of the unclaimed face of the list it overlaps most; others get new
	 * ids after the list's largest. */
	for (i = 0; i < found.count; i++) {
		int best = -1, bestIou = 0;

		for (j = 0; j < list->count; j++) {
			int iou = rect_iou(found.items[i].bounds, list->items[j].bounds);

			if (!taken[j] && iou > bestIou) {
				best = j;
				bestIou = iou;
			}
		}
		if (best >= 0) {
			taken[best] = 1;
			found.items[i].id = list->items[best].id;
		} else
			found.items[i].id = nextId++;
	}
	free(taken);
	faces_clear(list);
	*list = found;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceDetector_nWarmUp(JNIEnv *env, jclass c, jlong handle, jint imageWidth, jint imageHeight)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	if (imageWidth <= 0 || imageHeight <= 0)
		return FACE_INVALID_IMAGE_SIZE;
	if (!model_loaded(DETECTOR(handle)->settings.model))
		return FACE_UNLOADED_MODEL;
	return ERR_SUCCESS;
}

/* ---- DetectedFace ---- */

#define FACE(h) HANDLE(Face, h)

/* Reads a face that is the whole of the bytes; the face is left as it was when they are not. */
static int face_from_bytes(Face *face, const uint8_t *bytes, int len)
{
	Face parsed;
	int used = 0, err;

	memset(&parsed, 0, sizeof(parsed));
	err = face_parse(&parsed, bytes, len, &used);
	if (err == ERR_SUCCESS && used != len)
		err = FACE_INVALID_PARAMETER;
	if (err == ERR_SUCCESS) {
		face_free(face);
		*face = parsed;
	} else
		face_free(&parsed);
	return err;
}

/* nInitialize, nDispose and nCopyTo of DetectedFace. */
JNI_OBJECT(DetectedFace, Face, FACE, face_free, face_copy)

/* The geometry natives DetectedFace shares with TrackedFace (faces.h). */
JNI_FACE_GEOMETRY(DetectedFace)

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFace_nCreate(JNIEnv *env, jclass c, jlong handle, jobject bounds, jint score, jint id, jlong landmarks)
{
	Face *face = FACE(handle);
	int err;

	if (handle == 0 || landmarks == 0)
		return FACE_INVALID_HANDLE;
	if (bounds == NULL)
		return FACE_INVALID_PARAMETER;
	if ((err = points_copy(&face->landmarks, HANDLE(PointList, landmarks))) != ERR_SUCCESS)
		return err;
	face->bounds = get_rect(env, bounds);
	face->score = score;
	face->id = id;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFace_nFromBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray data)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	return parse_array(env, data, FACE(handle), (ItemParse)face_from_bytes);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFace_nFromFile(JNIEnv *env, jclass c, jlong handle, jstring path)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	return parse_file(env, path, FACE(handle), (ItemParse)face_from_bytes);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFace_nToBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray data, jintArray size)
{
	uint8_t *bytes;
	int len, err;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	bytes = face_to_bytes(FACE(handle), &len);
	err = bytes == NULL ? FACE_INVALID_PARAMETER : put_bytes(env, data, size, bytes, len);
	free(bytes);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFace_nToFile(JNIEnv *env, jclass c, jlong handle, jstring path)
{
	uint8_t *bytes;
	int len, err;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	bytes = face_to_bytes(FACE(handle), &len);
	err = bytes == NULL ? FACE_INVALID_PARAMETER : file_write(env, path, bytes, len);
	free(bytes);
	return err;
}

/* ---- DetectedFaceList ---- */

#define LIST(h) HANDLE(FaceList, h)

static int faces_copy(FaceList *dst, const FaceList *src)
{
	return array_copy(ARRAY(dst), src->items, src->count, (ItemCopy)face_copy, (ItemFree)face_free);
}

/* nInitialize, nDispose and nCopyTo of DetectedFaceList. */
JNI_OBJECT(DetectedFaceList, FaceList, FACE, faces_clear, faces_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFaceList_nAdd(JNIEnv *env, jclass c, jlong handle, jlong item)
{
	if (handle == 0 || item == 0)
		return FACE_INVALID_HANDLE;
	return faces_add(LIST(handle), FACE(item));
}

/* The handles must be set and the index inside the list. */
static int list_item_check(jlong handle, jint index, jlong item)
{
	if (handle == 0 || item == 0)
		return FACE_INVALID_HANDLE;
	if (index < 0 || index >= LIST(handle)->count)
		return FACE_INVALID_PARAMETER;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFaceList_nGet(JNIEnv *env, jclass c, jlong handle, jint index, jlong item)
{
	int err = list_item_check(handle, index, item);

	return err != ERR_SUCCESS ? err : face_copy(FACE(item), &LIST(handle)->items[index]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFaceList_nSet(JNIEnv *env, jclass c, jlong handle, jint index, jlong item)
{
	int err = list_item_check(handle, index, item);

	return err != ERR_SUCCESS ? err : face_copy(&LIST(handle)->items[index], FACE(item));
}

/* nGetCount, nClear, nRemoveAt and nResize of DetectedFaceList: shrinking drops the last faces;
 * growing adds empty ones. */
JNI_LIST(DetectedFaceList, FaceList, FACE, face_free, NULL, NULL)

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFaceList_nFindDetectedFace(JNIEnv *env, jclass c, jlong handle, jint id, jlong item)
{
	int i;

	if (handle == 0 || item == 0)
		return FACE_INVALID_HANDLE;
	i = faces_find(FACE_ITEMS(LIST(handle)), id);
	return i < 0 ? ERR_OBJECT_DOES_NOT_EXIST : face_copy(FACE(item), &LIST(handle)->items[i]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFaceList_nGetIdList(JNIEnv *env, jclass c, jlong handle, jintArray ids, jintArray size)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	return faces_put_ids(env, FACE_ITEMS(LIST(handle)), ids, size);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFaceList_nGetLargestFace(JNIEnv *env, jclass c, jlong handle, jlong item)
{
	int i;

	if (handle == 0 || item == 0)
		return FACE_INVALID_HANDLE;
	i = faces_largest(FACE_ITEMS(LIST(handle)));
	return i < 0 ? ERR_OBJECT_DOES_NOT_EXIST : face_copy(FACE(item), &LIST(handle)->items[i]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_DetectedFaceList_nRescaleAll(JNIEnv *env, jclass c, jlong handle, jfloat scale)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	return faces_rescale(FACE_ITEMS(LIST(handle)), scale);
}
