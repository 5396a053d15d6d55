/*
 * Part of the stand-in for the native face library (id3Face): Image (pixel formats, conversion,
 * geometry, codecs through FreeImage) and ImageBuffer, with the image helpers of common.h.
 */
#include "common.h"
#include "eu_id3_face_Image.h"
#include "eu_id3_face_ImageBuffer.h"
#include <FreeImage.h>
#include <openjpeg.h>
#include <math.h>
#include <strings.h>

/* An ImageBuffer: bytes that toBufferObject and toRawBuffer fill. */
typedef struct { int length; uint8_t *data; } Buffer;

/* ImageFormat values. */
enum { IF_BMP = 0, IF_JPEG = 2, IF_PNG = 13, IF_TIFF = 18, IF_JPEG_2000 = 30, IF_WEBP = 31, IF_RAW = 34 };

/* ---- Pixel formats ---- */

static int is_planar(int format)
{
	return format == PF_NV12 || format == PF_I420 || format == PF_YV12;
}

static int is_yuv(int format)
{
	return is_planar(format) || format == PF_YUY2;
}

int pixel_depth(int format)
{
	switch (format) {
	case PF_GRAY8: return 1;
	case PF_GRAY16: return 2;
	case PF_GRAYF: return 4;
	case PF_BGR: case PF_RGB: return 3;
	case PF_BGRA: case PF_RGBA: return 4;
	default: return 0;
	}
}

static int known_format(int format)
{
	return pixel_depth(format) > 0 || is_yuv(format);
}

/* Bits per pixel: the packed depth, 12 for the 4:2:0 planar formats, 16 for YUY2. */
static int pixel_bits(int format)
{
	if (is_planar(format))
		return 12;
	return format == PF_YUY2 ? 16 : 8 * pixel_depth(format);
}

/* The bytes of one row (of the Y plane for the planar formats) without padding. */
static int row_bytes(int format, int width)
{
	if (format == PF_YUY2)
		return (width + 1) / 2 * 4;
	return is_planar(format) ? width : width * pixel_depth(format);
}

/* The bytes of a chroma row of a planar image: NV12 interleaves U and V. */
static int chroma_row(int format, int stride)
{
	return format == PF_NV12 ? (stride + 1) / 2 * 2 : (stride + 1) / 2;
}

/* The bytes of all the pixels of an image with that stride. */
static size_t image_bytes(int format, int stride, int height)
{
	size_t size = (size_t)stride * height;

	if (is_planar(format))
		size += (size_t)chroma_row(format, stride) * ((height + 1) / 2) * (format == PF_NV12 ? 1 : 2);
	return size;
}

int img_alloc(Img *img, int width, int height, int format)
{
	int stride;

	if (!known_format(format))
		return IMAGE_INVALID_PIXEL_FORMAT;
	if (width <= 0 || height <= 0)
		return IMAGE_INVALID_PARAMETER;
	stride = row_bytes(format, width);
	img->data = calloc(image_bytes(format, stride, height), 1);
	if (img->data == NULL)
		return IMAGE_INVALID_PARAMETER;
	img->width = width;
	img->height = height;
	img->stride = stride;
	img->format = format;
	return ERR_SUCCESS;
}

void img_free(Img *img)
{
	free(img->data);
	memset(img, 0, sizeof(*img));
}

/* Replaces dst by src's content, taking over its pixels. */
static void img_move(Img *dst, Img *src)
{
	if (dst != src) {
		img_free(dst);
		*dst = *src;
		memset(src, 0, sizeof(*src));
	}
}

int img_copy(Img *dst, const Img *src)
{
	Img out = *src;
	size_t size = image_bytes(src->format, src->stride, src->height);

	if (dst == src)
		return ERR_SUCCESS;
	if (src->data == NULL) {
		img_free(dst);
		return ERR_SUCCESS;
	}
	out.data = malloc(size);
	if (out.data == NULL)
		return IMAGE_INVALID_PARAMETER;
	memcpy(out.data, src->data, size);
	img_move(dst, &out);
	return ERR_SUCCESS;
}

/* ---- Colour conversion, through R, G, B, A bytes ---- */

static uint8_t clamp8(double v)
{
	return v <= 0 ? 0 : v >= 255 ? 255 : (uint8_t)(v + 0.5);
}

/* Luma of the ITU-R BT.601 weights. */
static uint8_t luma(const uint8_t *rgb)
{
	return clamp8(0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2]);
}

/* Chroma of the full-range (JFIF) YCbCr transform. */
static double chroma_u(const uint8_t *rgb)
{
	return 128 - 0.168736 * rgb[0] - 0.331264 * rgb[1] + 0.5 * rgb[2];
}

static double chroma_v(const uint8_t *rgb)
{
	return 128 + 0.5 * rgb[0] - 0.418688 * rgb[1] - 0.081312 * rgb[2];
}

/* The U and V planes (or the interleaved UV plane of NV12) of a planar image. */
static void chroma_planes(const Img *img, uint8_t **u, uint8_t **v)
{
	uint8_t *c = img->data + (size_t)img->stride * img->height;
	size_t plane = (size_t)chroma_row(img->format, img->stride) * ((img->height + 1) / 2);

	*u = img->format == PF_NV12 ? c : img->format == PF_I420 ? c : c + plane;
	*v = img->format == PF_NV12 ? c + 1 : img->format == PF_I420 ? c + plane : c;
}

/* The pixel (x, y) as R, G, B, A bytes; grey values are 8-bit levels (16-bit: /257, float: 0-255). */
static void read_rgba(const Img *img, int x, int y, uint8_t *p)
{
	const uint8_t *row = img->data + (size_t)y * img->stride;
	double Y, U, V;
	uint8_t *u, *v;
	int c;

	p[3] = 255;
	switch (img->format) {
	case PF_GRAY8: p[0] = p[1] = p[2] = row[x]; return;
	case PF_GRAY16: p[0] = p[1] = p[2] = clamp8(((const uint16_t *)row)[x] / 257.0); return;
	case PF_GRAYF: p[0] = p[1] = p[2] = clamp8(((const float *)row)[x]); return;
	case PF_BGR: p[0] = row[3 * x + 2]; p[1] = row[3 * x + 1]; p[2] = row[3 * x]; return;
	case PF_RGB: memcpy(p, row + 3 * x, 3); return;
	case PF_BGRA: p[0] = row[4 * x + 2]; p[1] = row[4 * x + 1]; p[2] = row[4 * x]; p[3] = row[4 * x + 3]; return;
	case PF_RGBA: memcpy(p, row + 4 * x, 4); return;
	case PF_YUY2:
		Y = row[x / 2 * 4 + (x & 1) * 2];
		U = row[x / 2 * 4 + 1];
		V = row[x / 2 * 4 + 3];
		break;
	default:
		chroma_planes(img, &u, &v);
		c = (y / 2) * chroma_row(img->format, img->stride) + (x / 2) * (img->format == PF_NV12 ? 2 : 1);
		Y = row[x];
		U = u[c];
		V = v[c];
		break;
	}
	/* The inverse full-range (JFIF) YCbCr transform. */
	p[0] = clamp8(Y + 1.402 * (V - 128));
	p[1] = clamp8(Y - 0.344136 * (U - 128) - 0.714136 * (V - 128));
	p[2] = clamp8(Y + 1.772 * (U - 128));
}

