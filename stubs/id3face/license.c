/*
 * Part of the stand-in for the native face library (id3Face): FaceLicense. The licence check stays
 * in force and the stand-in holds no key, so no licence ever passes it: a missing file is
 * LICENSE_NOT_FOUND, any content INVALID_LICENSE, and with no licence loaded every detail and
 * module call answers LICENSE_NOT_FOUND. There is no licence server: activation and reactivation
 * answer UNREACHABLE_SERVER without any network call. Hardware codes are hashes of this machine.
 */
#include "common.h"
#include "eu_id3_face_FaceLicense.h"
#include <sys/stat.h>
#include <unistd.h>

enum { HW_LINUX_OS = 3 };

/* FNV-1a (64 bit) of len bytes, continued from hash. */
static uint64_t fnv1a(uint64_t hash, const void *data, size_t len)
{
	const uint8_t *bytes = data;
	size_t i;

	for (i = 0; i < len; i++) {
		hash ^= bytes[i];
		hash *= 0x100000001b3ULL;
	}
	return hash;
}

#define FNV_OFFSET 0xcbf29ce484222325ULL

/* A hardware code is its hash written as 16 upper-case hex digits. */
static int put_code(JNIEnv *env, jbyteArray code, jintArray codeSize, uint64_t hash)
{
	char text[17];

	snprintf(text, sizeof(text), "%016llX", (unsigned long long)hash);
	return put_string(env, code, codeSize, text);
}

/* A licence file: missing (or not a regular file) is LICENSE_NOT_FOUND; any content is refused. */
static int check_path(JNIEnv *env, jstring licensePath)
{
	struct stat st;
	char *path = get_string(env, licensePath);
	int found;

	if (path == NULL)
		return LICENSE_INVALID_PARAMETER;
	found = stat(path, &st) == 0 && S_ISREG(st.st_mode);
	free(path);
	return found ? LICENSE_INVALID_LICENSE : LICENSE_NOT_FOUND;
}

