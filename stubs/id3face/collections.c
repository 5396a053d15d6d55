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