/* Writes pixel (x, y) of a packed image from R, G, B, A bytes. */
static void write_packed(Img *img, int x, int y, const uint8_t *p)
{
	uint8_t *row = img->data + (size_t)y * img->stride;

	switch (img->format) {
	case PF_GRAY8: row[x] = luma(p); break;
	case PF_GRAY16: ((uint16_t *)row)[x] = (uint16_t)(luma(p) * 257); break;
	case PF_GRAYF: ((float *)row)[x] = luma(p); break;
	case PF_BGR: row[3 * x] = p[2]; row[3 * x + 1] = p[1]; row[3 * x + 2] = p[0]; break;
	case PF_RGB: memcpy(row + 3 * x, p, 3); break;
	case PF_BGRA: row[4 * x] = p[2]; row[4 * x + 1] = p[1]; row[4 * x + 2] = p[0]; row[4 * x + 3] = p[3]; break;
	case PF_RGBA: memcpy(row + 4 * x, p, 4); break;
	}
}

/* Fills a YUV image from the RGBA pixels of src: Y per pixel, U and V averaged over each chroma
 * block (2x2 for the planar formats, 2x1 for YUY2). */
static void write_yuv(Img *dst, const Img *src)
{
	int bw = 2, bh = dst->format == PF_YUY2 ? 1 : 2;
	int x, y, i, j, n;
	double su, sv;
	uint8_t p[4], *u = NULL, *v = NULL, *row;
	size_t c;

	if (dst->format != PF_YUY2)
		chroma_planes(dst, &u, &v);
	for (y = 0; y < dst->height; y += bh)
		for (x = 0; x < dst->width; x += bw) {
			su = sv = 0;
			n = 0;
			for (j = y; j < y + bh && j < dst->height; j++)
				for (i = x; i < x + bw && i < dst->width; i++) {
					read_rgba(src, i, j, p);
					row = dst->data + (size_t)j * dst->stride;
					row[dst->format == PF_YUY2 ? i / 2 * 4 + (i & 1) * 2 : i] = luma(p);
					su += chroma_u(p);
					sv += chroma_v(p);
					n++;
				}
			if (dst->format == PF_YUY2) {
				row = dst->data + (size_t)y * dst->stride + x / 2 * 4;
				row[1] = clamp8(su / n);
				row[3] = clamp8(sv / n);
				if (x + 1 >= dst->width)
					row[2] = row[0];
			} else {
				c = (size_t)(y / 2) * chroma_row(dst->format, dst->stride) + (x / 2) * (dst->format == PF_NV12 ? 2 : 1);
				u[c] = clamp8(su / n);
				v[c] = clamp8(sv / n);
			}
		}
}

int img_convert(const Img *src, int format, Img *dst)
{
	Img out = { 0 };
	int x, y, err;
	uint8_t p[4];

	if (src->data == NULL)
		return IMAGE_INVALID_PARAMETER;
	if (format == src->format)
		return img_copy(dst, src);
	err = img_alloc(&out, src->width, src->height, format);
	if (err != ERR_SUCCESS)
		return err;
	if (is_yuv(format))
		write_yuv(&out, src);
	else if (src->format == PF_GRAY16 && format == PF_GRAYF)
		/* Grey levels keep their precision between the 16-bit and float scales. */
		for (y = 0; y < src->height; y++)
			for (x = 0; x < src->width; x++)
				((float *)(out.data + (size_t)y * out.stride))[x] =
					((const uint16_t *)(src->data + (size_t)y * src->stride))[x] / 257.0f;
	else
		for (y = 0; y < src->height; y++)
			for (x = 0; x < src->width; x++) {
				read_rgba(src, x, y, p);
				write_packed(&out, x, y, p);
			}
	img_move(dst, &out);
	return ERR_SUCCESS;
}

/* Reads raw pixels of the format, rows stride bytes apart (0: packed), into img. */
static int img_from_pixels(Img *img, const uint8_t *pixels, int length, int width, int height, int stride, int format)
{
	Img out = { 0 };
	int y, row, err;
	size_t plane;

	if (!known_format(format))
		return IMAGE_INVALID_PIXEL_FORMAT;
	if (pixels == NULL || width <= 0 || height <= 0)
		return IMAGE_INVALID_PARAMETER;
	row = row_bytes(format, width);
	if (stride == 0)
		stride = row;
	if (stride < row)
		return IMAGE_INVALID_PARAMETER;
	if ((size_t)length < image_bytes(format, stride, height))
		return IMAGE_SIZE_MISMATCH;
	err = img_alloc(&out, width, height, format);
	if (err != ERR_SUCCESS)
		return err;
	for (y = 0; y < height; y++)
		memcpy(out.data + (size_t)y * row, pixels + (size_t)y * stride, row);
	if (is_planar(format)) {
		/* The chroma rows follow the Y plane, chroma_row(stride) bytes apart. */
		plane = image_bytes(format, row, height) - (size_t)row * height;
		for (y = 0; (size_t)y * chroma_row(format, row) < plane; y++)
			memcpy(out.data + (size_t)row * height + (size_t)y * chroma_row(format, row),
			       pixels + (size_t)stride * height + (size_t)y * chroma_row(format, stride),
			       chroma_row(format, row));
	}
	img_move(img, &out);
	return ERR_SUCCESS;
}

/* Rewrites img with its rows packed (stride the bytes of a row). */
static int img_pack(Img *img)
{
	if (img->stride == row_bytes(img->format, img->width))
		return ERR_SUCCESS;
	return img_from_pixels(img, img->data, (int)image_bytes(img->format, img->stride, img->height),
			       img->width, img->height, img->stride, img->format);
}

/* A new malloc'd copy of the pixels of img converted to the format, rows packed. */
static uint8_t *converted_pixels(const Img *img, int format)
{
	Img out = { 0 };

	if (img_convert(img, format, &out) != ERR_SUCCESS || img_pack(&out) != ERR_SUCCESS) {
		img_free(&out);
		return NULL;
	}
	return out.data;
}

uint8_t *img_gray8(const Img *img)
{
	return converted_pixels(img, PF_GRAY8);
}

uint8_t *img_rgb24(const Img *img)
{
	return converted_pixels(img, PF_RGB);
}

/* ---- Geometry on packed images ---- */

/* The samples of a pixel: one for the 16-bit and float greys, else one per byte. */
static int channels(int format)
{
	return format == PF_GRAY16 || format == PF_GRAYF ? 1 : pixel_depth(format);
}

