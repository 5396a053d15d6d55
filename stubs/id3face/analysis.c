/*
 * Part of the stand-in for the native face library (id3Face): FaceAnalyser. Each analysis is a
 * simple statistic of the face region, its landmarks or the whole image, named in a one-line
 * comment; the JNI wrappers at the end check the handles and fill the Java objects.
 */
#include "analysis.h"
#include "eu_id3_face_FaceAnalyser.h"
#include <math.h>

#define PI 3.14159265358979323846

/* ---- Helpers ---- */

static double clampf(double value, double low, double high)
{
	return value < low ? low : value > high ? high : value;
}

int view_open(const Img *img, View *v)
{
	memset(v, 0, sizeof(*v));
	if (img == NULL)
		return FACE_INVALID_HANDLE;
	if (img->width <= 0 || img->height <= 0 || img->data == NULL)
		return FACE_INVALID_IMAGE_SIZE;
	v->w = img->width;
	v->h = img->height;
	v->gray = img_gray8(img);
	v->rgb = img_rgb24(img);
	if (v->gray == NULL || v->rgb == NULL) {
		view_close(v);
		return FACE_INVALID_PIXEL_FORMAT;
	}
	return ERR_SUCCESS;
}

void view_close(View *v)
{
	free(v->gray);
	free(v->rgb);
	v->gray = v->rgb = NULL;
}

Rect view_clip(const View *v, Rect r)
{
	int right = r.left + r.width, bottom = r.top + r.height;
	Rect c;

	c.left = r.left < 0 ? 0 : r.left;
	c.top = r.top < 0 ? 0 : r.top;
	if (right > v->w)
		right = v->w;
	if (bottom > v->h)
		bottom = v->h;
	c.width = right > c.left ? right - c.left : 0;
	c.height = bottom > c.top ? bottom - c.top : 0;
	return c;
}

int luma_percentile(const View *v, Rect r, double share)
{
	long hist[256] = { 0 }, n, acc = 0;
	int x, y, i;

	r = view_clip(v, r);
	n = (long)r.width * r.height;
	if (n == 0)
		return 0;
	for (y = r.top; y < r.top + r.height; y++)
		for (x = r.left; x < r.left + r.width; x++)
			hist[v->gray[y * v->w + x]]++;
	for (i = 0; i < 256; i++) {
		acc += hist[i];
		if (acc > share * n)
			return i;
	}
	return 255;
}

#define luma view_luma

static const uint8_t *rgb(const View *v, int x, int y)
{
	return v->rgb + 3 * (y * v->w + x);
}

/* Red: the red channel above 80 and half again above green and blue (a red eye, red lips). */
static int is_red(const uint8_t *p)
{
	return p[0] > 80 && 2 * p[0] > 3 * p[1] && 2 * p[0] > 3 * p[2];
}

/* |horizontal| + |vertical| luma difference at (x, y) (0 on the last row or column). */
static int gradient(const View *v, int x, int y)
{
	if (x + 1 >= v->w || y + 1 >= v->h)
		return 0;
	return abs(luma(v, x + 1, y) - luma(v, x, y)) + abs(luma(v, x, y + 1) - luma(v, x, y));
}

/* Mean colour of the image's outer frame of pixels. */
static void border_colour(const View *v, double c[3])
{
	long n = 0;
	int x, y, k;

	c[0] = c[1] = c[2] = 0;
	for (y = 0; y < v->h; y++)
		for (x = 0; x < v->w; x++) {
			if (y > 0 && y < v->h - 1 && x > 0 && x < v->w - 1)
				x = v->w - 1;
			for (k = 0; k < 3; k++)
				c[k] += rgb(v, x, y)[k];
			n++;
		}
	for (k = 0; k < 3; k++)
		c[k] /= n;
}

static int colour_distance(const uint8_t *p, const double c[3])
{
	return (int)(fabs(p[0] - c[0]) + fabs(p[1] - c[1]) + fabs(p[2] - c[2]));
}

/* ---- Landmarks and pixel classes ---- */

/* The four landmarks the rules use and the inter-ocular distance. */
typedef struct { Pt eye[2], nose, mouth; double iod, skin; } Marks;

static int marks_get(const Face *face, const PointList *landmarks, const View *v, Marks *m)
{
	const PointList *l = landmarks != NULL ? landmarks : &face->landmarks;
	int i;

	if (l->count < 4 || l->items == NULL)
		return FACE_INVALID_LANDMARKS;
	m->eye[0] = l->items[0];
	m->eye[1] = l->items[1];
	m->nose = l->items[2];
	m->mouth = l->items[3];
	m->iod = hypot(m->eye[1].x - m->eye[0].x, m->eye[1].y - m->eye[0].y);
	if (m->iod < 2)
		return FACE_INVALID_LANDMARKS;
	for (i = 0; v != NULL && i < 4; i++)
		if (l->items[i].x < 0 || l->items[i].y < 0 || l->items[i].x >= v->w || l->items[i].y >= v->h)
			return FACE_INVALID_LANDMARKS;
	m->skin = 0;
	if (v != NULL) {
		/* Skin luma: mean of a square (side IOD/4) halfway between the eyes and the mouth. */
		int cx = ((m->eye[0].x + m->eye[1].x) / 2 + m->mouth.x) / 2;
		int cy = ((m->eye[0].y + m->eye[1].y) / 2 + m->mouth.y) / 2;
		int half = (int)(m->iod / 8), x, y;
		long n = 0;

		for (y = cy - half; y <= cy + half; y++)
			for (x = cx - half; x <= cx + half; x++)
				if (x >= 0 && y >= 0 && x < v->w && y < v->h) {
					m->skin += luma(v, x, y);
					n++;
				}
		m->skin = n > 0 ? m->skin / n : 128;
	}
	return ERR_SUCCESS;
}

enum { PX_SKIN, PX_DARK, PX_OTHER };

/* A pixel is dark below 0.6 of the skin's luma, else skin when in the skin range, else other
 * (something that covers the face). */
static int px_class(const View *v, const Marks *m, int x, int y)
{
	if (luma(v, x, y) < 0.6 * m->skin)
		return PX_DARK;
	return is_skin(rgb(v, x, y)) ? PX_SKIN : PX_OTHER;
}

/* Checks the handles and the model, opens the image and reads the landmarks (when m is given). */
static int begin(const Img *img, const Face *face, const PointList *landmarks, int model, View *v, Marks *m)
{
	int err;

	if (img == NULL || face == NULL)
		return FACE_INVALID_HANDLE;
	if (model != 0 && !model_loaded(model))
		return FACE_UNLOADED_MODEL;
	if ((err = view_open(img, v)) != ERR_SUCCESS)
		return err;
	if (m != NULL && (err = marks_get(face, landmarks, v, m)) != ERR_SUCCESS)
		view_close(v);
	return err;
}

