/*
 * Part of the stand-in for the native face library (id3Face): the lists and dictionary of the
 * image side (PointList, StringList, ImageList, ImageDict), each holding its own copies.
 */
#include "common.h"
#include "collections.h"
#include "eu_id3_face_PointList.h"
#include "eu_id3_face_StringList.h"
#include "eu_id3_face_ImageList.h"
#include "eu_id3_face_ImageDict.h"

/* An ImageList: its own copies of the images. */
typedef struct { int count, capacity; Img *items; } ImageList;

/* An ImageDict: entries in insertion order, each a key and its own copy of an image. */
typedef struct { char *key; Img img; } ImageEntry;
typedef struct { int count, capacity; ImageEntry *items; } ImageDict;

/* ---- PointList (FaceError codes) ---- */

int points_add(PointList *list, Pt p)
{
	return array_add(ARRAY(list), &p, NULL);
}

int points_copy(PointList *dst, const PointList *src)
{
	return array_copy(ARRAY(dst), src->items, src->count, NULL, NULL);
}

void points_free(PointList *list)
{
	array_free(ARRAY(list), NULL);
}

#define GET_POINTS(var, h) PointList *var = HANDLE(PointList, h); if (var == NULL) return FACE_INVALID_HANDLE

/* nInitialize, nDispose and nCopyTo of PointList. */
JNI_OBJECT(PointList, PointList, FACE, points_free, points_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nAdd(JNIEnv *env, jclass c, jlong handle, jobject pointItem)
{
	GET_POINTS(list, handle);
	if (pointItem == NULL)
		return FACE_INVALID_PARAMETER;
	return points_add(list, get_point(env, pointItem));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nGet(JNIEnv *env, jclass c, jlong handle, jint index, jobject pointItem)
{
	GET_POINTS(list, handle);
	if (index < 0 || index >= list->count || pointItem == NULL)
		return FACE_INVALID_PARAMETER;
	set_point(env, pointItem, list->items[index]);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nSet(JNIEnv *env, jclass c, jlong handle, jint index, jobject pointItem)
{
	GET_POINTS(list, handle);
	if (index < 0 || index >= list->count || pointItem == NULL)
		return FACE_INVALID_PARAMETER;
	list->items[index] = get_point(env, pointItem);
	return ERR_SUCCESS;
}

/* nGetCount, nClear, nRemoveAt and nResize of PointList: new items are the point (0, 0). */
JNI_LIST(PointList, PointList, FACE, NULL, NULL, NULL)

/* ---- StringList (FaceError codes) ---- */

/* An item's free and copy. */
static void string_free(char **item)
{
	free(*item);
}

static int string_copy(char **dst, char *const *src)
{
	char *copy = strdup(*src);

	if (copy == NULL)
		return FACE_INVALID_PARAMETER;
	free(*dst);
	*dst = copy;
	return ERR_SUCCESS;
}

/* The item a resize adds: an empty string. */
static const char *const empty_string = "";

int strings_add(StringList *list, const char *text)
{
	if (text == NULL)
		return FACE_INVALID_PARAMETER;
	return array_add(ARRAY(list), &text, (ItemCopy)string_copy);
}

void strings_clear(StringList *list)
{
	array_clear(ARRAY(list), (ItemFree)string_free);
}

static void strings_free(StringList *list)
{
	array_free(ARRAY(list), (ItemFree)string_free);
}

#define GET_STRINGS(var, h) StringList *var = HANDLE(StringList, h); if (var == NULL) return FACE_INVALID_HANDLE

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(StringList));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_dispose(env, pHandle, (ItemFree)strings_free);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nAdd(JNIEnv *env, jclass c, jlong handle, jstring item)
{
	char *text;
	int err;
	GET_STRINGS(list, handle);

	text = get_string(env, item);
	err = strings_add(list, text);
	free(text);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nGet(JNIEnv *env, jclass c, jlong handle, jint index, jbyteArray item, jintArray itemSizeArray)
{
	GET_STRINGS(list, handle);
	if (index < 0 || index >= list->count)
		return FACE_INVALID_PARAMETER;
	return put_string(env, item, itemSizeArray, list->items[index]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nSet(JNIEnv *env, jclass c, jlong handle, jint index, jstring item)
{
	char *text;
	GET_STRINGS(list, handle);

	if (index < 0 || index >= list->count || item == NULL)
		return FACE_INVALID_PARAMETER;
	text = get_string(env, item);
	if (text == NULL)
		return FACE_INVALID_PARAMETER;
	free(list->items[index]);
	list->items[index] = text;
	return ERR_SUCCESS;
}

/* nGetCount, nClear, nRemoveAt and nResize of StringList: new items are empty strings. */
JNI_LIST(StringList, StringList, FACE, string_free, &empty_string, string_copy)

/* ---- ImageList (ImageError codes) ---- */

#define GET_IMAGES(var, h) ImageList *var = HANDLE(ImageList, h); if (var == NULL) return IMAGE_INVALID_HANDLE
#define GET_IMAGE(var, h) Img *var = HANDLE(Img, h); if (var == NULL) return IMAGE_INVALID_HANDLE

/* The ImageError code of an array helper's failure. */
static int image_err(int err)
{
	return err == ERR_SUCCESS ? ERR_SUCCESS : IMAGE_INVALID_PARAMETER;
}

static void images_free(ImageList *list)
{
	array_free(ARRAY(list), (ItemFree)img_free);
}

static int images_copy(ImageList *dst, const ImageList *src)
{
	return image_err(array_copy(ARRAY(dst), src->items, src->count, (ItemCopy)img_copy, (ItemFree)img_free));
}

/* nInitialize, nDispose and nCopyTo of ImageList. */
JNI_OBJECT(ImageList, ImageList, IMAGE, images_free, images_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nAdd(JNIEnv *env, jclass c, jlong handle, jlong imageHandle)
{
	GET_IMAGES(list, handle);
	GET_IMAGE(img, imageHandle);
	return image_err(array_add(ARRAY(list), img, (ItemCopy)img_copy));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nGet(JNIEnv *env, jclass c, jlong handle, jint index, jlong imageHandle)
{
	GET_IMAGES(list, handle);
	GET_IMAGE(img, imageHandle);
	if (index < 0 || index >= list->count)
		return IMAGE_INVALID_PARAMETER;
	return img_copy(img, &list->items[index]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nSet(JNIEnv *env, jclass c, jlong handle, jint index, jlong imageHandle)
{
	GET_IMAGES(list, handle);
	GET_IMAGE(img, imageHandle);
	if (index < 0 || index >= list->count)
		return IMAGE_INVALID_PARAMETER;
	return img_copy(&list->items[index], img);
}

/* nGetCount, nClear, nRemoveAt and nResize of ImageList: new items are empty images. */
JNI_LIST(ImageList, ImageList, IMAGE, img_free, NULL, NULL)

/* ---- ImageDict (ImageError codes) ---- */

#define GET_DICT(var, h) ImageDict *var = HANDLE(ImageDict, h); if (var == NULL) return IMAGE_INVALID_HANDLE

/* An entry's free and copy. */
static void entry_free(ImageEntry *entry)
{
	free(entry->key);
	img_free(&entry->img);
}

static int entry_copy(ImageEntry *dst, const ImageEntry *src)
{
	char *key = strdup(src->key);

	if (key == NULL || img_copy(&dst->img, &src->img) != ERR_SUCCESS) {
		free(key);
		return IMAGE_INVALID_PARAMETER;
	}
	free(dst->key);
	dst->key = key;
	return ERR_SUCCESS;
}

static void dict_free(ImageDict *dict)
{
	array_free(ARRAY(dict), (ItemFree)entry_free);
}

static int dict_copy(ImageDict *dst, const ImageDict *src)
{
	return image_err(array_copy(ARRAY(dst), src->items, src->count, (ItemCopy)entry_copy, (ItemFree)entry_free));
}

/* The index of the key, or -1. */
static int dict_find(const ImageDict *dict, const char *key)
{
	return array_find_key(dict->items, dict->count, sizeof(ImageEntry), key);
}

/* Adds a copy of key and img; the key must be new. */
static int dict_add(ImageDict *dict, const char *key, const Img *img)
{
	ImageEntry entry = { (char *)key, *img };

	if (dict_find(dict, key) >= 0)
		return IMAGE_KEY_ALREADY_EXISTS;
	return image_err(array_add(ARRAY(dict), &entry, (ItemCopy)entry_copy));
}

/* The key of a call as a new string; NULL (IMAGE_INVALID_PARAMETER) for a null key. */
#define GET_KEY(var, key) char *var = get_string(env, key); if (var == NULL) return IMAGE_INVALID_PARAMETER

/* nInitialize, nDispose and nCopyTo of ImageDict. */
JNI_OBJECT(ImageDict, ImageDict, IMAGE, dict_free, dict_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nGetKeys(JNIEnv *env, jclass c, jlong handle, jlong keysHandle)
{
	StringList *keys = HANDLE(StringList, keysHandle);
	int i;
	GET_DICT(dict, handle);

	if (keys == NULL)
		return IMAGE_INVALID_HANDLE;
	/* The keys in the order they were added. */
	strings_clear(keys);
	for (i = 0; i < dict->count; i++)
		if (strings_add(keys, dict->items[i].key) != ERR_SUCCESS)
			return IMAGE_INVALID_PARAMETER;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nAdd(JNIEnv *env, jclass c, jlong handle, jstring key, jlong imageHandle)
{
	int err;
	GET_DICT(dict, handle);
	GET_IMAGE(img, imageHandle);
	GET_KEY(name, key);

	err = dict_add(dict, name, img);
	free(name);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nGet(JNIEnv *env, jclass c, jlong handle, jstring key, jlong imageHandle)
{
	int i;
	GET_DICT(dict, handle);
	GET_IMAGE(img, imageHandle);
	GET_KEY(name, key);

	i = dict_find(dict, name);
	free(name);
	return i < 0 ? IMAGE_KEY_NOT_FOUND : img_copy(img, &dict->items[i].img);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nSet(JNIEnv *env, jclass c, jlong handle, jstring key, jlong imageHandle)
{
	int i;
	GET_DICT(dict, handle);
	GET_IMAGE(img, imageHandle);
	GET_KEY(name, key);

	/* Set updates an existing key only. */
	i = dict_find(dict, name);
	free(name);
	return i < 0 ? IMAGE_KEY_NOT_FOUND : img_copy(&dict->items[i].img, img);
}

/* nGetCount and nClear of ImageDict. */
JNI_DICT(ImageDict, ImageDict, IMAGE, entry_free)

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nContainsKey(JNIEnv *env, jclass c, jlong handle, jstring key, jbooleanArray resultArray)
{
	jboolean found;
	GET_DICT(dict, handle);
	GET_KEY(name, key);

	found = dict_find(dict, name) >= 0 ? JNI_TRUE : JNI_FALSE;
	free(name);
	if (resultArray != NULL && (*env)->GetArrayLength(env, resultArray) > 0)
		(*env)->SetBooleanArrayRegion(env, resultArray, 0, 1, &found);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nRemove(JNIEnv *env, jclass c, jlong handle, jstring key)
{
	int i;
	GET_DICT(dict, handle);
	GET_KEY(name, key);

	i = dict_find(dict, name);
	free(name);
	if (i < 0)
		return IMAGE_KEY_NOT_FOUND;
	return array_remove(ARRAY(dict), i, (ItemFree)entry_free);
}