/* Sample c of pixel (x, y), in the format's own scale. */
static double sample(const Img *img, int x, int y, int c)
{
	const uint8_t *row = img->data + (size_t)y * img->stride;

	if (img->format == PF_GRAY16)
		return ((const uint16_t *)row)[x];
	if (img->format == PF_GRAYF)
		return ((const float *)row)[x];
	return row[x * pixel_depth(img->format) + c];
}

static void set_sample(Img *img, int x, int y, int c, double v)
{
	uint8_t *row = img->data + (size_t)y * img->stride;

	if (img->format == PF_GRAY16)
		((uint16_t *)row)[x] = v <= 0 ? 0 : v >= 65535 ? 65535 : (uint16_t)(v + 0.5);
	else if (img->format == PF_GRAYF)
		((float *)row)[x] = (float)v;
	else
		row[x * pixel_depth(img->format) + c] = clamp8(v);
}

/* Bilinear sample at (fx, fy), pixel centres at integers; the nearest edge beyond the border. */
static double bilinear(const Img *img, double fx, double fy, int c)
{
	int x0, y0, x1, y1;
	double ax, ay;

	fx = fx < 0 ? 0 : fx > img->width - 1 ? img->width - 1 : fx;
	fy = fy < 0 ? 0 : fy > img->height - 1 ? img->height - 1 : fy;
	x0 = (int)fx;
	y0 = (int)fy;
	x1 = x0 + 1 < img->width ? x0 + 1 : x0;
	y1 = y0 + 1 < img->height ? y0 + 1 : y0;
	ax = fx - x0;
	ay = fy - y0;
	return (1 - ay) * ((1 - ax) * sample(img, x0, y0, c) + ax * sample(img, x1, y0, c))
		+ ay * ((1 - ax) * sample(img, x0, y1, c) + ax * sample(img, x1, y1, c));
}

static uint8_t *pixel_at(const Img *img, int x, int y)
{
	return img->data + (size_t)y * img->stride + (size_t)x * pixel_depth(img->format);
}

/* The bytes of one pixel of a packed format in the colour (r, g, b), opaque. */
static void colour_pixel(int format, int r, int g, int b, uint8_t *out)
{
	Img one = { 1, 1, 4, PF_RGBA, NULL };
	Img conv = { 0 };
	uint8_t rgba[4] = { clamp8(r), clamp8(g), clamp8(b), 255 };

	one.data = rgba;
	memset(out, 0, 4);
	if (img_convert(&one, format, &conv) == ERR_SUCCESS)
		memcpy(out, conv.data, pixel_depth(format));
	img_free(&conv);
}

/* The arguments of the geometry operations. */
typedef struct {
	int width, height;        /* resize */
	int angle;                /* rotate, degrees counter-clockwise */
	int flipH, flipV;         /* flip */
	Rect roi;                 /* extract */
	int r, g, b;              /* fill colour of extract and rotate */
	int contrast, brightness; /* correctGamma */
	float gamma;
} OpArgs;

typedef int (*Op)(const Img *src, Img *out, const OpArgs *a);

static int op_resize(const Img *src, Img *out, const OpArgs *a)
{
	int x, y, c, err = img_alloc(out, a->width, a->height, src->format);
	double sx = (double)src->width / a->width, sy = (double)src->height / a->height;

	/* Bilinear interpolation, the output pixel centres mapped into the source. */
	for (y = 0; err == ERR_SUCCESS && y < a->height; y++)
		for (x = 0; x < a->width; x++)
			for (c = 0; c < channels(src->format); c++)
				set_sample(out, x, y, c, bilinear(src, (x + 0.5) * sx - 0.5, (y + 0.5) * sy - 0.5, c));
	return err;
}

static int op_flip(const Img *src, Img *out, const OpArgs *a)
{
	int x, y, err = img_alloc(out, src->width, src->height, src->format);

	/* Horizontal mirrors the columns, vertical the rows. */
	for (y = 0; err == ERR_SUCCESS && y < src->height; y++)
		for (x = 0; x < src->width; x++)
			memcpy(pixel_at(out, x, y), pixel_at(src, a->flipH ? src->width - 1 - x : x,
			       a->flipV ? src->height - 1 - y : y), pixel_depth(src->format));
	return err;
}

static int op_transpose(const Img *src, Img *out, const OpArgs *a)
{
	int x, y, err = img_alloc(out, src->height, src->width, src->format);

	/* Pixel (x, y) goes to (y, x). */
	for (y = 0; err == ERR_SUCCESS && y < out->height; y++)
		for (x = 0; x < out->width; x++)
			memcpy(pixel_at(out, x, y), pixel_at(src, y, x), pixel_depth(src->format));
	return err;
}

static int op_extract(const Img *src, Img *out, const OpArgs *a)
{
	int x, y, sx, sy, depth = pixel_depth(src->format);
	int err = img_alloc(out, a->roi.width, a->roi.height, src->format);
	uint8_t fill[4];

	/* The roi's pixels inside the source are copied, the others take the fill colour. */
	colour_pixel(src->format, a->r, a->g, a->b, fill);
	for (y = 0; err == ERR_SUCCESS && y < out->height; y++)
		for (x = 0; x < out->width; x++) {
			sx = a->roi.left + x;
			sy = a->roi.top + y;
			if (sx >= 0 && sy >= 0 && sx < src->width && sy < src->height)
				memcpy(pixel_at(out, x, y), pixel_at(src, sx, sy), depth);
			else
				memcpy(pixel_at(out, x, y), fill, depth);
		}
	return err;
}

static int op_rotate(const Img *src, Img *out, const OpArgs *a)
{
	double t = a->angle * M_PI / 180, cs = cos(t), sn = sin(t), dx, dy, fx, fy;
	int x, y, c, w, h, err, depth = pixel_depth(src->format);
	uint8_t fill[4];

	/* Right angles turn exactly. */
	if (a->angle % 90 == 0) {
		cs = a->angle % 360 == 0 ? 1 : abs(a->angle % 360) == 180 ? -1 : 0;
		sn = cs != 0 ? 0 : (a->angle == 90 || a->angle == -270) ? 1 : -1;
	}
	/* The output holds the whole turned image; corners outside the source take the fill. */
	w = (int)ceil(fabs(src->width * cs) + fabs(src->height * sn) - 1e-6);
	h = (int)ceil(fabs(src->width * sn) + fabs(src->height * cs) - 1e-6);
	err = img_alloc(out, w, h, src->format);
	colour_pixel(src->format, a->r, a->g, a->b, fill);
	for (y = 0; err == ERR_SUCCESS && y < h; y++)
		for (x = 0; x < w; x++) {
			/* Counter-clockwise on screen (y down): the source point of each output centre. */
			dx = x + 0.5 - w / 2.0;
			dy = y + 0.5 - h / 2.0;
			fx = dx * cs - dy * sn + src->width / 2.0 - 0.5;
			fy = dx * sn + dy * cs + src->height / 2.0 - 0.5;
			if (fx < -0.5 || fy < -0.5 || fx > src->width - 0.5 || fy > src->height - 0.5) {
				memcpy(pixel_at(out, x, y), fill, depth);
				continue;
			}
			for (c = 0; c < channels(src->format); c++)
				set_sample(out, x, y, c, bilinear(src, fx, fy, c));
		}
	return err;
}

