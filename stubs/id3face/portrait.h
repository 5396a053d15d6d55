/*
 * Part of the stand-in for the native face library (id3Face): the Portrait object, shared by
 * portrait.c (the object and its serialisation) and portrait_processor.c (which fills it).
 */
#ifndef ID3FACE_PORTRAIT_H
#define ID3FACE_PORTRAIT_H

#include "common.h"
#include "analysis.h"

/* PortraitStatus, PortraitInstruction, SubjectPosition and PadStatus values. */
enum { PS_UNDEFINED = 0, PS_NO_FACE_DETECTED = 1, PS_CREATED = 2, PS_UPDATED = 3 };
enum {
	PI_NONE = 0, PI_CENTER_FACE = 1, PI_LOOK_STRAIGHT = 2, PI_ADJUST_LIGHTNING = 4, PI_LOW_CONTRAST = 5,
	PI_UNBALANCED_COLORS = 6, PI_IMAGE_OUT_OF_FOCUS = 7, PI_MOVE_CLOSER = 8, PI_MOVE_BACK = 9,
	PI_MOVE_DOWN = 10, PI_MOVE_UP = 11, PI_MOVE_RIGHT = 12, PI_MOVE_LEFT = 13, PI_CLOSE_MOUTH = 15,
	PI_ENSURE_NEUTRAL_EXPRESSION = 18, PI_FACE_PARTIALLY_HIDDEN = 19, PI_TURN_HEAD_LEFT = 20,
	PI_TURN_HEAD_RIGHT = 21, PI_RAISE_HEAD = 22, PI_LOWER_HEAD = 23, PI_ROTATE_HEAD = 24,
	PI_REMOVE_HEAD_COVERINGS = 26, PI_REMOVE_FACE_MASK = 27, PI_REMOVE_GLASSES = 28, PI_REMOVE_SUNGLASSES = 29
};
enum {
	SP_CORRECT = 0, SP_TOO_CLOSE = 1, SP_TOO_FAR = 2, SP_TOO_LEFT = 4, SP_TOO_RIGHT = 8,
	SP_TOO_HIGH = 16, SP_TOO_LOW = 32, SP_UNDEFINED = 0xFF
};
enum { PAD_UNKNOWN = 0, PAD_BONAFIDE = 1, PAD_ATTACK = 2 };

/* The int values of a portrait, by index (V_...). */
enum {
	V_AGE, V_EXPRESSION, V_FACE_MASK, V_GENDER_MALE, V_GLASSES, V_HAT, V_MAKEUP, V_SMILE,
	V_MOUTH_OPENING, V_LEFT_EYE_OPENING, V_RIGHT_EYE_OPENING, V_LEFT_EYE_VISIBILITY,
	V_RIGHT_EYE_VISIBILITY, V_MOUTH_VISIBILITY, V_NOSE_VISIBILITY, V_LOOK_STRAIGHT, V_PAD_SCORE,
	V_PAD_STATUS, V_QUALITY_SCORE, V_SUBJECT_POSITION, V_INSTRUCTION, V_COLOR_UNIFORMITY,
	V_STRUCTURE_UNIFORMITY,
	/* kept for the checkpoints only, no getter of their own */
	V_TINTED_GLASSES, V_NOISE, V_LEFT_EYE_REDNESS, V_RIGHT_EYE_REDNESS, V_COLOURED, V_IOD,
	V_COUNT
};

/* PortraitQualityCheckpoints fields, by index, in the order the instruction looks at them. */
enum {
	C_HEAD_HORIZONTAL, C_HEAD_VERTICAL, C_HEAD_HEIGHT, C_HEAD_WIDTH, C_POSE_FRONTAL, C_LOOK_STRAIGHT,
	C_LEFT_EYE_VISIBLE, C_RIGHT_EYE_VISIBLE, C_NOSE_VISIBLE, C_MOUTH_VISIBLE, C_NO_HAT, C_NO_GLASSES,
	C_EYES_OPEN, C_MOUTH_CLOSED, C_NO_SMILE, C_EXPRESSION_NEUTRAL, C_NO_OVER_EXPOSURE,
	C_NO_UNDER_EXPOSURE, C_BRIGHTNESS_BALANCED, C_NO_FLASH_REFLECTION, C_DYNAMIC_RANGE,
	C_SKIN_COLOR_NATURAL, C_IMAGE_COLOURED, C_NO_RED_EYE, C_IMAGE_SHARP, C_NO_NOISE, C_NO_PIXELATION,
	C_IMAGE_RESOLUTION, C_BACKGROUND_UNIFORM, C_COUNT
};
/* A checkpoint is -1 until the value it checks has been estimated, then 1 when met, else 0. */
enum { CHECK_UNKNOWN = -1, CHECK_UNMET = 0, CHECK_MET = 1 };

/* The estimations a portrait has had, as bits of PortraitValues.estimated. */
enum {
	E_GEOMETRY = 1, E_PHOTOGRAPHIC = 2, E_ATTRIBUTES = 4, E_EXPRESSION = 8, E_OCCLUSIONS = 16,
	E_BACKGROUND = 32, E_AGE = 64, E_PAD = 128
};

/* The plain numbers of a portrait: one block, written as is by toBuffer. */
typedef struct {
	int status;     /* PortraitStatus value */
	int estimated;  /* E_... bits */
	int v[V_COUNT];
	GeometryResult geo;  /* the analyser's value objects, as FaceAnalyser gives them */
	PhotoResult photo;
	int checks[C_COUNT];
	GazeResult gaze;
	PoseResult pose;
	Pt center, translation;  /* the portrait frame in the image: its centre and top-left corner */
	float scale;             /* the frame's height over the image's height */
} PortraitValues;

typedef struct {
	PortraitValues values;
	int hasImage, hasFace, hasTemplate;
	Img image;           /* the image the portrait was made from */
	TrackedFace face;    /* the face followed; face.tpl is its template when hasTemplate */
	PointList landmarks; /* the landmarks of the face */
} Portrait;

/* Empties a portrait: no image, no face, every value at its "not estimated" state. */
void portrait_clear(Portrait *portrait);
int portrait_copy(Portrait *dst, const Portrait *src);

#endif
