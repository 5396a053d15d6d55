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

/* An ImageDict: keys in insertion order, each with its own copy of an image. */
typedef struct { int count, capacity; char **keys; Img *items; } ImageDict;

/* Makes room for need items of size bytes in *items (capacity doubling); 0 when it fails. */
static int reserve(void **items, int *capacity, int need, size_t size)
{
	int cap = *capacity > 0 ? *capacity : 4;
	void *grown;

	if (need <= *capacity)
		return 1;
	while (cap < need)
		cap *= 2;
	grown = realloc(*items, (size_t)cap * size);
	if (grown == NULL)
		return 0;
	*items = grown;
	*capacity = cap;
	return 1;
}

/* Removes item index of count items of size bytes, closing the gap. */
static void remove_item(void *items, int count, int index, size_t size)
{
	memmove((char *)items + index * size, (char *)items + (index + 1) * size, (count - index - 1) * size);
}

/* ---- PointList (FaceError codes) ---- */

int points_add(PointList *list, Pt p)
{
	if (!reserve((void **)&list->items, &list->capacity, list->count + 1, sizeof(Pt)))
		return FACE_INVALID_PARAMETER;
	list->items[list->count++] = p;
	return ERR_SUCCESS;
}

int points_copy(PointList *dst, const PointList *src)
{
	if (dst == src)
		return ERR_SUCCESS;
	if (!reserve((void **)&dst->items, &dst->capacity, src->count, sizeof(Pt)))
		return FACE_INVALID_PARAMETER;
	if (src->count > 0)
		memcpy(dst->items, src->items, src->count * sizeof(Pt));
	dst->count = src->count;
	return ERR_SUCCESS;
}

void points_free(PointList *list)
{
	free(list->items);
	memset(list, 0, sizeof(*list));
}