static int op_gamma(const Img *src, Img *out, const OpArgs *a)
{
	double top = src->format == PF_GRAY16 ? 65535 : 255, v;
	int x, y, c, n = channels(src->format);
	int colour = src->format == PF_BGRA || src->format == PF_RGBA ? 3 : n;
	int err = img_copy(out, src);

	/* Contrast scales around mid-grey by (100 + contrast) / 100, brightness adds levels (of 255),
	 * then gamma: v = top * (v / top)^(1 / gamma). Alpha is kept. */
	for (y = 0; err == ERR_SUCCESS && y < src->height; y++)
		for (x = 0; x < src->width; x++)
			for (c = 0; c < colour; c++) {
				v = sample(src, x, y, c) / top * 255;
				v = (v - 128) * (100 + a->contrast) / 100.0 + 128 + a->brightness;
				v = v <= 0 ? 0 : v >= 255 ? 255 : v;
				set_sample(out, x, y, c, top * pow(v / 255, 1 / a->gamma));
			}
	return err;
}

/* Runs an operation into dst (which may be src); YUV images go through RGB and back. */
static int run_op(const Img *src, Img *dst, Op op, const OpArgs *a)
{
	Img tmp = { 0 }, out = { 0 };
	int err;

	if (src->data == NULL)
		return IMAGE_INVALID_PARAMETER;
	if (is_yuv(src->format)) {
		err = img_convert(src, PF_RGB, &tmp);
		if (err == ERR_SUCCESS)
			err = op(&tmp, &out, a);
		if (err == ERR_SUCCESS)
			err = img_convert(&out, src->format, &out);
		img_free(&tmp);
	} else
		err = op(src, &out, a);
	if (err == ERR_SUCCESS)
		img_move(dst, &out);
	img_free(&out);
	return err;
}

/* ---- Codecs ---- */

/* Each ImageFormat, its FreeImage format and its file extensions. */
static const struct { int format; FREE_IMAGE_FORMAT fif; const char *ext[3]; } codecs[] = {
	{ IF_BMP, FIF_BMP, { "bmp" } },
	{ IF_JPEG, FIF_JPEG, { "jpg", "jpeg", "jpe" } },
	{ IF_PNG, FIF_PNG, { "png" } },
	{ IF_TIFF, FIF_TIFF, { "tif", "tiff" } },
	{ IF_JPEG_2000, FIF_JP2, { "jp2" } },
	{ IF_WEBP, FIF_WEBP, { "webp" } },
	{ IF_RAW, FIF_UNKNOWN, { "raw" } },
};

#define CODEC_COUNT ((int)(sizeof(codecs) / sizeof(codecs[0])))
/* A RAW buffer: width and height as 32-bit little-endian integers, then the packed pixels. */
#define RAW_HEADER 8

static int codec_index(int imageFormat)
{
	int i;

	for (i = 0; i < CODEC_COUNT; i++)
		if (codecs[i].format == imageFormat)
			return i;
	return -1;
}

/* The ImageFormat of a file name's extension, or -1. */
static int format_of_path(const char *path)
{
	const char *dot = strrchr(path, '.');
	int i, j;

	for (i = 0; dot != NULL && i < CODEC_COUNT; i++)
		for (j = 0; j < 3 && codecs[i].ext[j] != NULL; j++)
			if (strcasecmp(dot + 1, codecs[i].ext[j]) == 0)
				return codecs[i].format;
	return -1;
}

static int read_le32(const uint8_t *p)
{
	return p[0] | p[1] << 8 | p[2] << 16 | (int)((uint32_t)p[3] << 24);
}

static void write_le32(uint8_t *p, int v)
{
	p[0] = v & 255;
	p[1] = (v >> 8) & 255;
	p[2] = (v >> 16) & 255;
	p[3] = (v >> 24) & 255;
}

/* An Img of the decoded bitmap: 8-bit grey, 16-bit grey, BGRA when it has alpha, else BGR. */
static int from_dib(FIBITMAP *dib, Img *img)
{
	FREE_IMAGE_TYPE type = FreeImage_GetImageType(dib);
	FIBITMAP *std = NULL;
	int format, y, err, w = FreeImage_GetWidth(dib), h = FreeImage_GetHeight(dib);

	if (type == FIT_UINT16)
		format = PF_GRAY16;
	else if (type == FIT_BITMAP && FreeImage_GetBPP(dib) == 8 && FreeImage_GetColorType(dib) == FIC_MINISBLACK)
		format = PF_GRAY8;
	else if (type == FIT_RGBA16 || (type == FIT_BITMAP && (FreeImage_GetColorType(dib) == FIC_RGBALPHA || FreeImage_IsTransparent(dib)))) {
		format = PF_BGRA;
		dib = std = FreeImage_ConvertTo32Bits(dib);
	} else {
		format = PF_BGR;
		if (type != FIT_BITMAP && type != FIT_RGB16)
			dib = std = FreeImage_ConvertToStandardType(dib, TRUE);
		dib = FreeImage_ConvertTo24Bits(dib);
		if (std != NULL)
			FreeImage_Unload(std);
		std = dib;
	}
	if (dib == NULL)
		return IMAGE_BACKEND_ERROR;
	err = img_alloc(img, w, h, format);
	/* FreeImage keeps rows bottom-up. */
	for (y = 0; err == ERR_SUCCESS && y < h; y++)
		memcpy(img->data + (size_t)y * img->stride, FreeImage_GetScanLine(dib, h - 1 - y), img->stride);
	if (std != NULL)
		FreeImage_Unload(std);
	return err;
}

/* Decodes an image file's bytes (or a RAW buffer of the pixel format) into img, converted to
 * pixelFormat unless it is UNDEFINED. */