/* Licence bytes: there is no key to verify them with, so any content is refused. */
static int check_data(jbyteArray licenseData)
{
	return licenseData == NULL ? LICENSE_INVALID_PARAMETER : LICENSE_INVALID_LICENSE;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nCheckLicense(JNIEnv *env, jclass c, jstring licensePath)
{
	return check_path(env, licensePath);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nCheckLicenseBuffer(JNIEnv *env, jclass c, jbyteArray licenseData)
{
	return check_data(licenseData);
}

/* With a card the licence is checked first; it never passes, so no challenge is written. */
JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nCheckLicenseWithCard(JNIEnv *env, jclass c, jstring licensePath, jbyteArray challengeR1, jintArray challengeR1Size)
{
	return check_path(env, licensePath);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nCheckLicenseBufferWithCard(JNIEnv *env, jclass c, jbyteArray licenseData, jbyteArray challengeR1, jintArray challengeR1Size)
{
	return check_data(licenseData);
}

/* No card check was ever started (none passes), so there is no licence to finalize. */
JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nFinalizeCheckLicenseWithCard(JNIEnv *env, jclass c, jbyteArray cryptogram)
{
	return cryptogram == NULL ? LICENSE_INVALID_PARAMETER : LICENSE_NOT_FOUND;
}

/* Activation and reactivation need the licence server, which the stand-in never reaches. */
JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nActivate(JNIEnv *env, jclass c, jstring hardwareCode, jstring login, jstring password, jstring productReference, jstring commentary, jstring path)
{
	return LICENSE_UNREACHABLE_SERVER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nActivateBuffer(JNIEnv *env, jclass c, jstring hardwareCode, jstring login, jstring password, jstring productReference, jstring commentary, jbyteArray licenseFileBuffer, jintArray licenseFileBufferSize)
{
	return LICENSE_UNREACHABLE_SERVER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nActivateActivationKey(JNIEnv *env, jclass c, jstring hardwareCode, jstring activationKey, jstring commentary, jstring path)
{
	return LICENSE_UNREACHABLE_SERVER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nActivateActivationKeyBuffer(JNIEnv *env, jclass c, jstring hardwareCode, jstring activationKey, jstring commentary, jbyteArray licenseFileBuffer, jintArray licenseFileBufferSize)
{
	return LICENSE_UNREACHABLE_SERVER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nActivateSerialKey(JNIEnv *env, jclass c, jstring hardwareCode, jstring serialKey, jstring commentary, jstring path)
{
	return LICENSE_UNREACHABLE_SERVER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nActivateSerialKeyBuffer(JNIEnv *env, jclass c, jstring hardwareCode, jstring serialKey, jstring commentary, jbyteArray licenseFileBuffer, jintArray licenseFileBufferSize)
{
	return LICENSE_UNREACHABLE_SERVER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nReactivate(JNIEnv *env, jclass c, jstring hardwareCode, jstring productReference, jstring path)
{
	return LICENSE_UNREACHABLE_SERVER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nReactivateBuffer(JNIEnv *env, jclass c, jstring hardwareCode, jstring productReference, jbyteArray licenseFileBuffer, jintArray licenseFileBufferSize)
{
	return LICENSE_UNREACHABLE_SERVER;
}

/* The host's code: the hash of /etc/machine-id without its trailing whitespace, or of the host
 * name when that file can't be read. */
JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nGetHostHardwareCode(JNIEnv *env, jclass c, jint hardwareCodeType, jbyteArray code, jintArray codeSize)
{
	char id[256] = "";
	FILE *file;
	size_t len = 0;

	if (hardwareCodeType != HW_LINUX_OS)
		return LICENSE_DEVICE_NOT_COMPATIBLE;
	file = fopen("/etc/machine-id", "r");
	if (file != NULL) {
		len = fread(id, 1, sizeof(id) - 1, file);
		fclose(file);
	}
	while (len > 0 && (id[len - 1] == '\n' || id[len - 1] == ' ' || id[len - 1] == '\r'))
		len--;
	if (len == 0) {
		gethostname(id, sizeof(id) - 1);
		len = strlen(id);
	}
	return put_code(env, code, codeSize, fnv1a(FNV_OFFSET, id, len));
}

/* A drive's code: the hash of the path string and then of the device id the path lies on. */
JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_nGetExternalDriveHardwareCode(JNIEnv *env, jclass c, jint hardwareCodeType, jbyteArray code, jintArray codeSize, jstring externalDrivePath)
{
	struct stat st;
	uint64_t hash, device;
	char *path;
	int found;

	if (hardwareCodeType != HW_LINUX_OS)
		return LICENSE_DEVICE_NOT_COMPATIBLE;
	path = get_string(env, externalDrivePath);
	if (path == NULL)
		return LICENSE_INVALID_PARAMETER;
	found = stat(path, &st) == 0;
	hash = fnv1a(FNV_OFFSET, path, strlen(path));
	free(path);
	if (!found)
		return LICENSE_INVALID_PARAMETER;
	device = (uint64_t)st.st_dev;
	return put_code(env, code, codeSize, fnv1a(hash, &device, sizeof(device)));
}

/* No licence is ever loaded, so each of its details and modules is LICENSE_NOT_FOUND. */
#define NO_LICENSE(method, ...) \
	JNIEXPORT jint JNICALL Java_eu_id3_face_FaceLicense_##method(JNIEnv *env, jclass c, __VA_ARGS__) \
	{ return LICENSE_NOT_FOUND; }

NO_LICENSE(nGetExpiryDate, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetLicenseFileHardwareCode, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetLicenseFileSerial, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetLicenseName, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetLicenseOwner, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetLicensePath, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetProductReference, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetLicenseType, jintArray out)
NO_LICENSE(nGetRemainingDays, jintArray out)
NO_LICENSE(nGetModuleCount, jintArray out)
NO_LICENSE(nGetModuleName, jint index, jbyteArray out, jintArray outSize)
NO_LICENSE(nGetModuleValue, jstring name, jintArray out)
NO_LICENSE(nCheckModule, jstring moduleName)