#define GET_POINTS(var, h) PointList *var = HANDLE(PointList, h); if (var == NULL) return FACE_INVALID_HANDLE

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(PointList));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	PointList *list = handle_get(env, pHandle);

	if (list != NULL) {
		points_free(list);
		free(list);
		handle_clear(env, pHandle);
	}
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nCopyTo(JNIEnv *env, jclass c, jlong sourceHandle, jlong targetHandle)
{
	GET_POINTS(src, sourceHandle);
	GET_POINTS(dst, targetHandle);
	return points_copy(dst, src);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nClear(JNIEnv *env, jclass c, jlong handle)
{
	GET_POINTS(list, handle);
	list->count = 0;
	return ERR_SUCCESS;
}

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

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nGetCount(JNIEnv *env, jclass c, jlong handle, jintArray countArray)
{
	GET_POINTS(list, handle);
	put_int(env, countArray, list->count);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nRemoveAt(JNIEnv *env, jclass c, jlong handle, jint index)
{
	GET_POINTS(list, handle);
	if (index < 0 || index >= list->count)
		return FACE_INVALID_PARAMETER;
	remove_item(list->items, list->count--, index, sizeof(Pt));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_PointList_nResize(JNIEnv *env, jclass c, jlong handle, jint newSize)
{
	GET_POINTS(list, handle);
	if (newSize < 0)
		return FACE_INVALID_PARAMETER;
	if (!reserve((void **)&list->items, &list->capacity, newSize, sizeof(Pt)))
		return FACE_INVALID_PARAMETER;
	/* New items are the point (0, 0). */
	if (newSize > list->count)
		memset(list->items + list->count, 0, (newSize - list->count) * sizeof(Pt));
	list->count = newSize;
	return ERR_SUCCESS;
}

/* ---- StringList (FaceError codes) ---- */

int strings_add(StringList *list, const char *text)
{
	char *copy;

	if (text == NULL || !reserve((void **)&list->items, &list->capacity, list->count + 1, sizeof(char *)))
		return FACE_INVALID_PARAMETER;
	copy = strdup(text);
	if (copy == NULL)
		return FACE_INVALID_PARAMETER;
	list->items[list->count++] = copy;
	return ERR_SUCCESS;
}

void strings_clear(StringList *list)
{
	while (list->count > 0)
		free(list->items[--list->count]);
}

#define GET_STRINGS(var, h) StringList *var = HANDLE(StringList, h); if (var == NULL) return FACE_INVALID_HANDLE

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(StringList));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	StringList *list = handle_get(env, pHandle);

	if (list != NULL) {
		strings_clear(list);
		free(list->items);
		free(list);
		handle_clear(env, pHandle);
	}
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nClear(JNIEnv *env, jclass c, jlong handle)
{
	GET_STRINGS(list, handle);
	strings_clear(list);
	return ERR_SUCCESS;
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

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nGetCount(JNIEnv *env, jclass c, jlong handle, jintArray countArray)
{
	GET_STRINGS(list, handle);
	put_int(env, countArray, list->count);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nRemoveAt(JNIEnv *env, jclass c, jlong handle, jint index)
{
	GET_STRINGS(list, handle);
	if (index < 0 || index >= list->count)
		return FACE_INVALID_PARAMETER;
	free(list->items[index]);
	remove_item(list->items, list->count--, index, sizeof(char *));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_StringList_nResize(JNIEnv *env, jclass c, jlong handle, jint newSize)
{
	GET_STRINGS(list, handle);
	if (newSize < 0)
		return FACE_INVALID_PARAMETER;
	while (list->count > newSize)
		free(list->items[--list->count]);
	/* New items are empty strings. */
	while (list->count < newSize)
		if (strings_add(list, "") != ERR_SUCCESS)
			return FACE_INVALID_PARAMETER;
	return ERR_SUCCESS;
}

/* ---- ImageList (ImageError codes) ---- */

#define GET_IMAGES(var, h) ImageList *var = HANDLE(ImageList, h); if (var == NULL) return IMAGE_INVALID_HANDLE
#define GET_IMAGE(var, h) Img *var = HANDLE(Img, h); if (var == NULL) return IMAGE_INVALID_HANDLE

static void images_clear(ImageList *list)
{
	while (list->count > 0)
		img_free(&list->items[--list->count]);
}

/* Appends a copy of img (an empty image for NULL). */
static int images_add(ImageList *list, const Img *img)
{
	Img *item;

	if (!reserve((void **)&list->items, &list->capacity, list->count + 1, sizeof(Img)))
		return IMAGE_INVALID_PARAMETER;
	item = &list->items[list->count];
	memset(item, 0, sizeof(*item));
	if (img != NULL && img_copy(item, img) != ERR_SUCCESS)
		return IMAGE_INVALID_PARAMETER;
	list->count++;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(ImageList)) == ERR_SUCCESS ? ERR_SUCCESS : IMAGE_INVALID_PARAMETER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	ImageList *list = handle_get(env, pHandle);

	if (list != NULL) {
		images_clear(list);
		free(list->items);
		free(list);
		handle_clear(env, pHandle);
	}
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nCopyTo(JNIEnv *env, jclass c, jlong handle, jlong dstHandle)
{
	int i, err = ERR_SUCCESS;
	GET_IMAGES(src, handle);
	GET_IMAGES(dst, dstHandle);

	if (src == dst)
		return ERR_SUCCESS;
	images_clear(dst);
	for (i = 0; err == ERR_SUCCESS && i < src->count; i++)
		err = images_add(dst, &src->items[i]);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nClear(JNIEnv *env, jclass c, jlong handle)
{
	GET_IMAGES(list, handle);
	images_clear(list);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nAdd(JNIEnv *env, jclass c, jlong handle, jlong imageHandle)
{
	GET_IMAGES(list, handle);
	GET_IMAGE(img, imageHandle);
	return images_add(list, img);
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

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nGetCount(JNIEnv *env, jclass c, jlong handle, jintArray countArray)
{
	GET_IMAGES(list, handle);
	put_int(env, countArray, list->count);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nRemoveAt(JNIEnv *env, jclass c, jlong handle, jint index)
{
	GET_IMAGES(list, handle);
	if (index < 0 || index >= list->count)
		return IMAGE_INVALID_PARAMETER;
	img_free(&list->items[index]);
	remove_item(list->items, list->count--, index, sizeof(Img));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageList_nResize(JNIEnv *env, jclass c, jlong handle, jint newSize)
{
	GET_IMAGES(list, handle);
	if (newSize < 0)
		return IMAGE_INVALID_PARAMETER;
	while (list->count > newSize)
		img_free(&list->items[--list->count]);
	/* New items are empty images. */
	while (list->count < newSize)
		if (images_add(list, NULL) != ERR_SUCCESS)
			return IMAGE_INVALID_PARAMETER;
	return ERR_SUCCESS;
}

/* ---- ImageDict (ImageError codes) ---- */

#define GET_DICT(var, h) ImageDict *var = HANDLE(ImageDict, h); if (var == NULL) return IMAGE_INVALID_HANDLE

/* The index of the key, or -1. */
static int dict_find(const ImageDict *dict, const char *key)
{
	int i;

	for (i = 0; i < dict->count; i++)
		if (strcmp(dict->keys[i], key) == 0)
			return i;
	return -1;
}

static void dict_remove(ImageDict *dict, int index)
{
	free(dict->keys[index]);
	img_free(&dict->items[index]);
	remove_item(dict->keys, dict->count, index, sizeof(char *));
	remove_item(dict->items, dict->count, index, sizeof(Img));
	dict->count--;
}

static void dict_clear(ImageDict *dict)
{
	while (dict->count > 0)
		dict_remove(dict, dict->count - 1);
}

/* Adds a copy of key and img; the key must be new. */
static int dict_add(ImageDict *dict, const char *key, const Img *img)
{
	int capacity = dict->capacity; /* keys and items grow alike from the same capacity */
	Img *item;

	if (dict_find(dict, key) >= 0)
		return IMAGE_KEY_ALREADY_EXISTS;
	if (!reserve((void **)&dict->keys, &capacity, dict->count + 1, sizeof(char *))
	    || !reserve((void **)&dict->items, &dict->capacity, dict->count + 1, sizeof(Img)))
		return IMAGE_INVALID_PARAMETER;
	item = &dict->items[dict->count];
	memset(item, 0, sizeof(*item));
	dict->keys[dict->count] = strdup(key);
	if (dict->keys[dict->count] == NULL || img_copy(item, img) != ERR_SUCCESS) {
		free(dict->keys[dict->count]);
		img_free(item);
		return IMAGE_INVALID_PARAMETER;
	}
	dict->count++;
	return ERR_SUCCESS;
}

/* The key of a call as a new string; NULL (IMAGE_INVALID_PARAMETER) for a null key. */
#define GET_KEY(var, key) char *var = get_string(env, key); if (var == NULL) return IMAGE_INVALID_PARAMETER

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(ImageDict)) == ERR_SUCCESS ? ERR_SUCCESS : IMAGE_INVALID_PARAMETER;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	ImageDict *dict = handle_get(env, pHandle);

	if (dict != NULL) {
		dict_clear(dict);
		free(dict->keys);
		free(dict->items);
		free(dict);
		handle_clear(env, pHandle);
	}
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nCopyTo(JNIEnv *env, jclass c, jlong handle, jlong dstHandle)
{
	int i, err = ERR_SUCCESS;
	GET_DICT(src, handle);
	GET_DICT(dst, dstHandle);

	if (src == dst)
		return ERR_SUCCESS;
	dict_clear(dst);
	for (i = 0; err == ERR_SUCCESS && i < src->count; i++)
		err = dict_add(dst, src->keys[i], &src->items[i]);
	return err;
}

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
		if (strings_add(keys, dict->keys[i]) != ERR_SUCCESS)
			return IMAGE_INVALID_PARAMETER;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nClear(JNIEnv *env, jclass c, jlong handle)
{
	GET_DICT(dict, handle);
	dict_clear(dict);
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
	return i < 0 ? IMAGE_KEY_NOT_FOUND : img_copy(img, &dict->items[i]);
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
	return i < 0 ? IMAGE_KEY_NOT_FOUND : img_copy(&dict->items[i], img);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_ImageDict_nGetCount(JNIEnv *env, jclass c, jlong handle, jintArray countArray)
{
	GET_DICT(dict, handle);
	put_int(env, countArray, dict->count);
	return ERR_SUCCESS;
}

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
	dict_remove(dict, i);
	return ERR_SUCCESS;
}
