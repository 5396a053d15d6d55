/*
 * Part of the stand-in for the native face library (id3Face): FaceLibrary (version, model file
 * names and the models loaded) and the error message every enum class asks for.
 */
#include "common.h"
#include "eu_id3_face_FaceLibrary.h"
#include <stdio.h>
#include <sys/stat.h>

#define VERSION_MAJOR 1
#define VERSION_MINOR 0
#define VERSION_BUILD 0

/* The text of each status code: the comment of its constant in FaceError, ImageError or
 * LicenseError. */
static const struct { int code; const char *text; } messages[] = {
	{ 0, "No error" },
	{ -1, "Provided buffer does not have sufficient size" },
	{ -2, "The specified object does not exist" },
	{ -101, "INVALID_HANDLE error" },
	{ -102, "INVALID_PARAMETER error" },
	{ -103, "LICENSE_NOT_FOUND error" },
	{ -104, "INVALID_LICENSE error" },
	{ -105, "EXPIRED_LICENSE error" },
	{ -106, "INVALID_HARDWARE_ID error" },
	{ -107, "ALREADY_FULFILLED error" },
	{ -108, "MODULE_ERROR error" },
	{ -109, "WRITE_ERROR error" },
	{ -110, "INSUFFICIENT_LICENSE_CREDITS error" },
	{ -111, "INVALID_SERIAL error" },
	{ -112, "INVALID_CREDENTIALS error" },
	{ -113, "REVOKED_LICENSE error" },
	{ -114, "BLOCKED_LICENSE error" },
	{ -115, "UNREACHABLE_SERVER error" },
	{ -116, "LICENSE_OTHER_ERROR error" },
	{ -117, "MISSING_FILE error" },
	{ -118, "DEVICE_NOT_COMPATIBLE error" },
	{ -1001, "The specified handle is invalid" },
	{ -1002, "An invalid parameter was specified" },
	{ -1004, "The image pixel format is invalid or not supported" },
	{ -1005, "The template format is invalid" },
	{ -1006, "The specified landmarks are invalid" },
	{ -1007, "The detection inter-ocular distance is too small" },
	{ -1008, "The specified model path is invalid" },
	{ -1010, "The image dimension is invalid" },
	{ -1020, "The required model is not loaded" },
	{ -1040, "An error occurred in the inference backend" },
	{ -1041, "The requested processing unit is not available" },
	{ -1050, "The indexer has been initialized twice" },
	{ -1051, "The identifier already exists in the indexer" },
	{ -1052, "The template data is invalid for the selected template format" },
	{ -1053, "The indexer is full" },
	{ -1054, "The specified identifier does not exist in the indexer" },
	{ -1055, "The internal format of the index file is invalid" },
	{ -1056, "The function is not implemented" },
	{ -3001, "Invalid handle passed to a function" },
	{ -3002, "Invalid parameter passed to a function" },
	{ -3003, "Image size mismatch between two or more objects" },
	{ -3004, "Pixel format mismatch between two or more objects" },
	{ -3005, "Key already exists error" },
	{ -3006, "Key does not exist" },
	{ -3007, "Invalid pixel format to perform current operation" },
	{ -3008, "Issue in python module" },
	{ -3009, "Function not implemented in current environment" },
	{ -3010, "Error in image backend" },
};

/* Each FaceModel constant and its name; the model file is that name with MODEL_EXTENSION. */
static const struct { int model; const char *name; } models[] = {
	{ 1001, "face_detector_3a" },
	{ 1002, "face_detector_3b" },
	{ 1003, "face_detector_3c" },
	{ 1004, "face_detector_4a" },
	{ 1005, "face_detector_4b" },
	{ 1006, "face_detector_4bq" },
	{ 1102, "face_encoder_8a" },
	{ 1103, "face_encoder_8b" },
	{ 1104, "face_encoder_9a" },
	{ 1105, "face_encoder_9b" },
	{ 1106, "face_encoder_9c" },
	{ 1152, "face_periocular_encoder_2a" },
	{ 1202, "face_encoding_quality_estimator_3a" },
	{ 1301, "face_landmarks_estimator_2a" },
	{ 1350, "face_age_estimator_1a" },
	{ 1401, "face_attributes_classifier_2a" },
	{ 1450, "face_expression_classifier_1a" },
	{ 1510, "eye_openness_detector_1a" },
	{ 1520, "eye_redness_detector_1a" },
	{ 1531, "eye_gaze_estimator_2a" },
	{ 1550, "face_background_uniformity_1a" },
	{ 1601, "face_mask_classifier_2a" },
	{ 1651, "face_occlusion_detector_2a" },
	{ 1700, "face_pose_estimator_1a" },
	{ 1801, "face_color_based_pad_2a" },
	{ 1802, "face_color_based_pad_3a" },
	{ 1810, "face_blurriness_detector_1a" },
	{ 1831, "face_attack_support_detector_2a" },
	{ 1841, "face_attack_support_detector_3a" },
	{ 1850, "face_depth_based_pad_2a" },
	{ 1870, "face_background_segmenter_1a" },
	{ 1871, "face_segmenter_2a" },
	{ 1872, "compression_artifact_remover_1a" },
};