static int decode(Img *img, const uint8_t *bytes, int length, int pixelFormat)
{
	Img out = { 0 };
	FIMEMORY *mem;
	FIBITMAP *dib;
	FREE_IMAGE_FORMAT fif;
	int err, w, h;

	if (bytes == NULL || length <= 0)
		return IMAGE_INVALID_PARAMETER;
	if (pixelFormat != PF_UNDEFINED && !known_format(pixelFormat))
		return IMAGE_INVALID_PIXEL_FORMAT;
	mem = FreeImage_OpenMemory((BYTE *)bytes, length);
	fif = FreeImage_GetFileTypeFromMemory(mem, length);
	if (fif == FIF_UNKNOWN) {
		FreeImage_CloseMemory(mem);
		/* Not a known file format: a RAW buffer, whose pixel format the caller gives. */
		if (pixelFormat == PF_UNDEFINED)
			return IMAGE_INVALID_PIXEL_FORMAT;
		w = length >= RAW_HEADER ? read_le32(bytes) : 0;
		h = length >= RAW_HEADER ? read_le32(bytes + 4) : 0;
		if (w <= 0 || h <= 0 || (size_t)w * h > (size_t)length
		    || (size_t)length != RAW_HEADER + image_bytes(pixelFormat, row_bytes(pixelFormat, w), h))
			return IMAGE_INVALID_PARAMETER;
		return img_from_pixels(img, bytes + RAW_HEADER, length - RAW_HEADER, w, h, 0, pixelFormat);
	}
	dib = FreeImage_LoadFromMemory(fif, mem, 0);
	FreeImage_CloseMemory(mem);
	if (dib == NULL)
		return IMAGE_BACKEND_ERROR;
	err = from_dib(dib, &out);
	FreeImage_Unload(dib);
	if (err == ERR_SUCCESS && pixelFormat != PF_UNDEFINED)
		err = img_convert(&out, pixelFormat, &out);
	if (err == ERR_SUCCESS)
		img_move(img, &out);
	img_free(&out);
	return err;
}

/* The FreeImage save flags of a compression level in [0, 1] (0: least compression). */
static int save_flags(FREE_IMAGE_FORMAT fif, float level)
{
	int quality = (int)lround(100 * (1 - level));

	switch (fif) {
	/* JPEG quality 100 down to 1. */
	case FIF_JPEG: return quality < 1 ? 1 : quality;
	/* zlib level 0 to 9. */
	case FIF_PNG: return level == 0 ? PNG_Z_NO_COMPRESSION : (int)lround(1 + 8 * level);
	/* Uncompressed, else deflate. */
	case FIF_TIFF: return level == 0 ? TIFF_NONE : TIFF_ADOBE_DEFLATE;
	/* Rate 1:1 (lossless) up to 64:1. */
	case FIF_JP2: return 1 + (int)lround(63 * level);
	/* Lossless, else quality 100 down to 1. */
	case FIF_WEBP: return level == 0 ? WEBP_LOSSLESS : quality < 1 ? 1 : quality;
	default: return 0;
	}
}

/* The bytes OpenJPEG writes: the output stream's position and the end written so far. */
typedef struct { uint8_t *data; size_t size, pos; } J2kOut;

/* Moves the position to pos, growing the bytes (zero-filled) up to it. */
static OPJ_BOOL j2k_seek(OPJ_OFF_T pos, void *user)
{
	J2kOut *out = user;
	uint8_t *data;

	if (pos < 0)
		return OPJ_FALSE;
	if ((size_t)pos > out->size) {
		data = realloc(out->data, pos);
		if (data == NULL)
			return OPJ_FALSE;
		memset(data + out->size, 0, pos - out->size);
		out->data = data;
		out->size = pos;
	}
	out->pos = pos;
	return OPJ_TRUE;
}

static OPJ_SIZE_T j2k_write(void *buffer, OPJ_SIZE_T n, void *user)
{
	J2kOut *out = user;
	size_t pos = out->pos;

	if (!j2k_seek(pos + n, user))
		return (OPJ_SIZE_T)-1;
	memcpy(out->data + pos, buffer, n);
	return n;
}

static OPJ_OFF_T j2k_skip(OPJ_OFF_T n, void *user)
{
	return j2k_seek(((J2kOut *)user)->pos + n, user) ? n : -1;
}

/* Encodes an 8-bit grey, 16-bit grey, BGR or BGRA img as a JPEG 2000 (JP2) file through OpenJPEG,
 * at the rate of save_flags, with as many resolutions as the smaller side allows (at most
 * OpenJPEG's default of 6: each one halves the side). */
static int encode_jp2(const Img *img, float level, uint8_t **bytes, int *length)
{
	static const int order[4] = { 2, 1, 0, 3 };  /* R, G, B and A of a BGR(A) pixel */
	opj_image_cmptparm_t parms[4] = { { 0 } };
	opj_cparameters_t parameters;
	int depth = pixel_depth(img->format), wide = img->format == PF_GRAY16, count = wide ? 1 : depth;
	int c, x, y, side = img->width < img->height ? img->width : img->height, ok = 0;
	J2kOut out = { 0 };
	opj_image_t *image;
	opj_codec_t *codec;
	opj_stream_t *stream;
	const uint8_t *p;

	for (c = 0; c < count; c++) {
		parms[c].dx = parms[c].dy = 1;
		parms[c].w = img->width;
		parms[c].h = img->height;
		parms[c].prec = wide ? 16 : 8;
	}
	image = opj_image_create(count, parms, count == 1 ? OPJ_CLRSPC_GRAY : OPJ_CLRSPC_SRGB);
	if (image == NULL)
		return IMAGE_BACKEND_ERROR;
	image->x1 = img->width;
	image->y1 = img->height;
	image->comps[count - 1].alpha = count == 4;
	for (y = 0; y < img->height; y++)
		for (x = 0; x < img->width; x++) {
			p = img->data + (size_t)y * img->stride + (size_t)x * depth;
			for (c = 0; c < count; c++)
				image->comps[c].data[(size_t)y * img->width + x] = wide ? *(const uint16_t *)p : p[count == 1 ? 0 : order[c]];
		}
	opj_set_default_encoder_parameters(&parameters);
	parameters.tcp_numlayers = 1;
	parameters.tcp_rates[0] = (float)save_flags(FIF_JP2, level);
	parameters.cp_disto_alloc = 1;
	for (parameters.numresolution = 1; parameters.numresolution < 6 && side >> parameters.numresolution > 0; parameters.numresolution++)
		;
	codec = opj_create_compress(OPJ_CODEC_JP2);
	stream = opj_stream_create(OPJ_J2K_STREAM_CHUNK_SIZE, OPJ_FALSE);
	if (codec != NULL && stream != NULL) {
		opj_stream_set_user_data(stream, &out, NULL);
		opj_stream_set_write_function(stream, j2k_write);
		opj_stream_set_skip_function(stream, j2k_skip);
		opj_stream_set_seek_function(stream, j2k_seek);
		ok = opj_setup_encoder(codec, &parameters, image) && opj_start_compress(codec, image, stream)
			&& opj_encode(codec, stream) && opj_end_compress(codec, stream);
	}
	if (stream != NULL)
		opj_stream_destroy(stream);
	if (codec != NULL)
		opj_destroy_codec(codec);
	opj_image_destroy(image);
	if (!ok) {
		free(out.data);
		return IMAGE_BACKEND_ERROR;
	}
	*bytes = out.data;
	*length = (int)out.size;
	return ERR_SUCCESS;
}