/* Percent of the pixels of class cls (or, with cls -1, not skin) in a box, or in the disc
 * inscribed in it when disc is set. */
static int share(const View *v, const Marks *m, Rect r, int disc, int cls)
{
	double cx = r.left + r.width / 2.0, cy = r.top + r.height / 2.0;
	Rect c = view_clip(v, r);
	long n = 0, hit = 0;
	int x, y, k;

	for (y = c.top; y < c.top + c.height; y++)
		for (x = c.left; x < c.left + c.width; x++) {
			if (disc && hypot((x + 0.5 - cx) / (r.width / 2.0), (y + 0.5 - cy) / (r.height / 2.0)) > 1)
				continue;
			k = px_class(v, m, x, y);
			n++;
			hit += cls < 0 ? k != PX_SKIN : k == cls;
		}
	return n > 0 ? (int)lround(100.0 * hit / n) : 0;
}

static Rect around(Pt p, double halfWidth, double halfHeight)
{
	Rect r;

	r.left = (int)lround(p.x - halfWidth);
	r.top = (int)lround(p.y - halfHeight);
	r.width = (int)lround(2 * halfWidth) + 1;
	r.height = (int)lround(2 * halfHeight) + 1;
	return r;
}

/* The eye region: non-skin pixels within IOD/3 of the eye point. */
typedef struct { long count, dark, red; double darkX, darkY; int left, top, right, bottom; } EyeRegion;

static void eye_region(const View *v, const Marks *m, Pt eye, EyeRegion *e)
{
	int r = (int)(m->iod / 3), x, y, k;

	memset(e, 0, sizeof(*e));
	e->left = e->top = 1 << 30;
	e->right = e->bottom = -1;
	for (y = eye.y - r; y <= eye.y + r; y++)
		for (x = eye.x - r; x <= eye.x + r; x++) {
			if (x < 0 || y < 0 || x >= v->w || y >= v->h || hypot(x - eye.x, y - eye.y) > r)
				continue;
			if ((k = px_class(v, m, x, y)) == PX_SKIN)
				continue;
			e->count++;
			e->red += is_red(rgb(v, x, y));
			if (k == PX_DARK) {
				e->dark++;
				e->darkX += x;
				e->darkY += y;
			}
			e->left = x < e->left ? x : e->left;
			e->right = x > e->right ? x : e->right;
			e->top = y < e->top ? y : e->top;
			e->bottom = y > e->bottom ? y : e->bottom;
		}
}

/* The mouth: the runs of non-skin pixels through the mouth point, along its row and column. */
static void mouth_shape(const View *v, const Marks *m, Rect *box)
{
	int limit = (int)(1.5 * m->iod), x0 = m->mouth.x, x1 = m->mouth.x, y0 = m->mouth.y, y1 = m->mouth.y;

	memset(box, 0, sizeof(*box));
	if (px_class(v, m, m->mouth.x, m->mouth.y) == PX_SKIN)
		return;
	while (x0 > 0 && m->mouth.x - x0 < limit && px_class(v, m, x0 - 1, m->mouth.y) != PX_SKIN)
		x0--;
	while (x1 + 1 < v->w && x1 - m->mouth.x < limit && px_class(v, m, x1 + 1, m->mouth.y) != PX_SKIN)
		x1++;
	while (y0 > 0 && m->mouth.y - y0 < limit && px_class(v, m, m->mouth.x, y0 - 1) != PX_SKIN)
		y0--;
	while (y1 + 1 < v->h && y1 - m->mouth.y < limit && px_class(v, m, m->mouth.x, y1 + 1) != PX_SKIN)
		y1++;
	box->left = x0;
	box->top = y0;
	box->width = x1 - x0 + 1;
	box->height = y1 - y0 + 1;
}

/* Mouth open: the mouth's height in percent of its width. Smile: how far its width goes beyond
 * 0.6 IOD, in percent of 0.6 IOD. 0 when no mouth is found there. */
static int mouth_measures(const View *v, const Marks *m, Rect *mouth, int *open, int *smile)
{
	mouth_shape(v, m, mouth);
	*open = mouth->width > 0 ? clamp100(100.0 * mouth->height / mouth->width) : 0;
	*smile = mouth->width > 0 ? clamp100(100 * (mouth->width - 0.6 * m->iod) / (0.6 * m->iod)) : 0;
	return mouth->width > 0;
}

/* Percent of non-skin pixels in the rings from r0 to r1 (fractions of the IOD) around both eyes. */
static int ring_share(const View *v, const Marks *m, double r0, double r1)
{
	long n = 0, hit = 0;
	int i, x, y, r = (int)ceil(r1 * m->iod);
	double d;

	for (i = 0; i < 2; i++)
		for (y = m->eye[i].y - r; y <= m->eye[i].y + r; y++)
			for (x = m->eye[i].x - r; x <= m->eye[i].x + r; x++) {
				d = hypot(x - m->eye[i].x, y - m->eye[i].y) / m->iod;
				if (x < 0 || y < 0 || x >= v->w || y >= v->h || d < r0 || d > r1)
					continue;
				n++;
				hit += px_class(v, m, x, y) != PX_SKIN;
			}
	return n > 0 ? (int)lround(100.0 * hit / n) : 0;
}

static void glasses_of(const View *v, const Marks *m, GlassesResult *out)
{
	/* Frame: non-skin share of the thin ring at 0.26-0.32 IOD around the eyes. */
	out->frameOnEye = ring_share(v, m, 0.26, 0.32);
	/* Heavy frame: non-skin share of the wide ring at 0.22-0.42 IOD. */
	out->heavyFrame = ring_share(v, m, 0.22, 0.42);
	/* Tint: non-skin share of the ring at 0.20-0.25 IOD, between the eye and the frame. */
	out->tintedGlasses = ring_share(v, m, 0.20, 0.25);
}

/* Sharpness of a box: the gradients' energy per unit of gradient, against the box's luma range
 * (1 for clean steps, 1/k for steps spread over k pixels). */
static int sharpness_of(const View *v, Rect r)
{
	double sum = 0, energy = 0, range;
	int x, y, d;

	r = view_clip(v, r);
	range = luma_percentile(v, r, 0.99) - luma_percentile(v, r, 0.01);
	for (y = r.top; y < r.top + r.height - 1; y++)
		for (x = r.left; x < r.left + r.width - 1; x++) {
			d = abs(luma(v, x + 1, y) - luma(v, x, y));
			sum += d;
			energy += (double)d * d;
			d = abs(luma(v, x, y + 1) - luma(v, x, y));
			sum += d;
			energy += (double)d * d;
		}
	return sum > 0 && range > 0 ? clamp100(100 * energy / (sum * range)) : 0;
}

/* ---- The rules ---- */

