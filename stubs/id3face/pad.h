/*
 * Part of the stand-in for the native face library (id3Face): the presentation-attack rules
 * (FacePad), as plain C functions, shared with the portrait processor.
 * Each returns 0 or a negative FaceError code (FACE_INVALID_HANDLE, FACE_INVALID_IMAGE_SIZE,
 * FACE_UNLOADED_MODEL when its model is not loaded). Scores are 0 (bona fide) to 100 (attack).
 */
#ifndef ID3FACE_PAD_H
#define ID3FACE_PAD_H

#include "common.h"

enum {
	MODEL_FACE_COLOR_BASED_PAD_2A = 1801,  /* pad_color_based: either one */
	MODEL_FACE_COLOR_BASED_PAD_3A = 1802,
	MODEL_FACE_BLURRINESS_DETECTOR_1A = 1810, /* pad_blurriness */
	MODEL_FACE_ATTACK_SUPPORT_DETECTOR_2A = 1831, /* pad_attack_support: either one */
	MODEL_FACE_ATTACK_SUPPORT_DETECTOR_3A = 1841,
	MODEL_FACE_DEPTH_BASED_PAD_2A = 1850   /* pad_depth_based */
};

/* FaceAttackSupport values. */
enum { ATTACK_SUPPORT_NONE = 0, ATTACK_SUPPORT_ID_CARD = 1, ATTACK_SUPPORT_SCREEN = 2, ATTACK_SUPPORT_PRINT = 3 };

/* Default attack support detector confidence threshold. */
#define PAD_DEFAULT_THRESHOLD 50

typedef struct { int score, confidence; } ColorPadResult;
/* support: a FaceAttackSupport value, NONE when score is below the threshold. */
typedef struct { int support, score; } AttackSupportResult;

/* Blurriness 0 (sharp) to 100 (blurred). */
int pad_blurriness(const Img *img, const Face *face, int *score);
int pad_color_based(const Img *img, const Face *face, ColorPadResult *out);
/* depth: a depth image (grey levels are depths). */
int pad_depth_based(const Img *depth, const Face *face, int *score);
int pad_attack_support(const Img *img, const Face *face, int threshold, AttackSupportResult *out);

/* Fill the Java value objects by field name. */
void put_color_pad_result(JNIEnv *env, jobject obj, const ColorPadResult *v);
void put_attack_support(JNIEnv *env, jobject obj, const AttackSupportResult *v);

#endif