#define MODEL_COUNT ((int)(sizeof(models) / sizeof(models[0])))
#define MODEL_EXTENSION ".id3nn"

/* Which models are loaded, by their index in models[]. */
static int loaded[MODEL_COUNT];

static int model_index(int model)
{
	int i;

	for (i = 0; i < MODEL_COUNT; i++)
		if (models[i].model == model)
			return i;
	return -1;
}

int model_loaded(int model)
{
	int i = model_index(model);

	return i >= 0 && loaded[i];
}

static jstring error_message(JNIEnv *env, jint code)
{
	char text[64];
	size_t i;

	for (i = 0; i < sizeof(messages) / sizeof(messages[0]); i++)
		if (messages[i].code == code)
			return (*env)->NewStringUTF(env, messages[i].text);
	snprintf(text, sizeof(text), "unknown error code %d", (int)code);
	return (*env)->NewStringUTF(env, text);
}

/* Every enum class declares the same message lookup. */
#define ERROR_MESSAGE(cls) \
	JNIEXPORT jstring JNICALL Java_eu_id3_face_##cls##_nGetFaceErrorMessage(JNIEnv *env, jclass c, jint code) \
	{ (void)c; return error_message(env, code); }

ERROR_MESSAGE(FaceAttackSupport)
ERROR_MESSAGE(FaceError)
ERROR_MESSAGE(FaceExpression)
ERROR_MESSAGE(FaceMatcherThreshold)
ERROR_MESSAGE(FaceModel)
ERROR_MESSAGE(FaceSegmentationLabel)
ERROR_MESSAGE(FaceTemplateFormat)
ERROR_MESSAGE(ImageError)
ERROR_MESSAGE(ImageFormat)
ERROR_MESSAGE(LicenseError)
ERROR_MESSAGE(LicenseHardwareCodeType)
ERROR_MESSAGE(LicenseType)
ERROR_MESSAGE(PadStatus)
ERROR_MESSAGE(PixelFormat)
ERROR_MESSAGE(PoolingMethod)
ERROR_MESSAGE(PortraitInstruction)
ERROR_MESSAGE(PortraitStatus)
ERROR_MESSAGE(ProcessingUnit)
ERROR_MESSAGE(SubjectPosition)
ERROR_MESSAGE(TrackingStatus)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLibrary_nGetModelFileName(JNIEnv *env, jclass c, jint model, jbyteArray fileName, jintArray fileNameSize)
{
	char name[128];
	int i = model_index(model);

	(void)c;
	if (i < 0)
		return FACE_INVALID_PARAMETER;
	snprintf(name, sizeof(name), "%s%s", models[i].name, MODEL_EXTENSION);
	return put_string(env, fileName, fileNameSize, name);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLibrary_nGetVersion(JNIEnv *env, jclass c, jbyteArray libraryVersion, jintArray libraryVersionSize)
{
	char version[48];

	(void)c;
	snprintf(version, sizeof(version), "%d.%d.%d", VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD);
	return put_string(env, libraryVersion, libraryVersionSize, version);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLibrary_nGetVersionEx(JNIEnv *env, jclass c, jobject version)
{
	(void)c;
	if (version == NULL)
		return FACE_INVALID_PARAMETER;
	set_field_int(env, version, "major", VERSION_MAJOR);
	set_field_int(env, version, "minor", VERSION_MINOR);
	set_field_int(env, version, "build", VERSION_BUILD);
	return ERR_SUCCESS;
}

/* The model must be known and asked for on the CPU, the only processing unit here. */
static int check_model(int model, int processingUnit)
{
	if (model_index(model) < 0)
		return FACE_INVALID_PARAMETER;
	if (processingUnit != PU_CPU)
		return FACE_PROCESSING_UNIT_UNAVAILABLE;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLibrary_nLoadModel(JNIEnv *env, jclass c, jstring modelPath, jint faceModel, jint processingUnit)
{
	char path[4096];
	char *dir;
	struct stat st;
	int err = check_model(faceModel, processingUnit);

	(void)c;
	if (err != ERR_SUCCESS)
		return err;
	dir = get_string(env, modelPath);
	if (dir == NULL)
		return FACE_INVALID_MODEL_PATH;
	snprintf(path, sizeof(path), "%s/%s%s", dir, models[model_index(faceModel)].name, MODEL_EXTENSION);
	free(dir);
	if (stat(path, &st) != 0 || !S_ISREG(st.st_mode))
		return FACE_INVALID_MODEL_PATH;
	loaded[model_index(faceModel)] = 1;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLibrary_nLoadModelBuffer(JNIEnv *env, jclass c, jbyteArray modelBytes, jint faceModel, jint processingUnit)
{
	int err = check_model(faceModel, processingUnit);

	(void)c;
	if (err != ERR_SUCCESS)
		return err;
	if (modelBytes == NULL)
		return FACE_INVALID_PARAMETER;
	loaded[model_index(faceModel)] = 1;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLibrary_nUnloadModel(JNIEnv *env, jclass c, jint faceModel, jint processingUnit)
{
	int err = check_model(faceModel, processingUnit);

	(void)env;
	(void)c;
	if (err != ERR_SUCCESS)
		return err;
	loaded[model_index(faceModel)] = 0;
	return ERR_SUCCESS;
}