void analyser_defaults(AnalyserSettings *settings)
{
	settings->expressionSensibility = 50;
	settings->overExposureSensibility = 50;
	settings->underExposureSensibility = 50;
	settings->threadCount = 1;
}

int analyse_age(const Img *img, const Face *face, int *age)
{
	View v;
	Rect r;
	double sum = 0;
	long n = 0;
	int x, y, err = begin(img, face, NULL, MODEL_FACE_AGE_ESTIMATOR_1A, &v, NULL);

	if (err != ERR_SUCCESS)
		return err;
	r = view_clip(&v, face->bounds);
	for (y = r.top; y < r.top + r.height; y++)
		for (x = r.left; x < r.left + r.width; x++)
			if (is_skin(rgb(&v, x, y))) {
				sum += gradient(&v, x, y);
				n++;
			}
	/* Age: 20 years plus twice the mean luma gradient of the face's skin (its texture). */
	*age = clamp100(20 + 2 * (n > 0 ? sum / n : 0));
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_attributes(const Img *img, const Face *face, FaceAttrs *out)
{
	View v;
	Marks m;
	GlassesResult g;
	Rect mouth, band;
	double border[3];
	long n = 0, hit = 0;
	int x, y, err = begin(img, face, NULL, MODEL_FACE_ATTRIBUTES_CLASSIFIER_2A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	/* Glasses: the strongest of the glasses attributes. */
	glasses_of(&v, &m, &g);
	out->glasses = g.frameOnEye > g.heavyFrame ? g.frameOnEye : g.heavyFrame;
	out->glasses = g.tintedGlasses > out->glasses ? g.tintedGlasses : out->glasses;
	/* Hat: percent of the band above the face (a fifth of its height) that is neither skin nor
	 * close to the image border's colour. */
	border_colour(&v, border);
	band = face->bounds;
	band.height = face->bounds.height / 5;
	band.top = face->bounds.top - band.height;
	band = view_clip(&v, band);
	for (y = band.top; y < band.top + band.height; y++)
		for (x = band.left; x < band.left + band.width; x++) {
			n++;
			hit += !is_skin(rgb(&v, x, y)) && colour_distance(rgb(&v, x, y), border) > 60;
		}
	out->hat = n > 0 ? (int)lround(100.0 * hit / n) : 0;
	/* Mouth open and smile: the mouth's height over its width, its width beyond 0.6 IOD. */
	mouth_measures(&v, &m, &mouth, &out->mouthOpen, &out->smile);
	/* Make-up: percent of the mouth's pixels that are red (lipstick). */
	n = hit = 0;
	for (y = mouth.top; y < mouth.top + mouth.height; y++)
		for (x = mouth.left; x < mouth.left + mouth.width; x++) {
			n++;
			hit += is_red(rgb(&v, x, y));
		}
	out->makeUp = n > 0 ? (int)lround(100.0 * hit / n) : 0;
	/* Male: percent of non-skin pixels (a beard) in the chin band 0.3-0.6 IOD below the mouth,
	 * between the eyes' columns. */
	band.left = m.eye[0].x < m.eye[1].x ? m.eye[0].x : m.eye[1].x;
	band.width = abs(m.eye[1].x - m.eye[0].x);
	band.top = m.mouth.y + (int)(0.3 * m.iod);
	band.height = (int)(0.3 * m.iod);
	out->male = share(&v, &m, band, 0, -1);
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_background(const Img *img, const Face *face, BackgroundResult *out)
{
	View v;
	Rect f = face != NULL ? face->bounds : (Rect){ 0, 0, 0, 0 };
	double mean[3] = { 0, 0, 0 }, dev = 0, grad = 0;
	long n = 0;
	int pass, x, y, k, err = begin(img, face, NULL, MODEL_FACE_BACKGROUND_UNIFORMITY_1A, &v, NULL);

	if (err != ERR_SUCCESS)
		return err;
	/* The background: all but the face's box grown by a quarter of its size on each side. */
	f.left -= f.width / 4;
	f.top -= f.height / 4;
	f.width += f.width / 2;
	f.height += f.height / 2;
	for (pass = 0; pass < 2; pass++)
		for (y = 0; y < v.h; y++)
			for (x = 0; x < v.w; x++) {
				if (x >= f.left && x < f.left + f.width && y >= f.top && y < f.top + f.height)
					continue;
				for (k = 0; k < 3; k++)
					if (pass == 0)
						mean[k] += rgb(&v, x, y)[k];
					else
						dev += fabs(rgb(&v, x, y)[k] - mean[k] / n) / 3;
				if (pass == 0)
					n++;
				else
					grad += gradient(&v, x, y);
			}
	/* Colour uniformity: 100 less twice the background's mean absolute colour deviation. */
	out->colorUniformity = n > 0 ? clamp100(100 - 2 * dev / n) : 100;
	/* Structure uniformity: 100 less five times the background's mean luma gradient. */
	out->structureUniformity = n > 0 ? clamp100(100 - 5 * grad / n) : 100;
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_expression(const Img *img, const Face *face, int sensibility, int *expression)
{
	View v;
	Marks m;
	Rect mouth;
	int open, smile, found, err = begin(img, face, NULL, MODEL_FACE_EXPRESSION_CLASSIFIER_1A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	found = mouth_measures(&v, &m, &mouth, &open, &smile);
	/* Expression from the mouth: none found, UNKNOWN; opening at least 100 - sensibility,
	 * SURPRISE; smile at least 100 - sensibility, HAPPINESS; else NEUTRALITY. */
	if (!found)
		*expression = EXPRESSION_UNKNOWN;
	else if (open >= 100 - sensibility)
		*expression = EXPRESSION_SURPRISE;
	else if (smile >= 100 - sensibility)
		*expression = EXPRESSION_HAPPINESS;
	else
		*expression = EXPRESSION_NEUTRALITY;
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_eye_gaze(const Img *img, const Face *face, const PointList *landmarks, GazeResult *out)
{
	View v;
	Marks m;
	EyeRegion e;
	float gaze[2][2];
	int i, err = begin(img, face, landmarks, MODEL_EYE_GAZE_ESTIMATOR_2A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	for (i = 0; i < 2; i++) {
		eye_region(&v, &m, m.eye[i], &e);
		/* Gaze: where the dark pupil's centre lies within the eye region's box, 50 in the middle. */
		if (e.dark == 0 || e.right <= e.left || e.bottom <= e.top) {
			gaze[i][0] = gaze[i][1] = 50;
			continue;
		}
		gaze[i][0] = (float)clampf(50 + 100 * (e.darkX / e.dark - (e.left + e.right) / 2.0) / (e.right - e.left), 0, 100);
		gaze[i][1] = (float)clampf(50 + 100 * (e.darkY / e.dark - (e.top + e.bottom) / 2.0) / (e.bottom - e.top), 0, 100);
	}
	out->rightEyeXGaze = gaze[0][0];
	out->rightEyeYGaze = gaze[0][1];
	out->leftEyeXGaze = gaze[1][0];
	out->leftEyeYGaze = gaze[1][1];
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_eye_openness(const Img *img, const Face *face, const PointList *landmarks, int scores[2])
{
	View v;
	Marks m;
	EyeRegion e;
	int i, err = begin(img, face, landmarks, MODEL_EYE_OPENNESS_DETECTOR_1A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	for (i = 0; i < 2; i++) {
		eye_region(&v, &m, m.eye[i], &e);
		/* Openness: the eye region's height in percent of its width (0 when no eye is seen). */
		scores[i] = e.count > 0 ? clamp100(100.0 * (e.bottom - e.top + 1) / (e.right - e.left + 1)) : 0;
	}
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_eye_redness(const Img *img, const Face *face, const PointList *landmarks, int scores[2])
{
	View v;
	Marks m;
	EyeRegion e;
	int i, err = begin(img, face, landmarks, MODEL_EYE_REDNESS_DETECTOR_1A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	for (i = 0; i < 2; i++) {
		eye_region(&v, &m, m.eye[i], &e);
		/* Redness: percent of the eye region's pixels that are red. */
		scores[i] = e.count > 0 ? (int)lround(100.0 * e.red / e.count) : 0;
	}
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_geometry(const Img *img, const Face *face, const PointList *landmarks, GeometryResult *out)
{
	View v;
	Marks m;
	int err = begin(img, face, landmarks, 0, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	/* Head size: the face box's height and width in percent of the image's. */
	out->headImageHeightRatio = (int)lround(100.0 * face->bounds.height / v.h);
	out->headImageWidthRatio = (int)lround(100.0 * face->bounds.width / v.w);
	/* Positions: the eyes' midpoint in percent of the image's width and height. */
	out->horizontalPosition = (int)lround(100.0 * (m.eye[0].x + m.eye[1].x) / 2 / v.w);
	out->verticalPosition = (int)lround(100.0 * (m.eye[0].y + m.eye[1].y) / 2 / v.h);
	/* Resolution: the inter-ocular distance in pixels. */
	out->resolution = (int)lround(m.iod);
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_glasses(const Img *img, const Face *face, const PointList *landmarks, GlassesResult *out)
{
	View v;
	Marks m;
	int err = begin(img, face, landmarks, MODEL_FACE_ATTRIBUTES_CLASSIFIER_2A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	glasses_of(&v, &m, out);
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_landmarks(const Img *img, const Face *face, PointList *out)
{
	View v;
	Marks m;
	EyeRegion e;
	Rect mouth, b;
	Pt p[ANALYSIS_LANDMARK_COUNT];
	int i, k, err = begin(img, face, NULL, MODEL_FACE_LANDMARKS_ESTIMATOR_2A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	b = face->bounds;
	p[0] = m.eye[0];
	p[1] = m.eye[1];
	p[2] = m.nose;
	p[3] = m.mouth;
	/* 4-7: each eye's left and right end, from its eye region (IOD/5 aside when none is seen). */
	for (i = 0; i < 2; i++) {
		eye_region(&v, &m, m.eye[i], &e);
		k = (int)(m.iod / 5);
		p[4 + 2 * i] = (Pt){ e.count > 0 ? e.left : m.eye[i].x - k, m.eye[i].y };
		p[5 + 2 * i] = (Pt){ e.count > 0 ? e.right : m.eye[i].x + k, m.eye[i].y };
	}
	/* 8-11: the mouth's left and right corners, top and bottom, from its non-skin runs
	 * (0.3 IOD aside and 0.1 IOD above and below when none is seen). */
	mouth_shape(&v, &m, &mouth);
	if (mouth.width == 0)
		mouth = around(m.mouth, 0.3 * m.iod, 0.1 * m.iod);
	p[8] = (Pt){ mouth.left, m.mouth.y };
	p[9] = (Pt){ mouth.left + mouth.width - 1, m.mouth.y };
	p[10] = (Pt){ m.mouth.x, mouth.top };
	p[11] = (Pt){ m.mouth.x, mouth.top + mouth.height - 1 };
	/* 12-15: chin and forehead (the box's bottom and top under the mouth and above the eyes'
	 * midpoint), left and right cheek (the box's sides at the nose's height). */
	p[12] = (Pt){ m.mouth.x, b.top + b.height - 1 };
	p[13] = (Pt){ (m.eye[0].x + m.eye[1].x) / 2, b.top };
	p[14] = (Pt){ b.left, m.nose.y };
	p[15] = (Pt){ b.left + b.width - 1, m.nose.y };
	out->count = 0;
	for (i = 0; i < ANALYSIS_LANDMARK_COUNT && err == ERR_SUCCESS; i++)
		err = points_add(out, p[i]);
	view_close(&v);
	return err;
}

static int cmp_byte(const void *a, const void *b)
{
	return *(const uint8_t *)a - *(const uint8_t *)b;
}

int analyse_noise(const Img *img, int *score)
{
	View v;
	uint8_t window[9];
	double sum = 0;
	long n = 0;
	int x, y, i, err = view_open(img, &v);

	if (err != ERR_SUCCESS)
		return err;
	for (y = 1; y < v.h - 1; y++)
		for (x = 1; x < v.w - 1; x++) {
			for (i = 0; i < 9; i++)
				window[i] = (uint8_t)luma(&v, x + i % 3 - 1, y + i / 3 - 1);
			qsort(window, 9, 1, cmp_byte);
			sum += abs(luma(&v, x, y) - window[4]);
			n++;
		}
	/* Noise: ten times the mean distance of each pixel's luma to its 3x3 median. */
	*score = n > 0 ? clamp100(10 * sum / n) : 0;
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_photographic(const Img *img, const Face *face, const PointList *landmarks,
	int overSensibility, int underSensibility, PhotoResult *out)
{
	View v;
	Marks m;
	Rect r, cheeks;
	double half[2] = { 0, 0 };
	long count[2] = { 0, 0 }, n = 0, bright = 0, over = 0, under = 0, jumps = 0, onGrid = 0;
	int x, y, l, side, err = begin(img, face, landmarks, 0, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	r = view_clip(&v, face->bounds);
	for (y = r.top; y < r.top + r.height; y++)
		for (x = r.left; x < r.left + r.width; x++) {
			l = luma(&v, x, y);
			side = 2 * x >= m.eye[0].x + m.eye[1].x;
			half[side] += l;
			count[side]++;
			n++;
			bright += l >= 250;
			over += l >= 250 - overSensibility;
			under += l < 5 + underSensibility;
			if (x > r.left && abs(l - luma(&v, x - 1, y)) > 16) {
				jumps++;
				onGrid += x % 8 == 0;
			}
		}
	/* Equal brightness: 100 less the gap between the mean luma of the face's halves (left and
	 * right of the eyes' midpoint), in percent of 255. */
	out->equalBrightness = count[0] > 0 && count[1] > 0 ?
		clamp100(100 - 100 * fabs(half[0] / count[0] - half[1] / count[1]) / 255) : 100;
	/* Dynamic range: the face's 1st to 99th luma percentile span, in percent of 255. */
	out->faceDynamicRange = clamp100(100.0 * (luma_percentile(&v, r, 0.99) - luma_percentile(&v, r, 0.01)) / 255);
	/* Flash reflection: ten times the percent of the face's near-white pixels (luma >= 250). */
	out->flashReflection = n > 0 ? clamp100(1000.0 * bright / n) : 0;
	/* Natural skin colour: percent of skin-tone pixels between the eyes' level and the mouth. */
	cheeks.left = m.eye[0].x < m.eye[1].x ? m.eye[0].x : m.eye[1].x;
	cheeks.width = abs(m.eye[1].x - m.eye[0].x);
	cheeks.top = (m.eye[0].y + m.eye[1].y) / 2 + (int)(m.iod / 4);
	cheeks.height = m.mouth.y - (int)(m.iod / 6) - cheeks.top;
	out->naturalSkinColor = cheeks.height > 0 ? share(&v, &m, cheeks, 0, PX_SKIN) : 0;
	/* Over and under exposure: percent of the face's pixels at or above 250 - sensibility, and
	 * below 5 + sensibility. */
	out->overExposure = n > 0 ? clamp100(100.0 * over / n) : 0;
	out->underExposure = n > 0 ? clamp100(100.0 * under / n) : 0;
	/* Pixelation: how far the share of luma jumps on 8-pixel block edges exceeds the 1/8 of
	 * jumps falling there by chance, in percent of the 7/8 left. */
	out->pixelation = jumps > 0 ? clamp100(100 * ((double)onGrid / jumps - 0.125) / 0.875) : 0;
	/* Sharpness: the face box's gradient energy per unit of gradient, against its luma range. */
	out->sharpness = sharpness_of(&v, r);
	view_close(&v);
	return ERR_SUCCESS;
}

int face_sharpness(const Img *img, const Face *face, int *sharpness)
{
	View v;
	int err = begin(img, face, NULL, 0, &v, NULL);

	if (err != ERR_SUCCESS)
		return err;
	*sharpness = sharpness_of(&v, face->bounds);
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_pose(const Face *face, const PointList *landmarks, PoseResult *out)
{
	Marks m;
	Rect b;
	int left, right, err;
	double axis, eyesY, ratio;

	if (face == NULL)
		return FACE_INVALID_HANDLE;
	if (!model_loaded(MODEL_FACE_POSE_ESTIMATOR_1A))
		return FACE_UNLOADED_MODEL;
	if ((err = marks_get(face, landmarks, NULL, &m)) != ERR_SUCCESS)
		return err;
	b = face->bounds;
	if (b.width <= 0 || b.height <= 0)
		return FACE_INVALID_PARAMETER;
	left = m.eye[0].x <= m.eye[1].x ? 0 : 1;
	right = 1 - left;
	/* Roll: the angle of the line from the image-left eye to the image-right eye. */
	out->roll = (float)(atan2(m.eye[right].y - m.eye[left].y, m.eye[right].x - m.eye[left].x) * 180 / PI);
	/* Yaw: the face's axis (mean of the eyes' midpoint and the mouth) off the box's centre, as
	 * the sine of the angle over the box's half width; positive towards the image's right. */
	axis = ((m.eye[0].x + m.eye[1].x) / 2.0 + m.mouth.x) / 2;
	out->yaw = (float)(asin(clampf((axis - (b.left + b.width / 2.0)) / (b.width / 2.0), -1, 1)) * 180 / PI);
	/* Pitch: where the eyes lie between the box's top and the mouth (halfway when level), as the
	 * sine 2 * ratio - 1; positive when the features drop. */
	eyesY = (m.eye[0].y + m.eye[1].y) / 2.0;
	ratio = m.mouth.y > b.top ? (eyesY - b.top) / (m.mouth.y - b.top) : 0.5;
	out->pitch = (float)(asin(clampf(2 * ratio - 1, -1, 1)) * 180 / PI);
	return ERR_SUCCESS;
}

int analyse_face_mask(const Img *img, const Face *face, int *score)
{
	View v;
	Marks m;
	Rect r;
	int err = begin(img, face, NULL, MODEL_FACE_MASK_CLASSIFIER_2A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	/* Mask: percent of pixels neither skin nor dark from the nose to 0.3 IOD below the mouth,
	 * between the eyes' columns. */
	r.left = m.eye[0].x < m.eye[1].x ? m.eye[0].x : m.eye[1].x;
	r.width = abs(m.eye[1].x - m.eye[0].x);
	r.top = m.nose.y < m.mouth.y ? m.nose.y : m.mouth.y;
	r.height = abs(m.mouth.y - m.nose.y) + (int)(0.3 * m.iod);
	*score = share(&v, &m, r, 0, PX_OTHER);
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_occlusions(const Img *img, const Face *face, OcclusionResult *out)
{
	View v;
	Marks m;
	int err = begin(img, face, NULL, MODEL_FACE_OCCLUSION_DETECTOR_2A, &v, &m);

	if (err != ERR_SUCCESS)
		return err;
	/* Occlusion: percent of pixels neither skin nor dark, in a disc of IOD/3 round each eye, of
	 * IOD/4 round the nose, and in a box of 1 x 0.5 IOD round the mouth. */
	out->rightEyeOcclusionScore = share(&v, &m, around(m.eye[0], m.iod / 3, m.iod / 3), 1, PX_OTHER);
	out->leftEyeOcclusionScore = share(&v, &m, around(m.eye[1], m.iod / 3, m.iod / 3), 1, PX_OTHER);
	out->noseOcclusionScore = share(&v, &m, around(m.nose, m.iod / 4, m.iod / 4), 1, PX_OTHER);
	out->mouthOcclusionScore = share(&v, &m, around(m.mouth, m.iod / 2, m.iod / 4), 0, PX_OTHER);
	view_close(&v);
	return ERR_SUCCESS;
}

int analyse_colorized(const Img *img, int *colorized)
{
	View v;
	long n, coloured = 0, i;
	const uint8_t *p;
	int err = view_open(img, &v), high, low;

	if (err != ERR_SUCCESS)
		return err;
	n = (long)v.w * v.h;
	for (i = 0; i < n; i++) {
		p = v.rgb + 3 * i;
		high = p[0] > p[1] ? (p[0] > p[2] ? p[0] : p[2]) : (p[1] > p[2] ? p[1] : p[2]);
		low = p[0] < p[1] ? (p[0] < p[2] ? p[0] : p[2]) : (p[1] < p[2] ? p[1] : p[2]);
		coloured += high - low > 24;
	}
	/* Colourised: more than 2% of the pixels have a chroma (max - min channel) above 24. */
	*colorized = coloured * 50 > n;
	view_close(&v);
	return ERR_SUCCESS;
}

/* An 8-bit packed copy of img (its own format, or RGB for the others) in out. */
static int packed_copy(const Img *img, Img *out)
{
	int f = img->format;

	if (f == PF_GRAY8 || f == PF_BGR || f == PF_RGB || f == PF_BGRA || f == PF_RGBA)
		return img_copy(out, img);
	return img_convert(img, PF_RGB, out);
}

int analyse_remove_artifacts(const Img *img, Img *out)
{
	Img src = { 0, 0, 0, 0, NULL };
	int x, y, dx, dy, k, depth, sum, n, c, err;
	const uint8_t *p;

	if (img == NULL || out == NULL)
		return FACE_INVALID_HANDLE;
	if (!model_loaded(MODEL_COMPRESSION_ARTIFACT_REMOVER_1A))
		return FACE_UNLOADED_MODEL;
	if (img->width <= 0 || img->height <= 0 || img->data == NULL)
		return FACE_INVALID_IMAGE_SIZE;
	img_free(out);
	if ((err = packed_copy(img, &src)) != ERR_SUCCESS || (err = img_copy(out, &src)) != ERR_SUCCESS) {
		img_free(&src);
		return err < 0 ? err : FACE_INVALID_PIXEL_FORMAT;
	}
	depth = pixel_depth(src.format);
	/* Smoothing: each channel value becomes the mean of the 3x3 neighbours within 24 of it
	 * (a sigma filter: block edges and ringing fade, real edges stay). */
	for (y = 0; y < src.height; y++)
		for (x = 0; x < src.width; x++)
			for (k = 0; k < depth; k++) {
				c = src.data[y * src.stride + x * depth + k];
				sum = n = 0;
				for (dy = -1; dy <= 1; dy++)
					for (dx = -1; dx <= 1; dx++) {
						if (x + dx < 0 || y + dy < 0 || x + dx >= src.width || y + dy >= src.height)
							continue;
						p = src.data + (y + dy) * src.stride + (x + dx) * depth + k;
						if (abs(*p - c) <= 24) {
							sum += *p;
							n++;
						}
					}
				out->data[y * out->stride + x * depth + k] = (uint8_t)((sum + n / 2) / n);
			}
	img_free(&src);
	return ERR_SUCCESS;
}

/* Background: pixels within 60 (sum of channel gaps) of the image border's mean colour. */
static int background_mask(const View *v, uint8_t *mask)
{
	double border[3];
	long i;

	border_colour(v, border);
	for (i = 0; i < (long)v->w * v->h; i++)
		mask[i] = colour_distance(v->rgb + 3 * i, border) <= 60 ? 0 : 255;
	return ERR_SUCCESS;
}

int analyse_segment_background(const Img *img, Img *mask)
{
	View v;
	int err;

	if (img == NULL || mask == NULL)
		return FACE_INVALID_HANDLE;
	if (!model_loaded(MODEL_FACE_BACKGROUND_SEGMENTER_1A))
		return FACE_UNLOADED_MODEL;
	if ((err = view_open(img, &v)) != ERR_SUCCESS)
		return err;
	img_free(mask);
	if ((err = img_alloc(mask, v.w, v.h, PF_GRAY8)) == ERR_SUCCESS) {
		int y;
		uint8_t *m = malloc((size_t)v.w * v.h);

		background_mask(&v, m);
		for (y = 0; y < v.h; y++)
			memcpy(mask->data + y * mask->stride, m + y * v.w, v.w);
		free(m);
	}
	view_close(&v);
	return err;
}

int analyse_segment_face(const Img *img, Img *map)
{
	View v;
	uint8_t *bg;
	int x, y, top, bottom, label, err;

	if (img == NULL || map == NULL)
		return FACE_INVALID_HANDLE;
	if (!model_loaded(MODEL_FACE_SEGMENTER_2A))
		return FACE_UNLOADED_MODEL;
	if ((err = view_open(img, &v)) != ERR_SUCCESS)
		return err;
	img_free(map);
	if ((err = img_alloc(map, v.w, v.h, PF_GRAY8)) != ERR_SUCCESS) {
		view_close(&v);
		return err;
	}
	bg = malloc((size_t)v.w * v.h);
	background_mask(&v, bg);
	/* Labels, column by column: background as segmentBackground finds it; skin tone, SKIN;
	 * other pixels between the column's first and last skin pixel, EYES in its upper half and
	 * MOUTH in its lower half; above the skin, HAIR; the rest, CLOTH. */
	for (x = 0; x < v.w; x++) {
		top = -1;
		bottom = -1;
		for (y = 0; y < v.h; y++)
			if (is_skin(rgb(&v, x, y))) {
				top = top < 0 ? y : top;
				bottom = y;
			}
		for (y = 0; y < v.h; y++) {
			if (bg[y * v.w + x] == 0)
				label = LABEL_BACKGROUND;
			else if (is_skin(rgb(&v, x, y)))
				label = LABEL_SKIN;
			else if (top >= 0 && y > top && y < bottom)
				label = 2 * y < top + bottom ? LABEL_EYES : LABEL_MOUTH;
			else if (top >= 0 && y < top)
				label = LABEL_HAIR;
			else
				label = LABEL_CLOTH;
			map->data[y * map->stride + x] = (uint8_t)label;
		}
	}
	free(bg);
	view_close(&v);
	return ERR_SUCCESS;
}

/* Opens the image and the mask's grey values, of the same size. */
static int mask_begin(const Img *img, const Img *mask, uint8_t **grey, Img *out)
{
	if (img == NULL || mask == NULL || out == NULL)
		return FACE_INVALID_HANDLE;
	if (img->width <= 0 || img->height <= 0 || img->data == NULL)
		return FACE_INVALID_IMAGE_SIZE;
	if (mask->width != img->width || mask->height != img->height)
		return FACE_INVALID_IMAGE_SIZE;
	if ((*grey = img_gray8(mask)) == NULL)
		return FACE_INVALID_PIXEL_FORMAT;
	return ERR_SUCCESS;
}

int analyse_apply_mask(const Img *img, const Img *mask, int red, int green, int blue, Img *out)
{
	uint8_t *grey, colour[4], *p;
	int x, y, k, depth, err = mask_begin(img, mask, &grey, out);

	if (err != ERR_SUCCESS)
		return err;
	img_free(out);
	if ((err = packed_copy(img, out)) != ERR_SUCCESS) {
		free(grey);
		return err;
	}
	depth = pixel_depth(out->format);
	/* The colour in the output's channel order (grey: its luma; alpha kept). */
	if (out->format == PF_GRAY8)
		colour[0] = (uint8_t)clampf(0.299 * red + 0.587 * green + 0.114 * blue, 0, 255);
	else {
		int bgr = out->format == PF_BGR || out->format == PF_BGRA;

		colour[0] = (uint8_t)clampf(bgr ? blue : red, 0, 255);
		colour[1] = (uint8_t)clampf(green, 0, 255);
		colour[2] = (uint8_t)clampf(bgr ? red : blue, 0, 255);
	}
	/* Masking: pixels whose mask value is below 128 take the colour. */
	for (y = 0; y < out->height; y++)
		for (x = 0; x < out->width; x++) {
			if (grey[y * out->width + x] >= 128)
				continue;
			p = out->data + y * out->stride + x * depth;
			for (k = 0; k < (depth == 4 ? 3 : depth); k++)
				p[k] = colour[k];
		}
	free(grey);
	return ERR_SUCCESS;
}

int analyse_apply_alpha_mask(const Img *img, const Img *mask, Img *out)
{
	uint8_t *grey, *colours, *p;
	int x, y, err = mask_begin(img, mask, &grey, out);

	if (err != ERR_SUCCESS)
		return err;
	colours = img_rgb24(img);
	img_free(out);
	if (colours == NULL || (err = img_alloc(out, img->width, img->height, PF_RGBA)) != ERR_SUCCESS) {
		free(grey);
		free(colours);
		return colours == NULL ? FACE_INVALID_PIXEL_FORMAT : err;
	}
	/* Alpha masking: the image's colours with the mask's grey value as alpha. */
	for (y = 0; y < out->height; y++)
		for (x = 0; x < out->width; x++) {
			p = out->data + y * out->stride + x * 4;
			memcpy(p, colours + 3 * (y * out->width + x), 3);
			p[3] = grey[y * out->width + x];
		}
	free(grey);
	free(colours);
	return ERR_SUCCESS;
}

/* ---- Value objects ---- */

void put_face_attributes(JNIEnv *env, jobject obj, const FaceAttrs *v)
{
	set_field_int(env, obj, "glasses", v->glasses);
	set_field_int(env, obj, "hat", v->hat);
	set_field_int(env, obj, "makeUp", v->makeUp);
	set_field_int(env, obj, "male", v->male);
	set_field_int(env, obj, "mouthOpen", v->mouthOpen);
	set_field_int(env, obj, "smile", v->smile);
}

void put_background_uniformity(JNIEnv *env, jobject obj, const BackgroundResult *v)
{
	set_field_int(env, obj, "colorUniformity", v->colorUniformity);
	set_field_int(env, obj, "structureUniformity", v->structureUniformity);
}

void put_eye_gaze(JNIEnv *env, jobject obj, const GazeResult *v)
{
	set_field_float(env, obj, "leftEyeXGaze", v->leftEyeXGaze);
	set_field_float(env, obj, "leftEyeYGaze", v->leftEyeYGaze);
	set_field_float(env, obj, "rightEyeXGaze", v->rightEyeXGaze);
	set_field_float(env, obj, "rightEyeYGaze", v->rightEyeYGaze);
}

void put_geometric_attributes(JNIEnv *env, jobject obj, const GeometryResult *v)
{
	set_field_int(env, obj, "headImageHeightRatio", v->headImageHeightRatio);
	set_field_int(env, obj, "headImageWidthRatio", v->headImageWidthRatio);
	set_field_int(env, obj, "horizontalPosition", v->horizontalPosition);
	set_field_int(env, obj, "resolution", v->resolution);
	set_field_int(env, obj, "verticalPosition", v->verticalPosition);
}

void put_glasses_attributes(JNIEnv *env, jobject obj, const GlassesResult *v)
{
	set_field_int(env, obj, "frameOnEye", v->frameOnEye);
	set_field_int(env, obj, "heavyFrame", v->heavyFrame);
	set_field_int(env, obj, "tintedGlasses", v->tintedGlasses);
}

void put_photographic_attributes(JNIEnv *env, jobject obj, const PhotoResult *v)
{
	set_field_int(env, obj, "equalBrightness", v->equalBrightness);
	set_field_int(env, obj, "faceDynamicRange", v->faceDynamicRange);
	set_field_int(env, obj, "flashReflection", v->flashReflection);
	set_field_int(env, obj, "naturalSkinColor", v->naturalSkinColor);
	set_field_int(env, obj, "overExposure", v->overExposure);
	set_field_int(env, obj, "pixelation", v->pixelation);
	set_field_int(env, obj, "sharpness", v->sharpness);
	set_field_int(env, obj, "underExposure", v->underExposure);
}

void put_face_pose(JNIEnv *env, jobject obj, const PoseResult *v)
{
	set_field_float(env, obj, "pitch", v->pitch);
	set_field_float(env, obj, "roll", v->roll);
	set_field_float(env, obj, "yaw", v->yaw);
}

void put_occlusion_scores(JNIEnv *env, jobject obj, const OcclusionResult *v)
{
	set_field_int(env, obj, "leftEyeOcclusionScore", v->leftEyeOcclusionScore);
	set_field_int(env, obj, "mouthOcclusionScore", v->mouthOcclusionScore);
	set_field_int(env, obj, "noseOcclusionScore", v->noseOcclusionScore);
	set_field_int(env, obj, "rightEyeOcclusionScore", v->rightEyeOcclusionScore);
}

/* ---- JNI: FaceAnalyser ---- */

#define ANALYSER(h) HANDLE(AnalyserSettings, h)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	int err = handle_new(env, pHandle, sizeof(AnalyserSettings));

	if (err == ERR_SUCCESS)
		analyser_defaults(handle_get(env, pHandle));
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_dispose(env, pHandle, NULL);
}

/* A getter and a setter of each int setting. */
#define SETTING(Name, member) JNI_SETTING(FaceAnalyser, AnalyserSettings, Name, jint, put_int, member)

SETTING(ExpressionSensibility, expressionSensibility)
SETTING(OverExposureSensibility, overExposureSensibility)
SETTING(ThreadCount, threadCount)
SETTING(UnderExposureSensibility, underExposureSensibility)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nApplyAlphaMask(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong mask, jlong segmentedFace)
{
	if (analyser == 0)
		return FACE_INVALID_HANDLE;
	return analyse_apply_alpha_mask(HANDLE(Img, image), HANDLE(Img, mask), HANDLE(Img, segmentedFace));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nApplyMask(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong mask, jint red, jint green, jint blue, jlong segmentedFace)
{
	if (analyser == 0)
		return FACE_INVALID_HANDLE;
	return analyse_apply_mask(HANDLE(Img, image), HANDLE(Img, mask), red, green, blue, HANDLE(Img, segmentedFace));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nCheckColorizedImage(JNIEnv *env, jclass c, jlong analyser, jlong image, jbooleanArray isColorized)
{
	int value, err;
	jboolean flag;

	if (analyser == 0 || isColorized == NULL)
		return analyser == 0 ? FACE_INVALID_HANDLE : FACE_INVALID_PARAMETER;
	if ((err = analyse_colorized(HANDLE(Img, image), &value)) == ERR_SUCCESS) {
		flag = value ? JNI_TRUE : JNI_FALSE;
		(*env)->SetBooleanArrayRegion(env, isColorized, 0, 1, &flag);
	}
	return err;
}

JNI_FACE_ANALYSIS(FaceAnalyser, ComputeAge, int, analyse_age, jintArray, put_int_result)
JNI_FACE_ANALYSIS(FaceAnalyser, ComputeAttributes, FaceAttrs, analyse_attributes, jobject, put_face_attributes)
JNI_FACE_ANALYSIS(FaceAnalyser, ComputeBackgroundUniformity, BackgroundResult, analyse_background, jobject, put_background_uniformity)
JNI_FACE_ANALYSIS(FaceAnalyser, DetectFaceMask, int, analyse_face_mask, jintArray, put_int_result)
JNI_FACE_ANALYSIS(FaceAnalyser, DetectOcclusions, OcclusionResult, analyse_occlusions, jobject, put_occlusion_scores)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nComputeExpression(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong face, jintArray expression)
{
	int value, err;

	if (analyser == 0)
		return FACE_INVALID_HANDLE;
	err = analyse_expression(HANDLE(Img, image), HANDLE(Face, face), ANALYSER(analyser)->expressionSensibility, &value);
	if (err == ERR_SUCCESS)
		put_int(env, expression, value);
	return err;
}

/* The handles of an analysis with landmarks: all must be set. */
#define CHECK_LANDMARK_CALL() \
	if (analyser == 0 || landmarks == 0) \
		return FACE_INVALID_HANDLE

/* The analyses with landmarks into a value object: the result of analyse goes out by put. */
#define LANDMARK_ANALYSIS(Name, Type, analyse, put) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_n##Name(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong face, jlong landmarks, jobject out) \
	{ \
		Type value; \
		int err; \
		\
		CHECK_LANDMARK_CALL(); \
		err = analyse(HANDLE(Img, image), HANDLE(Face, face), HANDLE(PointList, landmarks), &value); \
		if (err == ERR_SUCCESS) \
			put(env, out, &value); \
		return err; \
	}

LANDMARK_ANALYSIS(ComputeEyeGaze, GazeResult, analyse_eye_gaze, put_eye_gaze)
LANDMARK_ANALYSIS(ComputeGeometricAttributes, GeometryResult, analyse_geometry, put_geometric_attributes)
LANDMARK_ANALYSIS(ComputeGlassesAttributes, GlassesResult, analyse_glasses, put_glasses_attributes)

/* The two eye scores by the size-query protocol: [0] right eye, [1] left eye. */
static int put_eye_scores(JNIEnv *env, int err, const int scores[2], jintArray out, jintArray size)
{
	jint capacity = 0, values[2] = { scores[0], scores[1] };

	if (err != ERR_SUCCESS)
		return err;
	if (size == NULL)
		return FACE_INVALID_PARAMETER;
	(*env)->GetIntArrayRegion(env, size, 0, 1, &capacity);
	put_int(env, size, 2);
	if (out == NULL || capacity < 2 || (*env)->GetArrayLength(env, out) < 2)
		return ERR_INSUFFICIENT_BUFFER;
	(*env)->SetIntArrayRegion(env, out, 0, 2, values);
	return ERR_SUCCESS;
}

/* The analyses of both eyes: their two scores by the size-query protocol. */
#define EYE_SCORES(Name, analyse) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_n##Name(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong face, jlong landmarks, jintArray scores, jintArray scoresSize) \
	{ \
		int value[2] = { 0, 0 }; \
		\
		CHECK_LANDMARK_CALL(); \
		return put_eye_scores(env, analyse(HANDLE(Img, image), HANDLE(Face, face), HANDLE(PointList, landmarks), value), \
			value, scores, scoresSize); \
	}

EYE_SCORES(ComputeEyeOpenness, analyse_eye_openness)
EYE_SCORES(ComputeEyeRedness, analyse_eye_redness)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nComputeLandmarks(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong face, jlong landmarks)
{
	CHECK_LANDMARK_CALL();
	return analyse_landmarks(HANDLE(Img, image), HANDLE(Face, face), HANDLE(PointList, landmarks));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nComputeNoise(JNIEnv *env, jclass c, jlong analyser, jlong image, jintArray noise)
{
	int value, err;

	if (analyser == 0)
		return FACE_INVALID_HANDLE;
	if ((err = analyse_noise(HANDLE(Img, image), &value)) == ERR_SUCCESS)
		put_int(env, noise, value);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nComputePhotographicAttributes(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong face, jlong landmarks, jobject attributes)
{
	PhotoResult value;
	int err;

	CHECK_LANDMARK_CALL();
	err = analyse_photographic(HANDLE(Img, image), HANDLE(Face, face), HANDLE(PointList, landmarks),
		ANALYSER(analyser)->overExposureSensibility, ANALYSER(analyser)->underExposureSensibility, &value);
	if (err == ERR_SUCCESS)
		put_photographic_attributes(env, attributes, &value);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nComputePose(JNIEnv *env, jclass c, jlong analyser, jlong face, jobject pose)
{
	PoseResult value;
	int err;

	if (analyser == 0)
		return FACE_INVALID_HANDLE;
	if ((err = analyse_pose(HANDLE(Face, face), NULL, &value)) == ERR_SUCCESS)
		put_face_pose(env, pose, &value);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_nComputePoseWithLandmarks(JNIEnv *env, jclass c, jlong analyser, jlong face, jlong landmarks, jobject pose)
{
	PoseResult value;
	int err;

	CHECK_LANDMARK_CALL();
	if ((err = analyse_pose(HANDLE(Face, face), HANDLE(PointList, landmarks), &value)) == ERR_SUCCESS)
		put_face_pose(env, pose, &value);
	return err;
}

/* The analyses of an image into another image. */
#define IMAGE_ANALYSIS(Name, analyse) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_FaceAnalyser_n##Name(JNIEnv *env, jclass c, jlong analyser, jlong image, jlong out) \
	{ \
		if (analyser == 0) \
			return FACE_INVALID_HANDLE; \
		return analyse(HANDLE(Img, image), HANDLE(Img, out)); \
	}

IMAGE_ANALYSIS(RemoveCompressionArtifacts, analyse_remove_artifacts)
IMAGE_ANALYSIS(SegmentBackground, analyse_segment_background)
IMAGE_ANALYSIS(SegmentFace, analyse_segment_face)