/* Encodes img in the ImageFormat into a new malloc'd buffer. */
static int encode(const Img *img, int imageFormat, float level, uint8_t **bytes, int *length)
{
	int i = codec_index(imageFormat), format, bpp, y, err;
	FREE_IMAGE_FORMAT fif;
	FIBITMAP *dib;
	FIMEMORY *mem;
	BYTE *data;
	DWORD size;
	Img conv = { 0 };

	if (img->data == NULL || i < 0 || !(level >= 0 && level <= 1))
		return IMAGE_INVALID_PARAMETER;
	fif = codecs[i].fif;
	if (imageFormat == IF_RAW) {
		/* RAW: the header, then the image's own pixels, rows packed. */
		err = img_copy(&conv, img);
		if (err == ERR_SUCCESS)
			err = img_pack(&conv);
		size = (DWORD)image_bytes(img->format, conv.stride, img->height);
		*bytes = err == ERR_SUCCESS ? malloc(RAW_HEADER + size) : NULL;
		if (*bytes != NULL) {
			write_le32(*bytes, img->width);
			write_le32(*bytes + 4, img->height);
			memcpy(*bytes + RAW_HEADER, conv.data, size);
			*length = RAW_HEADER + (int)size;
		}
		img_free(&conv);
		return err == ERR_SUCCESS && *bytes == NULL ? IMAGE_INVALID_PARAMETER : err;
	}
	/* The stored layout: 16-bit grey where the codec has it, 8-bit grey for grey images, BGRA for
	 * images with alpha (not JPEG, whose 32 bits are CMYK), else BGR. */
	if (img->format == PF_GRAY16 && FreeImage_FIFSupportsExportType(fif, FIT_UINT16))
		format = PF_GRAY16;
	else if ((img->format == PF_GRAY8 || img->format == PF_GRAY16 || img->format == PF_GRAYF) && FreeImage_FIFSupportsExportBPP(fif, 8))
		format = PF_GRAY8;
	else if ((img->format == PF_BGRA || img->format == PF_RGBA) && fif != FIF_JPEG && FreeImage_FIFSupportsExportBPP(fif, 32))
		format = PF_BGRA;
	else
		format = PF_BGR;
	err = img_convert(img, format, &conv);
	if (err != ERR_SUCCESS)
		return err;
	if (fif == FIF_JP2) {
		/* JPEG 2000 is saved through OpenJPEG: FreeImage always asks for 6 resolutions, which
		 * needs both sides to be at least 32. */
		err = encode_jp2(&conv, level, bytes, length);
		img_free(&conv);
		return err;
	}
	bpp = 8 * pixel_depth(format);
	dib = format == PF_GRAY16 ? FreeImage_AllocateT(FIT_UINT16, img->width, img->height, 16, 0, 0, 0)
		: FreeImage_Allocate(img->width, img->height, bpp, FI_RGBA_RED_MASK, FI_RGBA_GREEN_MASK, FI_RGBA_BLUE_MASK);
	if (dib == NULL) {
		img_free(&conv);
		return IMAGE_BACKEND_ERROR;
	}
	for (y = 0; y < img->height; y++)
		memcpy(FreeImage_GetScanLine(dib, img->height - 1 - y), conv.data + (size_t)y * conv.stride, conv.stride);
	img_free(&conv);
	mem = FreeImage_OpenMemory(NULL, 0);
	err = IMAGE_BACKEND_ERROR;
	if (FreeImage_SaveToMemory(fif, dib, mem, save_flags(fif, level)) && FreeImage_AcquireMemory(mem, &data, &size)) {
		*bytes = malloc(size > 0 ? size : 1);
		if (*bytes != NULL) {
			memcpy(*bytes, data, size);
			*length = (int)size;
			err = ERR_SUCCESS;
		}
	}
	FreeImage_CloseMemory(mem);
	FreeImage_Unload(dib);
	return err;
}

/* ---- Image natives ---- */

#define IMG(h) HANDLE(Img, h)
/* Reads the image of a handle; a null handle returns IMAGE_INVALID_HANDLE. */
#define GET_IMG(var, h) Img *var = IMG(h); if (var == NULL) return IMAGE_INVALID_HANDLE

