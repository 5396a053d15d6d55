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
#include "analysis.h"
#include "pad.h"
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
 * the usual passport-photo proportions. The detection image size is kept only: the stand-in
 * detects on the image at its own size. */
static const int int_defaults[S_COUNT] = {
	[S_BACKGROUND_COLOR] = 40, [S_BACKGROUND_STRUCTURE] = 40, [S_DYNAMIC_RANGE] = 30,
	[S_EQUAL_BRIGHTNESS] = 50, [S_EXPRESSION_SENSIBILITY] = 50, [S_EYE_OCCLUSION] = 50,
	[S_EYE_OPENING] = 50, [S_DETECTION_IMAGE_SIZE] = 512, [S_FACE_MASK] = 50, [S_GLASSES] = 50,
	[S_HAT] = 50, [S_MAKEUP] = 50, [S_MALE] = 50, [S_MAX_GAZE_X] = 20, [S_MAX_GAZE_Y] = 20,
	[S_MAX_HEAD_HEIGHT] = 80, [S_MAX_HEAD_WIDTH] = 75, [S_MAX_HORIZONTAL] = 55, [S_MAX_IOD] = 1000,
	[S_MAX_VERTICAL] = 50, [S_MIN_HEAD_HEIGHT] = 50, [S_MIN_HEAD_WIDTH] = 30, [S_MIN_HORIZONTAL] = 45,
	[S_MIN_IOD] = 30, [S_MIN_VERTICAL] = 30, [S_MOUTH_OCCLUSION] = 50, [S_MOUTH_OPEN] = 50,
	[S_NATURAL_SKIN] = 50, [S_NO_FLASH] = 50, [S_NOISE] = 50, [S_NOSE_OCCLUSION] = 50,
	[S_OVER_EXPOSURE] = 50, [S_PAD] = 50, [S_PIXELATION] = 50, [S_RED_EYE] = 50, [S_RESOLUTION] = 50,
	[S_SHARPNESS] = 30, [S_SMILE] = 50, [S_TINTED_GLASS] = 50, [S_UNDER_EXPOSURE] = 50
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

/* Frees the tracked faces a processor holds. */
static void processor_free(void *processor)
{
	tracked_faces_free(&((Processor *)processor)->faces);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nDispose(JNIEnv *env, jclass c, jlongArray handleHolder)
{
	return handle_dispose(env, handleHolder, processor_free);
}

/* ---- Settings: each a getter and a setter on one member of the processor ---- */

#define INT_SETTING(Name, member) JNI_SETTING(PortraitProcessor, Processor, Name, jint, put_int, member)
#define FLOAT_SETTING(Name, index) JNI_SETTING(PortraitProcessor, Processor, Name, jfloat, put_float, f[index])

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

/* ---- The quality checkpoints ---- */

/* The estimation each checkpoint depends on. */
static const int check_group[C_COUNT] = {
	[C_HEAD_HORIZONTAL] = E_GEOMETRY, [C_HEAD_VERTICAL] = E_GEOMETRY, [C_HEAD_HEIGHT] = E_GEOMETRY,
	[C_HEAD_WIDTH] = E_GEOMETRY, [C_POSE_FRONTAL] = E_GEOMETRY, [C_LOOK_STRAIGHT] = E_GEOMETRY,
	[C_LEFT_EYE_VISIBLE] = E_OCCLUSIONS, [C_RIGHT_EYE_VISIBLE] = E_OCCLUSIONS,
	[C_NOSE_VISIBLE] = E_OCCLUSIONS, [C_MOUTH_VISIBLE] = E_OCCLUSIONS, [C_NO_HAT] = E_ATTRIBUTES,
	[C_NO_GLASSES] = E_ATTRIBUTES, [C_EYES_OPEN] = E_ATTRIBUTES, [C_MOUTH_CLOSED] = E_ATTRIBUTES,
	[C_NO_SMILE] = E_ATTRIBUTES, [C_EXPRESSION_NEUTRAL] = E_EXPRESSION,
	[C_NO_OVER_EXPOSURE] = E_PHOTOGRAPHIC, [C_NO_UNDER_EXPOSURE] = E_PHOTOGRAPHIC,
	[C_BRIGHTNESS_BALANCED] = E_PHOTOGRAPHIC, [C_NO_FLASH_REFLECTION] = E_PHOTOGRAPHIC,
	[C_DYNAMIC_RANGE] = E_PHOTOGRAPHIC, [C_SKIN_COLOR_NATURAL] = E_PHOTOGRAPHIC,
	[C_IMAGE_COLOURED] = E_PHOTOGRAPHIC, [C_NO_RED_EYE] = E_PHOTOGRAPHIC, [C_IMAGE_SHARP] = E_PHOTOGRAPHIC,
	[C_NO_NOISE] = E_PHOTOGRAPHIC, [C_NO_PIXELATION] = E_PHOTOGRAPHIC, [C_IMAGE_RESOLUTION] = E_GEOMETRY,
	[C_BACKGROUND_UNIFORM] = E_BACKGROUND
};

/* Whether value lies in [low, high]; if not, the position flag and instruction of the side it
 * leaves by. */
static int within(int value, int low, int high, int lowFlag, int lowInstruction, int highFlag,
	int highInstruction, int *flag, int *instruction)
{
	if (value < low) {
		*flag = lowFlag;
		*instruction = lowInstruction;
		return 0;
	}
	if (value > high) {
		*flag = highFlag;
		*instruction = highInstruction;
		return 0;
	}
	return 1;
}

/* The largest distance of the gazes from 50 (looking straight): [0] horizontal, [1] vertical. */
static void gaze_away(const GazeResult *g, float away[2])
{
	away[0] = fmaxf(fabsf(g->leftEyeXGaze - 50.0f), fabsf(g->rightEyeXGaze - 50.0f));
	away[1] = fmaxf(fabsf(g->leftEyeYGaze - 50.0f), fabsf(g->rightEyeYGaze - 50.0f));
}

/* Whether a check holds; the instruction (and position flag) for when it doesn't. */
static int check(const Processor *pp, const PortraitValues *v, int index, int *flag, int *instruction)
{
	const int *s = pp->s;
	const float *f = pp->f;
	float away[2];
	int sunglasses, mask;

	/* Sunglasses when the tinted-glass score reaches its threshold; a mask likewise. */
	sunglasses = (v->estimated & E_ATTRIBUTES) && v->v[V_TINTED_GLASSES] >= s[S_TINTED_GLASS];
	mask = v->v[V_FACE_MASK] >= s[S_FACE_MASK];
	switch (index) {
	case C_HEAD_HORIZONTAL:
		return within(v->geo.horizontalPosition, s[S_MIN_HORIZONTAL], s[S_MAX_HORIZONTAL],
			SP_TOO_LEFT, PI_MOVE_RIGHT, SP_TOO_RIGHT, PI_MOVE_LEFT, flag, instruction);
	case C_HEAD_VERTICAL:
		return within(v->geo.verticalPosition, s[S_MIN_VERTICAL], s[S_MAX_VERTICAL],
			SP_TOO_HIGH, PI_MOVE_DOWN, SP_TOO_LOW, PI_MOVE_UP, flag, instruction);
	case C_HEAD_HEIGHT:
		return within(v->geo.headImageHeightRatio, s[S_MIN_HEAD_HEIGHT], s[S_MAX_HEAD_HEIGHT],
			SP_TOO_FAR, PI_MOVE_CLOSER, SP_TOO_CLOSE, PI_MOVE_BACK, flag, instruction);
	case C_HEAD_WIDTH:
		return within(v->geo.headImageWidthRatio, s[S_MIN_HEAD_WIDTH], s[S_MAX_HEAD_WIDTH],
			SP_TOO_FAR, PI_MOVE_CLOSER, SP_TOO_CLOSE, PI_MOVE_BACK, flag, instruction);
	case C_IMAGE_RESOLUTION:
		/* resolution is the inter-ocular distance: at least the threshold, within the IOD range */
		return within(v->geo.resolution, s[S_RESOLUTION] > s[S_MIN_IOD] ? s[S_RESOLUTION] : s[S_MIN_IOD],
			s[S_MAX_IOD], SP_TOO_FAR, PI_MOVE_CLOSER, SP_TOO_CLOSE, PI_MOVE_BACK, flag, instruction);
	case C_POSE_FRONTAL:
		/* each angle within its maximum; the first out of yaw, pitch, roll picks the instruction */
		if (fabsf(v->pose.yaw) > f[F_MAX_YAW])
			*instruction = v->pose.yaw > 0 ? PI_TURN_HEAD_LEFT : PI_TURN_HEAD_RIGHT;
		else if (fabsf(v->pose.pitch) > f[F_MAX_PITCH])
			*instruction = v->pose.pitch > 0 ? PI_LOWER_HEAD : PI_RAISE_HEAD;
		else if (fabsf(v->pose.roll) > f[F_MAX_ROLL])
			*instruction = PI_ROTATE_HEAD;
		else
			return 1;
		return 0;
	case C_LOOK_STRAIGHT:
		/* every gaze within its maximum distance of 50 (straight ahead) */
		gaze_away(&v->gaze, away);
		*instruction = PI_LOOK_STRAIGHT;
		return away[0] <= s[S_MAX_GAZE_X] && away[1] <= s[S_MAX_GAZE_Y];
	case C_LEFT_EYE_VISIBLE:
	case C_RIGHT_EYE_VISIBLE:
		*instruction = sunglasses ? PI_REMOVE_SUNGLASSES : PI_FACE_PARTIALLY_HIDDEN;
		return v->v[index == C_LEFT_EYE_VISIBLE ? V_LEFT_EYE_VISIBILITY : V_RIGHT_EYE_VISIBILITY] >= s[S_EYE_OCCLUSION];
	case C_NOSE_VISIBLE:
		*instruction = mask ? PI_REMOVE_FACE_MASK : PI_FACE_PARTIALLY_HIDDEN;
		return v->v[V_NOSE_VISIBILITY] >= s[S_NOSE_OCCLUSION];
	case C_MOUTH_VISIBLE:
		*instruction = mask ? PI_REMOVE_FACE_MASK : PI_FACE_PARTIALLY_HIDDEN;
		return v->v[V_MOUTH_VISIBILITY] >= s[S_MOUTH_OCCLUSION];
	case C_NO_HAT:
		*instruction = PI_REMOVE_HEAD_COVERINGS;
		return v->v[V_HAT] < s[S_HAT];
	case C_NO_GLASSES:
		*instruction = sunglasses ? PI_REMOVE_SUNGLASSES : PI_REMOVE_GLASSES;
		return v->v[V_GLASSES] < s[S_GLASSES];
	case C_EYES_OPEN:
		return v->v[V_LEFT_EYE_OPENING] >= s[S_EYE_OPENING] && v->v[V_RIGHT_EYE_OPENING] >= s[S_EYE_OPENING];
	case C_MOUTH_CLOSED:
		*instruction = PI_CLOSE_MOUTH;
		return v->v[V_MOUTH_OPENING] < s[S_MOUTH_OPEN];
	case C_NO_SMILE:
		*instruction = PI_ENSURE_NEUTRAL_EXPRESSION;
		return v->v[V_SMILE] < s[S_SMILE];
	case C_EXPRESSION_NEUTRAL:
		*instruction = PI_ENSURE_NEUTRAL_EXPRESSION;
		return v->v[V_EXPRESSION] == EXPRESSION_NEUTRALITY;
	case C_NO_OVER_EXPOSURE:
		*instruction = PI_ADJUST_LIGHTNING;
		return v->photo.overExposure < s[S_OVER_EXPOSURE];
	case C_NO_UNDER_EXPOSURE:
		*instruction = PI_ADJUST_LIGHTNING;
		return v->photo.underExposure < s[S_UNDER_EXPOSURE];
	case C_BRIGHTNESS_BALANCED:
		/* the gap from full balance (100) at most the threshold */
		*instruction = PI_ADJUST_LIGHTNING;
		return 100 - v->photo.equalBrightness <= s[S_EQUAL_BRIGHTNESS];
	case C_NO_FLASH_REFLECTION:
		*instruction = PI_ADJUST_LIGHTNING;
		return v->photo.flashReflection < s[S_NO_FLASH];
	case C_DYNAMIC_RANGE:
		*instruction = PI_LOW_CONTRAST;
		return v->photo.faceDynamicRange >= s[S_DYNAMIC_RANGE];
	case C_SKIN_COLOR_NATURAL:
		*instruction = PI_UNBALANCED_COLORS;
		return v->photo.naturalSkinColor >= s[S_NATURAL_SKIN];
	case C_IMAGE_COLOURED:
		*instruction = PI_UNBALANCED_COLORS;
		return v->v[V_COLOURED] != 0;
	case C_NO_RED_EYE:
		*instruction = PI_ADJUST_LIGHTNING;
		return v->v[V_LEFT_EYE_REDNESS] < s[S_RED_EYE] && v->v[V_RIGHT_EYE_REDNESS] < s[S_RED_EYE];
	case C_IMAGE_SHARP:
		*instruction = PI_IMAGE_OUT_OF_FOCUS;
		return v->photo.sharpness >= s[S_SHARPNESS];
	case C_NO_NOISE:
		*instruction = PI_ADJUST_LIGHTNING;
		return v->v[V_NOISE] < s[S_NOISE];
	case C_NO_PIXELATION:
		return v->photo.pixelation < s[S_PIXELATION];
	case C_BACKGROUND_UNIFORM:
		/* the gap from full uniformity (100) at most each threshold */
		return 100 - v->v[V_COLOR_UNIFORMITY] <= s[S_BACKGROUND_COLOR]
			&& 100 - v->v[V_STRUCTURE_UNIFORMITY] <= s[S_BACKGROUND_STRUCTURE];
	}
	return 1;
}

/*
 * Sets each checkpoint whose values are estimated; the quality score counts the checkpoints met,
 * the subject position gathers the flags of the unmet geometry checks (UNDEFINED before the
 * geometry is estimated) and the instruction is that of the first unmet checkpoint that has one.
 */
static void assess(const Processor *pp, PortraitValues *v)
{
	int i, score = 0, position = SP_CORRECT, instruction = PI_NONE;

	for (i = 0; i < C_COUNT; i++) {
		int flag = 0, todo = PI_NONE;

		if (!(v->estimated & check_group[i])) {
			v->checks[i] = CHECK_UNKNOWN;
			continue;
		}
		v->checks[i] = check(pp, v, i, &flag, &todo) ? CHECK_MET : CHECK_UNMET;
		if (v->checks[i] == CHECK_MET) {
			score++;
			continue;
		}
		position |= flag;
		if (instruction == PI_NONE)
			instruction = todo;
	}
	v->v[V_QUALITY_SCORE] = score;
	v->v[V_SUBJECT_POSITION] = (v->estimated & E_GEOMETRY) ? position : SP_UNDEFINED;
	v->v[V_INSTRUCTION] = instruction;
}

/* ---- Following the main face ---- */

/*
 * The ICAO frame of a face: height iod * cropIodRatio, width height * cropAspectRatio, centred
 * on the eyes' midpoint horizontally, with the eyes cropEyePositionRatio of the height below the top.
 */
static int icao_frame(const Processor *pp, const Face *face, Rect *r)
{
	int iod, err = face_iod(face, &iod);
	float height = iod * pp->f[F_CROP_IOD], width = height * pp->f[F_CROP_ASPECT];
	float mx, my;

	if (err != ERR_SUCCESS)
		return err;
	if (!(height >= 1.0f && width >= 1.0f))
		return FACE_INVALID_PARAMETER;
	mx = (face->landmarks.items[LM_RIGHT_EYE].x + face->landmarks.items[LM_LEFT_EYE].x) / 2.0f;
	my = (face->landmarks.items[LM_RIGHT_EYE].y + face->landmarks.items[LM_LEFT_EYE].y) / 2.0f;
	r->width = (int)lroundf(width);
	r->height = (int)lroundf(height);
	r->left = (int)lroundf(mx - width / 2.0f);
	r->top = (int)lroundf(my - height * pp->f[F_CROP_EYE_POSITION]);
	return ERR_SUCCESS;
}

/* Index of the largest face seen on the last frame (not lost), or -1. */
static int largest_seen(const TrackedFaceList *list)
{
	int i, best = -1;
	long area, bestArea = -1;

	for (i = 0; i < list->count; i++) {
		const Rect *b = &list->items[i].face.bounds;

		area = (long)b->width * b->height;
		if (list->items[i].lost == 0 && area > bestArea) {
			best = i;
			bestArea = area;
		}
	}
	return best;
}

/*
 * Tracks the faces of img and makes the portrait of the main one: on an update the portrait's own
 * face (by id; a face the tracker doesn't know, made before a reset, joins it first), else the
 * largest face seen. Its landmarks are the analyser's; the frame is the ICAO frame.
 */
static int follow(Processor *pp, Portrait *p, const Img *img, int update)
{
	Portrait made;
	Rect frame;
	int err, i, own = update && p->hasFace, id = p->hasFace ? p->face.face.id : 0;

	if (!model_loaded(MODEL_FACE_LANDMARKS_ESTIMATOR_2A))
		return FACE_UNLOADED_MODEL;
	if (own && tracked_faces_find(&pp->faces, id) < 0) {
		err = tracked_faces_add(&pp->faces, &p->face);
		if (err != ERR_SUCCESS)
			return err;
	}
	err = track_faces(img, &pp->tracker, &pp->faces);
	if (err != ERR_SUCCESS)
		return err;
	if (own) {
		i = tracked_faces_find(&pp->faces, id);
		if (i >= 0 && pp->faces.items[i].lost > 0)
			i = -1;
	} else {
		i = largest_seen(&pp->faces);
	}
	memset(&made, 0, sizeof(made));
	portrait_clear(&made);
	made.values.status = i < 0 ? PS_NO_FACE_DETECTED : update ? PS_UPDATED : PS_CREATED;
	err = img_copy(&made.image, img);
	made.hasImage = err == ERR_SUCCESS;
	if (err == ERR_SUCCESS && i >= 0) {
		err = tracked_face_copy(&made.face, &pp->faces.items[i]);
		made.hasFace = err == ERR_SUCCESS;
		made.hasTemplate = made.hasFace && made.face.tpl.length > 0;
	}
	if (err == ERR_SUCCESS && made.hasFace)
		err = analyse_landmarks(img, &made.face.face, &made.landmarks);
	if (err != ERR_SUCCESS) {
		portrait_clear(&made);
		return err;
	}
	/* the frame: its centre, its top-left corner and its height over the image's */
	if (made.hasFace && icao_frame(pp, &made.face.face, &frame) == ERR_SUCCESS) {
		made.values.center.x = frame.left + frame.width / 2;
		made.values.center.y = frame.top + frame.height / 2;
		made.values.translation.x = frame.left;
		made.values.translation.y = frame.top;
		made.values.scale = (float)frame.height / img->height;
	}
	assess(pp, &made.values);
	portrait_clear(p);
	*p = made;
	return ERR_SUCCESS;
}

/* ---- Crops ---- */

/* Cuts r out of img into out (in img's format); what lies outside img takes the mean colour of
 * img's border pixels. */
static int cut(const Img *img, Rect r, Img *out)
{
	Img rgb, piece;
	long sum[3] = { 0, 0, 0 }, n = 0;
	uint8_t fill[3];
	int x, y, k, err;

	memset(&rgb, 0, sizeof(rgb));
	memset(&piece, 0, sizeof(piece));
	err = img_convert(img, PF_RGB, &rgb);
	if (err == ERR_SUCCESS)
		err = img_alloc(&piece, r.width, r.height, PF_RGB);
	if (err != ERR_SUCCESS) {
		img_free(&rgb);
		return err;
	}
	for (y = 0; y < rgb.height; y++)
		for (x = 0; x < rgb.width; x++)
			if (y == 0 || x == 0 || y == rgb.height - 1 || x == rgb.width - 1) {
				for (k = 0; k < 3; k++)
					sum[k] += rgb.data[(size_t)y * rgb.stride + x * 3 + k];
				n++;
			}
	for (k = 0; k < 3; k++)
		fill[k] = (uint8_t)(n > 0 ? sum[k] / n : 0);
	for (y = 0; y < r.height; y++)
		for (x = 0; x < r.width; x++) {
			int sx = r.left + x, sy = r.top + y;
			uint8_t *dst = piece.data + (size_t)y * piece.stride + x * 3;
			int inside = sx >= 0 && sy >= 0 && sx < rgb.width && sy < rgb.height;

			memcpy(dst, inside ? rgb.data + (size_t)sy * rgb.stride + sx * 3 : fill, 3);
		}
	err = img_convert(&piece, img->format, out);
	img_free(&rgb);
	img_free(&piece);
	return err;
}

/* The ICAO crop is the ICAO frame; the other crop is the face's bounds grown by cropMargin and
 * brought to cropAspectRatio (DetectedFace's expanded bounds). */
static int crop(jlong handle, jlong portraitHandle, jlong imageHandle, int icao)
{
	Processor *pp = PROCESSOR(handle);
	Portrait *p = HANDLE(Portrait, portraitHandle);
	Rect r;
	int err;

	if (handle == 0 || portraitHandle == 0 || imageHandle == 0)
		return FACE_INVALID_HANDLE;
	if (!p->hasFace || !p->hasImage)
		return FACE_INVALID_PARAMETER;
	if (icao)
		err = icao_frame(pp, &p->face.face, &r);
	else
		err = face_expanded_bounds(&p->face.face, pp->f[F_CROP_ASPECT], pp->f[F_CROP_MARGIN], &r);
	if (err == ERR_SUCCESS && (r.width < 1 || r.height < 1))
		err = FACE_INVALID_PARAMETER;
	return err != ERR_SUCCESS ? err : cut(&p->image, r, HANDLE(Img, imageHandle));
}

/* ---- Estimations: the analyser's and the PAD's rules on the portrait's face ---- */

typedef int (*Estimation)(const Processor *pp, const Portrait *p, PortraitValues *v);

static int estimate_age(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	return analyse_age(&p->image, &p->face.face, &v->v[V_AGE]);
}

static int estimate_background(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	BackgroundResult r;
	int err = analyse_background(&p->image, &p->face.face, &r);

	v->v[V_COLOR_UNIFORMITY] = r.colorUniformity;
	v->v[V_STRUCTURE_UNIFORMITY] = r.structureUniformity;
	return err;
}

static int estimate_expression(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	return analyse_expression(&p->image, &p->face.face, pp->s[S_EXPRESSION_SENSIBILITY], &v->v[V_EXPRESSION]);
}

static int estimate_attributes(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	FaceAttrs a;
	GlassesResult g;
	int open[2], err;

	err = analyse_attributes(&p->image, &p->face.face, &a);
	if (err == ERR_SUCCESS)
		err = analyse_glasses(&p->image, &p->face.face, &p->landmarks, &g);
	if (err == ERR_SUCCESS)
		err = analyse_eye_openness(&p->image, &p->face.face, &p->landmarks, open);
	if (err != ERR_SUCCESS)
		return err;
	v->v[V_GLASSES] = a.glasses;
	v->v[V_HAT] = a.hat;
	v->v[V_MAKEUP] = a.makeUp;
	v->v[V_GENDER_MALE] = a.male;
	v->v[V_MOUTH_OPENING] = a.mouthOpen;
	v->v[V_SMILE] = a.smile;
	v->v[V_TINTED_GLASSES] = g.tintedGlasses;
	v->v[V_RIGHT_EYE_OPENING] = open[0];
	v->v[V_LEFT_EYE_OPENING] = open[1];
	return ERR_SUCCESS;
}

static int estimate_geometry(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	float distance[2];
	int err, away;

	err = analyse_geometry(&p->image, &p->face.face, &p->landmarks, &v->geo);
	if (err == ERR_SUCCESS)
		err = analyse_pose(&p->face.face, &p->landmarks, &v->pose);
	if (err == ERR_SUCCESS)
		err = analyse_eye_gaze(&p->image, &p->face.face, &p->landmarks, &v->gaze);
	if (err != ERR_SUCCESS)
		return err;
	/* look-straight score: 100 less twice the largest gaze distance from 50 */
	gaze_away(&v->gaze, distance);
	away = (int)lroundf(fmaxf(distance[0], distance[1]));
	v->v[V_LOOK_STRAIGHT] = away >= 50 ? 0 : 100 - 2 * away;
	return ERR_SUCCESS;
}

static int estimate_photographic(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	AnalyserSettings a;
	int red[2], err;

	analyser_defaults(&a);
	err = analyse_photographic(&p->image, &p->face.face, &p->landmarks, a.overExposureSensibility,
		a.underExposureSensibility, &v->photo);
	if (err == ERR_SUCCESS)
		err = analyse_noise(&p->image, &v->v[V_NOISE]);
	if (err == ERR_SUCCESS)
		err = analyse_colorized(&p->image, &v->v[V_COLOURED]);
	if (err == ERR_SUCCESS)
		err = analyse_eye_redness(&p->image, &p->face.face, &p->landmarks, red);
	if (err != ERR_SUCCESS)
		return err;
	v->v[V_RIGHT_EYE_REDNESS] = red[0];
	v->v[V_LEFT_EYE_REDNESS] = red[1];
	return ERR_SUCCESS;
}

/* Visibility is 100 less the occlusion score of each part. */
static int estimate_occlusions(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	OcclusionResult o;
	int err = analyse_occlusions(&p->image, &p->face.face, &o);

	if (err == ERR_SUCCESS)
		err = analyse_face_mask(&p->image, &p->face.face, &v->v[V_FACE_MASK]);
	if (err != ERR_SUCCESS)
		return err;
	v->v[V_LEFT_EYE_VISIBILITY] = 100 - o.leftEyeOcclusionScore;
	v->v[V_RIGHT_EYE_VISIBILITY] = 100 - o.rightEyeOcclusionScore;
	v->v[V_NOSE_VISIBILITY] = 100 - o.noseOcclusionScore;
	v->v[V_MOUTH_VISIBILITY] = 100 - o.mouthOcclusionScore;
	return ERR_SUCCESS;
}

/* The PAD score is the colour-based score; an attack when it reaches the PAD threshold. */
static int estimate_pad(const Processor *pp, const Portrait *p, PortraitValues *v)
{
	ColorPadResult r;
	int err = pad_color_based(&p->image, &p->face.face, &r);

	v->v[V_PAD_SCORE] = r.score;
	v->v[V_PAD_STATUS] = r.score >= pp->s[S_PAD] ? PAD_ATTACK : PAD_BONAFIDE;
	return err;
}

/* Runs one estimation on a copy of the values, kept only when it succeeds, then re-assesses. */
static int estimate(jlong handle, jlong portraitHandle, Estimation estimation, int group)
{
	Portrait *p = HANDLE(Portrait, portraitHandle);
	PortraitValues v;
	int err;

	if (handle == 0 || portraitHandle == 0)
		return FACE_INVALID_HANDLE;
	if (!p->hasFace || !p->hasImage)
		return FACE_INVALID_PARAMETER;
	v = p->values;
	err = estimation(PROCESSOR(handle), p, &v);
	if (err != ERR_SUCCESS)
		return err;
	v.estimated |= group;
	assess(PROCESSOR(handle), &v);
	p->values = v;
	return ERR_SUCCESS;
}

#define ESTIMATE(Name, estimation, group) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_n##Name(JNIEnv *env, jclass c, jlong handle, jlong portraitHandle) \
	{ \
		return estimate(handle, portraitHandle, estimation, group); \
	}

ESTIMATE(EstimateAge, estimate_age, E_AGE)
ESTIMATE(EstimateBackgroundUniformity, estimate_background, E_BACKGROUND)
ESTIMATE(EstimateExpression, estimate_expression, E_EXPRESSION)
ESTIMATE(EstimateFaceAttributes, estimate_attributes, E_ATTRIBUTES)
ESTIMATE(EstimateGeometryQuality, estimate_geometry, E_GEOMETRY)
ESTIMATE(EstimatePhotographicQuality, estimate_photographic, E_PHOTOGRAPHIC)
ESTIMATE(DetectOcclusions, estimate_occlusions, E_OCCLUSIONS)
ESTIMATE(DetectPresentationAttack, estimate_pad, E_PAD)

/* ---- The other calls ---- */

JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nCreatePortrait(JNIEnv *env, jclass c, jlong handle, jlong imageHandle, jlong portraitHandle)
{
	if (handle == 0 || imageHandle == 0 || portraitHandle == 0)
		return FACE_INVALID_HANDLE;
	return follow(PROCESSOR(handle), HANDLE(Portrait, portraitHandle), HANDLE(Img, imageHandle), 0);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nUpdatePortrait(JNIEnv *env, jclass c, jlong handle, jlong portraitHandle, jlong imageHandle)
{
	if (handle == 0 || imageHandle == 0 || portraitHandle == 0)
		return FACE_INVALID_HANDLE;
	return follow(PROCESSOR(handle), HANDLE(Portrait, portraitHandle), HANDLE(Img, imageHandle), 1);
}

/* Forgets the faces followed; the next face found gets the first id again. */
JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nReset(JNIEnv *env, jclass c, jlong handle)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	tracked_faces_clear(&PROCESSOR(handle)->faces);
	PROCESSOR(handle)->faces.lastId = 0;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nCropIcaoPortrait(JNIEnv *env, jclass c, jlong handle, jlong portraitHandle, jlong imageHandle)
{
	return crop(handle, portraitHandle, imageHandle, 1);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nCropPortrait(JNIEnv *env, jclass c, jlong handle, jlong portraitHandle, jlong imageHandle)
{
	return crop(handle, portraitHandle, imageHandle, 0);
}

/* The analyser's background segmentation, and its mask applied with the colour. */
JNIEXPORT jint JNICALL Java_eu_id3_face_PortraitProcessor_nRemoveBackground(JNIEnv *env, jclass c, jlong handle, jlong imageHandle, jint red, jint green, jint blue)
{
	Img *img = HANDLE(Img, imageHandle);
	Img mask, out;
	int err;

	if (handle == 0 || imageHandle == 0)
		return FACE_INVALID_HANDLE;
	memset(&mask, 0, sizeof(mask));
	memset(&out, 0, sizeof(out));
	err = analyse_segment_background(img, &mask);
	if (err == ERR_SUCCESS)
		err = analyse_apply_mask(img, &mask, red, green, blue, &out);
	img_free(&mask);
	if (err != ERR_SUCCESS) {
		img_free(&out);
		return err;
	}
	img_free(img);
	*img = out;
	return ERR_SUCCESS;
}