/* nInitialize, nDispose and nCopyTo of Image. */
JNI_OBJECT(Image, Img, IMAGE, img_free, img_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nGetData(JNIEnv *env, jclass c, jlong handle, jbyteArray data, jintArray dataSizeArray)
{
	GET_IMG(img, handle);
	return put_bytes(env, data, dataSizeArray, img->data, (int)image_bytes(img->format, img->stride, img->height));
}

/* The getters of an image's sizes and format. */
#define IMAGE_GETTER(Name, value) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nGet##Name(JNIEnv *env, jclass c, jlong handle, jintArray valueArray) \
	{ \
		GET_IMG(img, handle); \
		put_int(env, valueArray, value); \
		return ERR_SUCCESS; \
	}

IMAGE_GETTER(Height, img->height)
IMAGE_GETTER(PixelDepth, pixel_bits(img->format))
IMAGE_GETTER(PixelFormat, img->format)
IMAGE_GETTER(Stride, img->stride)
IMAGE_GETTER(Width, img->width)

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nFromRawBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray pixels, jint width, jint height, jint stride, jint srcPixelFormat, jint dstPixelFormat)
{
	int length, err;
	uint8_t *bytes;
	GET_IMG(img, handle);

	if (dstPixelFormat != PF_UNDEFINED && !known_format(dstPixelFormat))
		return IMAGE_INVALID_PIXEL_FORMAT;
	bytes = get_bytes(env, pixels, &length);
	err = img_from_pixels(img, bytes, length, width, height, stride, srcPixelFormat);
	free(bytes);
	/* An UNDEFINED target keeps the source format. */
	if (err == ERR_SUCCESS && dstPixelFormat != PF_UNDEFINED)
		err = img_convert(img, dstPixelFormat, img);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nFromYuvPlanes(JNIEnv *env, jclass c, jlong handle, jbyteArray yPlane, jbyteArray uPlane, jbyteArray vPlane, jint yWidth, jint yHeight, jint uvPixelStride, jint uvRowStride, jint dstPixelFormat)
{
	Img out = { 0 };
	int yLen, uLen, vLen, x, y, cw = (yWidth + 1) / 2, ch = (yHeight + 1) / 2, err;
	uint8_t *ys, *us, *vs, *u, *v;
	GET_IMG(img, handle);

	if (dstPixelFormat != PF_UNDEFINED && !known_format(dstPixelFormat))
		return IMAGE_INVALID_PIXEL_FORMAT;
	if (yWidth <= 0 || yHeight <= 0 || uvPixelStride <= 0 || uvRowStride < (cw - 1) * uvPixelStride + 1)
		return IMAGE_INVALID_PARAMETER;
	ys = get_bytes(env, yPlane, &yLen);
	us = get_bytes(env, uPlane, &uLen);
	vs = get_bytes(env, vPlane, &vLen);
	/* The Y plane is packed; the last chroma sample lies at (ch - 1) rows and (cw - 1) pixels. */
	x = (ch - 1) * uvRowStride + (cw - 1) * uvPixelStride + 1;
	err = ys == NULL || us == NULL || vs == NULL ? IMAGE_INVALID_PARAMETER
		: yLen < yWidth * yHeight || uLen < x || vLen < x ? IMAGE_SIZE_MISMATCH
		: img_alloc(&out, yWidth, yHeight, PF_I420);
	if (err == ERR_SUCCESS) {
		memcpy(out.data, ys, (size_t)yWidth * yHeight);
		chroma_planes(&out, &u, &v);
		for (y = 0; y < ch; y++)
			for (x = 0; x < cw; x++) {
				u[y * cw + x] = us[y * uvRowStride + x * uvPixelStride];
				v[y * cw + x] = vs[y * uvRowStride + x * uvPixelStride];
			}
		/* An UNDEFINED target keeps I420. */
		err = img_convert(&out, dstPixelFormat == PF_UNDEFINED ? PF_I420 : dstPixelFormat, img);
	}
	img_free(&out);
	free(ys);
	free(us);
	free(vs);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nReallocate(JNIEnv *env, jclass c, jlong handle, jint width, jint height, jint pixelFormat)
{
	Img out = { 0 };
	int err;
	GET_IMG(img, handle);

	/* New zeroed pixels of that size and format. */
	err = img_alloc(&out, width, height, pixelFormat);
	if (err == ERR_SUCCESS)
		img_move(img, &out);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nFromBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray data, jint pixelFormat)
{
	int length, err;
	uint8_t *bytes;
	GET_IMG(img, handle);

	bytes = get_bytes(env, data, &length);
	err = decode(img, bytes, length, pixelFormat);
	free(bytes);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nFromFile(JNIEnv *env, jclass c, jlong handle, jstring filepath, jint pixelFormat)
{
	char *path;
	FILE *file;
	uint8_t *bytes = NULL;
	long length = -1;
	int err;
	GET_IMG(img, handle);

	path = get_string(env, filepath);
	if (path == NULL)
		return IMAGE_INVALID_PARAMETER;
	file = fopen(path, "rb");
	free(path);
	/* A file that can't be opened does not exist for the caller. */
	if (file == NULL)
		return ERR_OBJECT_DOES_NOT_EXIST;
	if (fseek(file, 0, SEEK_END) == 0 && (length = ftell(file)) > 0 && fseek(file, 0, SEEK_SET) == 0) {
		bytes = malloc(length);
		if (bytes != NULL && fread(bytes, 1, length, file) != (size_t)length)
			length = -1;
	}
	fclose(file);
	err = bytes != NULL && length > 0 ? decode(img, bytes, (int)length, pixelFormat) : IMAGE_INVALID_PARAMETER;
	free(bytes);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nToBuffer(JNIEnv *env, jclass c, jlong handle, jint imageFormat, jfloat compressionLevel, jbyteArray data, jintArray dataSizeArray)
{
	uint8_t *bytes = NULL;
	int length = 0, err;
	GET_IMG(img, handle);

	err = encode(img, imageFormat, compressionLevel, &bytes, &length);
	if (err == ERR_SUCCESS)
		err = put_bytes(env, data, dataSizeArray, bytes, length);
	free(bytes);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nToFile(JNIEnv *env, jclass c, jlong handle, jstring filepath, jfloat compressionLevel)
{
	char *path;
	uint8_t *bytes = NULL;
	int length = 0, err;
	GET_IMG(img, handle);

	path = get_string(env, filepath);
	if (path == NULL)
		return IMAGE_INVALID_PARAMETER;
	/* The file's format comes from its extension. */
	err = encode(img, format_of_path(path), compressionLevel, &bytes, &length);
	free(path);
	if (err == ERR_SUCCESS && file_write(env, filepath, bytes, length) != ERR_SUCCESS)
		err = IMAGE_INVALID_PARAMETER;
	free(bytes);
	return err;
}

/* Replaces a buffer's bytes by a malloc'd block it takes over. */
static void buffer_take(Buffer *buffer, uint8_t *bytes, int length)
{
	free(buffer->data);
	buffer->data = bytes;
	buffer->length = length;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nToBufferObject(JNIEnv *env, jclass c, jlong handle, jint imageFormat, jfloat compressionLevel, jlong bufferHandle)
{
	uint8_t *bytes = NULL;
	int length = 0, err;
	Buffer *buffer = HANDLE(Buffer, bufferHandle);
	GET_IMG(img, handle);

	if (buffer == NULL)
		return IMAGE_INVALID_HANDLE;
	err = encode(img, imageFormat, compressionLevel, &bytes, &length);
	if (err == ERR_SUCCESS)
		buffer_take(buffer, bytes, length);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nToRawBuffer(JNIEnv *env, jclass c, jlong handle, jint pixelFormat, jlong bufferHandle)
{
	Img out = { 0 };
	int err;
	Buffer *buffer = HANDLE(Buffer, bufferHandle);
	GET_IMG(img, handle);

	if (buffer == NULL)
		return IMAGE_INVALID_HANDLE;
	/* The pixels converted to the format, rows packed. */
	err = img_convert(img, pixelFormat, &out);
	if (err == ERR_SUCCESS)
		err = img_pack(&out);
	if (err == ERR_SUCCESS)
		buffer_take(buffer, out.data, (int)image_bytes(out.format, out.stride, out.height));
	else
		img_free(&out);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nCompare(JNIEnv *env, jclass c, jlong handle, jlong cmpHandle, jfloatArray resultArray)
{
	uint8_t *a, *b;
	double sum = 0;
	size_t i, n;
	GET_IMG(img, handle);
	GET_IMG(cmp, cmpHandle);

	if (img->data == NULL || cmp->data == NULL)
		return IMAGE_INVALID_PARAMETER;
	if (img->width != cmp->width || img->height != cmp->height)
		return IMAGE_SIZE_MISMATCH;
	if (img->format != cmp->format)
		return IMAGE_PIXEL_FORMAT_MISMATCH;
	a = img_rgb24(img);
	b = img_rgb24(cmp);
	n = (size_t)img->width * img->height * 3;
	for (i = 0; a != NULL && b != NULL && i < n; i++)
		sum += abs(a[i] - b[i]);
	/* Similarity 0-1: one minus the mean absolute difference of the RGB samples over 255. */
	put_float(env, resultArray, (float)(1 - sum / n / 255));
	free(a);
	free(b);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nCorrectGamma(JNIEnv *env, jclass c, jlong handle, jint contrast, jint brightness, jfloat gamma)
{
	OpArgs a = { 0 };
	GET_IMG(img, handle);

	if (!(gamma > 0))
		return IMAGE_INVALID_PARAMETER;
	a.contrast = contrast;
	a.brightness = brightness;
	a.gamma = gamma;
	return run_op(img, img, op_gamma, &a);
}

/* Extracts roi into dst, the pixels outside the image in the colour. */
static int extract(Img *img, Img *dst, Rect roi, int r, int g, int b)
{
	OpArgs a = { 0 };

	if (roi.width <= 0 || roi.height <= 0)
		return IMAGE_INVALID_PARAMETER;
	a.roi = roi;
	a.r = r;
	a.g = g;
	a.b = b;
	return run_op(img, dst, op_extract, &a);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nCrop(JNIEnv *env, jclass c, jlong handle, jint left, jint top, jint width, jint height, jlong dstHandle)
{
	Rect roi = { left, top, width, height };
	GET_IMG(img, handle);
	GET_IMG(dst, dstHandle);

	/* The crop must lie inside the image. */
	if (left < 0 || top < 0 || width <= 0 || height <= 0 || left + width > img->width || top + height > img->height)
		return IMAGE_INVALID_PARAMETER;
	return extract(img, dst, roi, 0, 0, 0);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nExtractRoi(JNIEnv *env, jclass c, jlong handle, jobject bounds, jlong dstHandle)
{
	/* Outside the image the roi is black. */
	return Java_eu_id3_face_Image_nExtractRoiWithColor(env, c, handle, bounds, 0, 0, 0, dstHandle);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nExtractRoiWithColor(JNIEnv *env, jclass c, jlong handle, jobject bounds, jint colorRed, jint colorGreen, jint colorBlue, jlong dstHandle)
{
	GET_IMG(img, handle);
	GET_IMG(dst, dstHandle);

	if (bounds == NULL)
		return IMAGE_INVALID_PARAMETER;
	return extract(img, dst, get_rect(env, bounds), colorRed, colorGreen, colorBlue);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nPad(JNIEnv *env, jclass c, jlong handle, jint top, jint left, jint bottom, jint right, jint colorRed, jint colorGreen, jint colorBlue)
{
	Rect roi;
	GET_IMG(img, handle);

	if (top < 0 || left < 0 || bottom < 0 || right < 0)
		return IMAGE_INVALID_PARAMETER;
	/* Padding extracts the enlarged rectangle around the image. */
	roi.left = -left;
	roi.top = -top;
	roi.width = img->width + left + right;
	roi.height = img->height + top + bottom;
	return extract(img, img, roi, colorRed, colorGreen, colorBlue);
}

/* Each in-place operation is its *To form with the image as its own destination. */
JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nFlip(JNIEnv *env, jclass c, jlong handle, jboolean flipHorizontally, jboolean flipVertically)
{
	return Java_eu_id3_face_Image_nFlipTo(env, c, handle, flipHorizontally, flipVertically, handle);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nFlipTo(JNIEnv *env, jclass c, jlong handle, jboolean flipHorizontally, jboolean flipVertically, jlong dstHandle)
{
	OpArgs a = { 0 };
	GET_IMG(img, handle);
	GET_IMG(dst, dstHandle);

	a.flipH = flipHorizontally;
	a.flipV = flipVertically;
	return run_op(img, dst, op_flip, &a);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nResize(JNIEnv *env, jclass c, jlong handle, jint width, jint height)
{
	return Java_eu_id3_face_Image_nResizeTo(env, c, handle, width, height, handle);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nResizeTo(JNIEnv *env, jclass c, jlong handle, jint width, jint height, jlong dstHandle)
{
	OpArgs a = { 0 };
	GET_IMG(img, handle);
	GET_IMG(dst, dstHandle);

	if (width <= 0 || height <= 0)
		return IMAGE_INVALID_PARAMETER;
	a.width = width;
	a.height = height;
	return run_op(img, dst, op_resize, &a);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nDownscale(JNIEnv *env, jclass c, jlong handle, jint maxSize, jfloatArray scaleRatioArray)
{
	return Java_eu_id3_face_Image_nDownscaleTo(env, c, handle, handle, maxSize, scaleRatioArray);
}

/* Scales so that the larger side is at most maxSize, keeping the aspect; the ratio gets the scale. */
JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nDownscaleTo(JNIEnv *env, jclass c, jlong handle, jlong dstHandle, jint maxSize, jfloatArray scaleRatioArray)
{
	int larger, err;
	double ratio;
	GET_IMG(img, handle);
	GET_IMG(dst, dstHandle);

	if (maxSize <= 0 || img->data == NULL)
		return IMAGE_INVALID_PARAMETER;
	larger = img->width > img->height ? img->width : img->height;
	ratio = larger > maxSize ? (double)maxSize / larger : 1;
	if (ratio == 1)
		err = img_copy(dst, img);
	else
		err = Java_eu_id3_face_Image_nResizeTo(env, c, handle, (int)fmax(1, lround(img->width * ratio)),
						       (int)fmax(1, lround(img->height * ratio)), dstHandle);
	if (err == ERR_SUCCESS)
		put_float(env, scaleRatioArray, (float)ratio);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nRotate(JNIEnv *env, jclass c, jlong handle, jint angle)
{
	return Java_eu_id3_face_Image_nRotateTo(env, c, handle, angle, handle);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nRotateTo(JNIEnv *env, jclass c, jlong handle, jint angle, jlong dstHandle)
{
	OpArgs a = { 0 };
	GET_IMG(img, handle);
	GET_IMG(dst, dstHandle);

	/* The angle lies strictly between -360 and 360 degrees. */
	if (angle <= -360 || angle >= 360)
		return IMAGE_INVALID_PARAMETER;
	a.angle = angle;
	return run_op(img, dst, op_rotate, &a);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_Image_nTranspose(JNIEnv *env, jclass c, jlong handle)
{
	OpArgs a = { 0 };
	GET_IMG(img, handle);
	return run_op(img, img, op_transpose, &a);
}

/* ---- ImageBuffer natives ---- */

/* Frees the bytes an ImageBuffer holds. */
static void buffer_free(Buffer *buffer)
{
	free(buffer->data);
}

/* Copies the bytes of src into dst. */
static int buffer_copy(Buffer *dst, const Buffer *src)
{
	uint8_t *bytes;

	if (src == dst)
		return ERR_SUCCESS;
	bytes = malloc(src->length > 0 ? src->length : 1);
	if (bytes == NULL)
		return IMAGE_INVALID_PARAMETER;
	if (src->length > 0)
		memcpy(bytes, src->data, src->length);
	buffer_take(dst, bytes, src->length);
	return ERR_SUCCESS;
}

/* nInitialize, nDispose and nCopyTo of ImageBuffer. */
JNI_OBJECT(ImageBuffer, Buffer, IMAGE, buffer_free, buffer_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageBuffer_nGetData(JNIEnv *env, jclass c, jlong handle, jbyteArray data, jintArray dataSizeArray)
{
	Buffer *buffer = HANDLE(Buffer, handle);

	if (buffer == NULL)
		return IMAGE_INVALID_HANDLE;
	return put_bytes(env, data, dataSizeArray, buffer->data, buffer->length);
}
