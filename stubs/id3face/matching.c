/*
 * Part of the stand-in for the native face library (id3Face): FaceMatcher, the lists and dicts
 * of templates (FaceTemplateList, FaceTemplateDict) and the candidates a search gives
 * (FaceCandidate, FaceCandidateList).
 */
#include "common.h"
#include "templates.h"
#include "collections.h"
#include "eu_id3_face_FaceMatcher.h"
#include "eu_id3_face_FaceTemplateList.h"
#include "eu_id3_face_FaceTemplateDict.h"
#include "eu_id3_face_FaceCandidate.h"
#include "eu_id3_face_FaceCandidateList.h"

enum { POOLING_AVERAGE = 0, POOLING_MAXIMUM = 1 };

/* A matcher has no settings; it is a handle all the same. */
typedef struct { int unused; } Matcher;

typedef struct { int count, capacity; Template *items; } TemplateList;

/* A dict keeps its entries in the order they were added. */
typedef struct { char *key; Template tpl; } TemplateEntry;
typedef struct { int count, capacity; TemplateEntry *items; } TemplateDict;

/* Makes room for one more item in a list of items of the given size. */
static int grow(void **items, int *capacity, int count, size_t size)
{
	void *more;
	int capacity2;

	if (count < *capacity)
		return ERR_SUCCESS;
	capacity2 = *capacity ? *capacity * 2 : 8;
	more = realloc(*items, capacity2 * size);
	if (more == NULL)
		return FACE_INVALID_PARAMETER;
	*items = more;
	*capacity = capacity2;
	return ERR_SUCCESS;
}

/* ---- Candidates ---- */

void candidate_free(Candidate *c)
{
	free(c->id);
	memset(c, 0, sizeof(*c));
}

int candidate_copy(Candidate *dst, const Candidate *src)
{
	char *id;

	if (dst == src)
		return ERR_SUCCESS;
	id = src->id ? strdup(src->id) : NULL;
	free(dst->id);
	dst->id = id;
	dst->score = src->score;
	return ERR_SUCCESS;
}

int candidates_add(CandidateList *list, const char *id, int score)
{
	int err = grow((void **)&list->items, &list->capacity, list->count, sizeof(Candidate));

	if (err != ERR_SUCCESS)
		return err;
	list->items[list->count].id = strdup(id ? id : "");
	list->items[list->count].score = score;
	list->count++;
	return ERR_SUCCESS;
}

void candidates_clear(CandidateList *list)
{
	int i;

	for (i = 0; i < list->count; i++)
		candidate_free(&list->items[i]);
	list->count = 0;
}

void candidates_rank(CandidateList *list, int max)
{
	Candidate c;
	int i, j;

	/* Insertion sort: stable, so equal scores keep their order. */
	for (i = 1; i < list->count; i++) {
		c = list->items[i];
		for (j = i; j > 0 && list->items[j - 1].score < c.score; j--)
			list->items[j] = list->items[j - 1];
		list->items[j] = c;
	}
	while (list->count > max)
		candidate_free(&list->items[--list->count]);
}

/* ---- FaceMatcher ---- */

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceMatcher_nInitialize(JNIEnv *env, jclass c, jlongArray handleArray)
{
	return handle_new(env, handleArray, sizeof(Matcher));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceMatcher_nDispose(JNIEnv *env, jclass c, jlongArray handleArray)
{
	free(handle_get(env, handleArray));
	handle_clear(env, handleArray);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceMatcher_nCompareTemplates(JNIEnv *env, jclass c, jlong handle, jlong referenceHandle, jlong probeHandle, jintArray scoreArray)
{
	int score, err;

	if (handle == 0 || referenceHandle == 0 || probeHandle == 0)
		return FACE_INVALID_HANDLE;
	err = match_templates(HANDLE(Template, referenceHandle), HANDLE(Template, probeHandle), &score);
	if (err == ERR_SUCCESS)
		put_int(env, scoreArray, score);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceMatcher_nCompareTemplateLists(JNIEnv *env, jclass c, jlong handle, jlong referenceListHandle, jlong probeListHandle, jint poolingMethod, jintArray scoreArray)
{
	const TemplateList *refs = HANDLE(TemplateList, referenceListHandle);
	const TemplateList *probes = HANDLE(TemplateList, probeListHandle);
	long long sum = 0;
	int i, j, score, best = 0, err;

	if (handle == 0 || refs == NULL || probes == NULL)
		return FACE_INVALID_HANDLE;
	if (refs->count == 0 || probes->count == 0 || (poolingMethod != POOLING_AVERAGE && poolingMethod != POOLING_MAXIMUM))
		return FACE_INVALID_PARAMETER;
	/* Pooling: the mean (AVERAGE) or the best (MAXIMUM) of the scores of every pair. */
	for (i = 0; i < refs->count; i++)
		for (j = 0; j < probes->count; j++) {
			err = match_templates(&refs->items[i], &probes->items[j], &score);
			if (err != ERR_SUCCESS)
				return err;
			sum += score;
			best = score > best ? score : best;
		}
	put_int(env, scoreArray, poolingMethod == POOLING_MAXIMUM ? best : (int)(sum / (refs->count * probes->count)));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceMatcher_nSearchTemplate(JNIEnv *env, jclass c, jlong handle, jlong referenceDictHandle, jlong probeHandle, jint maxCandidates, jlong candidateListHandle)
{
	const TemplateDict *dict = HANDLE(TemplateDict, referenceDictHandle);
	CandidateList *list = HANDLE(CandidateList, candidateListHandle);
	int i, score, err;

	if (handle == 0 || dict == NULL || probeHandle == 0 || list == NULL)
		return FACE_INVALID_HANDLE;
	if (maxCandidates < 1)
		return FACE_INVALID_PARAMETER;
	candidates_clear(list);
	/* Search: every reference scored against the probe, the best maxCandidates kept. */
	for (i = 0; i < dict->count; i++) {
		err = match_templates(&dict->items[i].tpl, HANDLE(Template, probeHandle), &score);
		if (err == ERR_SUCCESS)
			err = candidates_add(list, dict->items[i].key, score);
		if (err != ERR_SUCCESS) {
			candidates_clear(list);
			return err;
		}
	}
	candidates_rank(list, maxCandidates);
	return ERR_SUCCESS;
}

/* ---- FaceTemplateList ---- */

static void templates_clear(TemplateList *list)
{
	int i;

	for (i = 0; i < list->count; i++)
		template_free(&list->items[i]);
	list->count = 0;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nInitialize(JNIEnv *env, jclass c, jlongArray handleOut)
{
	return handle_new(env, handleOut, sizeof(TemplateList));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nDispose(JNIEnv *env, jclass c, jlongArray handleOut)
{
	TemplateList *list = handle_get(env, handleOut);

	if (list != NULL) {
		templates_clear(list);
		free(list->items);
		free(list);
	}
	handle_clear(env, handleOut);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nClear(JNIEnv *env, jclass c, jlong handle)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	templates_clear(HANDLE(TemplateList, handle));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nAdd(JNIEnv *env, jclass c, jlong handle, jlong itemHandle)
{
	TemplateList *list = HANDLE(TemplateList, handle);
	int err;

	if (list == NULL || itemHandle == 0)
		return FACE_INVALID_HANDLE;
	err = grow((void **)&list->items, &list->capacity, list->count, sizeof(Template));
	if (err != ERR_SUCCESS)
		return err;
	memset(&list->items[list->count], 0, sizeof(Template));
	err = template_copy(&list->items[list->count], HANDLE(Template, itemHandle));
	if (err == ERR_SUCCESS)
		list->count++;
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nCopyTo(JNIEnv *env, jclass c, jlong sourceHandle, jlong destinationHandle)
{
	TemplateList *src = HANDLE(TemplateList, sourceHandle);
	int i, err = ERR_SUCCESS;

	if (src == NULL || destinationHandle == 0)
		return FACE_INVALID_HANDLE;
	if (sourceHandle == destinationHandle)
		return ERR_SUCCESS;
	templates_clear(HANDLE(TemplateList, destinationHandle));
	for (i = 0; i < src->count && err == ERR_SUCCESS; i++)
		err = Java_eu_id3_face_FaceTemplateList_nAdd(env, c, destinationHandle, (jlong)(intptr_t)&src->items[i]);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nGet(JNIEnv *env, jclass c, jlong handle, jint index, jlong itemHandle)
{
	TemplateList *list = HANDLE(TemplateList, handle);

	if (list == NULL || itemHandle == 0)
		return FACE_INVALID_HANDLE;
	if (index < 0 || index >= list->count)
		return FACE_INVALID_PARAMETER;
	return template_copy(HANDLE(Template, itemHandle), &list->items[index]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nSet(JNIEnv *env, jclass c, jlong handle, jint index, jlong itemHandle)
{
	TemplateList *list = HANDLE(TemplateList, handle);

	if (list == NULL || itemHandle == 0)
		return FACE_INVALID_HANDLE;
	if (index < 0 || index >= list->count)
		return FACE_INVALID_PARAMETER;
	return template_copy(&list->items[index], HANDLE(Template, itemHandle));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nGetCount(JNIEnv *env, jclass c, jlong handle, jintArray countOut)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	put_int(env, countOut, HANDLE(TemplateList, handle)->count);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nRemoveAt(JNIEnv *env, jclass c, jlong handle, jint index)
{
	TemplateList *list = HANDLE(TemplateList, handle);

	if (list == NULL)
		return FACE_INVALID_HANDLE;
	if (index < 0 || index >= list->count)
		return FACE_INVALID_PARAMETER;
	template_free(&list->items[index]);
	memmove(&list->items[index], &list->items[index + 1], (list->count - index - 1) * sizeof(Template));
	list->count--;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nResize(JNIEnv *env, jclass c, jlong handle, jint newSize)
{
	TemplateList *list = HANDLE(TemplateList, handle);
	int err;

	if (list == NULL)
		return FACE_INVALID_HANDLE;
	if (newSize < 0)
		return FACE_INVALID_PARAMETER;
	/* Resize: items past the new size are dropped, new ones are empty templates. */
	while (list->count > newSize)
		template_free(&list->items[--list->count]);
	while (list->count < newSize) {
		err = grow((void **)&list->items, &list->capacity, list->count, sizeof(Template));
		if (err != ERR_SUCCESS)
			return err;
		memset(&list->items[list->count++], 0, sizeof(Template));
	}
	return ERR_SUCCESS;
}

/* ---- FaceTemplateDict ---- */

static int dict_find(const TemplateDict *dict, const char *key)
{
	int i;

	for (i = 0; key != NULL && i < dict->count; i++)
		if (strcmp(dict->items[i].key, key) == 0)
			return i;
	return -1;
}

static void dict_clear(TemplateDict *dict)
{
	int i;

	for (i = 0; i < dict->count; i++) {
		free(dict->items[i].key);
		template_free(&dict->items[i].tpl);
	}
	dict->count = 0;
}

/* Adds a copy of the template under a new key. */
static int dict_add(TemplateDict *dict, const char *key, const Template *tpl)
{
	TemplateEntry *entry;
	int err = grow((void **)&dict->items, &dict->capacity, dict->count, sizeof(TemplateEntry));

	if (err != ERR_SUCCESS)
		return err;
	entry = &dict->items[dict->count];
	memset(entry, 0, sizeof(*entry));
	err = template_copy(&entry->tpl, tpl);
	if (err != ERR_SUCCESS)
		return err;
	entry->key = strdup(key);
	dict->count++;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(TemplateDict));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	TemplateDict *dict = handle_get(env, pHandle);

	if (dict != NULL) {
		dict_clear(dict);
		free(dict->items);
		free(dict);
	}
	handle_clear(env, pHandle);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nCopyTo(JNIEnv *env, jclass c, jlong handle, jlong targetHandle)
{
	TemplateDict *src = HANDLE(TemplateDict, handle), *dst = HANDLE(TemplateDict, targetHandle);
	int i, err = ERR_SUCCESS;

	if (src == NULL || dst == NULL)
		return FACE_INVALID_HANDLE;
	if (src == dst)
		return ERR_SUCCESS;
	dict_clear(dst);
	for (i = 0; i < src->count && err == ERR_SUCCESS; i++)
		err = dict_add(dst, src->items[i].key, &src->items[i].tpl);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nGetKeys(JNIEnv *env, jclass c, jlong handle, jlong keysHandle)
{
	TemplateDict *dict = HANDLE(TemplateDict, handle);
	int i, err = ERR_SUCCESS;

	if (dict == NULL || keysHandle == 0)
		return FACE_INVALID_HANDLE;
	strings_clear(HANDLE(StringList, keysHandle));
	for (i = 0; i < dict->count && err == ERR_SUCCESS; i++)
		err = strings_add(HANDLE(StringList, keysHandle), dict->items[i].key);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nClear(JNIEnv *env, jclass c, jlong handle)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	dict_clear(HANDLE(TemplateDict, handle));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nAdd(JNIEnv *env, jclass c, jlong handle, jstring key, jlong itemHandle)
{
	TemplateDict *dict = HANDLE(TemplateDict, handle);
	char *name;
	int err;

	if (dict == NULL || itemHandle == 0)
		return FACE_INVALID_HANDLE;
	name = get_string(env, key);
	if (name == NULL)
		return FACE_INVALID_PARAMETER;
	/* A key already there: INVALID_PARAMETER (set replaces it). */
	err = dict_find(dict, name) >= 0 ? FACE_INVALID_PARAMETER : dict_add(dict, name, HANDLE(Template, itemHandle));
	free(name);
	return err;
}

/* Finds the entry of a key; OBJECT_DOES_NOT_EXIST when missing. */
static int dict_lookup(JNIEnv *env, jlong handle, jstring key, int *index)
{
	char *name;

	if (handle == 0)
		return FACE_INVALID_HANDLE;
	name = get_string(env, key);
	if (name == NULL)
		return FACE_INVALID_PARAMETER;
	*index = dict_find(HANDLE(TemplateDict, handle), name);
	free(name);
	return *index < 0 ? ERR_OBJECT_DOES_NOT_EXIST : ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nGet(JNIEnv *env, jclass c, jlong handle, jstring key, jlong itemHandle)
{
	int i, err;

	if (itemHandle == 0)
		return FACE_INVALID_HANDLE;
	err = dict_lookup(env, handle, key, &i);
	if (err != ERR_SUCCESS)
		return err;
	return template_copy(HANDLE(Template, itemHandle), &HANDLE(TemplateDict, handle)->items[i].tpl);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nSet(JNIEnv *env, jclass c, jlong handle, jstring key, jlong itemHandle)
{
	int i, err;

	if (itemHandle == 0)
		return FACE_INVALID_HANDLE;
	err = dict_lookup(env, handle, key, &i);
	if (err != ERR_SUCCESS)
		return err;
	return template_copy(&HANDLE(TemplateDict, handle)->items[i].tpl, HANDLE(Template, itemHandle));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nGetCount(JNIEnv *env, jclass c, jlong handle, jintArray countArray)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	put_int(env, countArray, HANDLE(TemplateDict, handle)->count);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nContainsKey(JNIEnv *env, jclass c, jlong handle, jstring key, jbooleanArray resultArray)
{
	jboolean found;
	int i, err = dict_lookup(env, handle, key, &i);

	if (err != ERR_SUCCESS && err != ERR_OBJECT_DOES_NOT_EXIST)
		return err;
	found = i >= 0 ? JNI_TRUE : JNI_FALSE;
	if (resultArray != NULL && (*env)->GetArrayLength(env, resultArray) > 0)
		(*env)->SetBooleanArrayRegion(env, resultArray, 0, 1, &found);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateDict_nRemove(JNIEnv *env, jclass c, jlong handle, jstring key)
{
	TemplateDict *dict = HANDLE(TemplateDict, handle);
	int i, err = dict_lookup(env, handle, key, &i);

	if (err != ERR_SUCCESS)
		return err;
	free(dict->items[i].key);
	template_free(&dict->items[i].tpl);
	memmove(&dict->items[i], &dict->items[i + 1], (dict->count - i - 1) * sizeof(TemplateEntry));
	dict->count--;
	return ERR_SUCCESS;
}

/* ---- FaceCandidate ---- */

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidate_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(Candidate));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidate_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	Candidate *candidate = handle_get(env, pHandle);

	if (candidate != NULL) {
		candidate_free(candidate);
		free(candidate);
	}
	handle_clear(env, pHandle);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidate_nCopyTo(JNIEnv *env, jclass c, jlong source, jlong destination)
{
	if (source == 0 || destination == 0)
		return FACE_INVALID_HANDLE;
	return candidate_copy(HANDLE(Candidate, destination), HANDLE(Candidate, source));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidate_nGetId(JNIEnv *env, jclass c, jlong candidate, jbyteArray id, jintArray idSizeArray)
{
	if (candidate == 0)
		return FACE_INVALID_HANDLE;
	return put_string(env, id, idSizeArray, HANDLE(Candidate, candidate)->id ? HANDLE(Candidate, candidate)->id : "");
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidate_nGetScore(JNIEnv *env, jclass c, jlong candidate, jintArray scoreArray)
{
	if (candidate == 0)
		return FACE_INVALID_HANDLE;
	put_int(env, scoreArray, HANDLE(Candidate, candidate)->score);
	return ERR_SUCCESS;
}

/* ---- FaceCandidateList ---- */

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nInitialize(JNIEnv *env, jclass c, jlongArray pHandle)
{
	return handle_new(env, pHandle, sizeof(CandidateList));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nDispose(JNIEnv *env, jclass c, jlongArray pHandle)
{
	CandidateList *list = handle_get(env, pHandle);

	if (list != NULL) {
		candidates_clear(list);
		free(list->items);
		free(list);
	}
	handle_clear(env, pHandle);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nCopyTo(JNIEnv *env, jclass c, jlong source, jlong destination)
{
	CandidateList *src = HANDLE(CandidateList, source), *dst = HANDLE(CandidateList, destination);
	int i, err = ERR_SUCCESS;

	if (src == NULL || dst == NULL)
		return FACE_INVALID_HANDLE;
	if (src == dst)
		return ERR_SUCCESS;
	candidates_clear(dst);
	for (i = 0; i < src->count && err == ERR_SUCCESS; i++)
		err = candidates_add(dst, src->items[i].id, src->items[i].score);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nClear(JNIEnv *env, jclass c, jlong list)
{
	if (list == 0)
		return FACE_INVALID_HANDLE;
	candidates_clear(HANDLE(CandidateList, list));
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nAdd(JNIEnv *env, jclass c, jlong list, jlong candidate)
{
	if (list == 0 || candidate == 0)
		return FACE_INVALID_HANDLE;
	return candidates_add(HANDLE(CandidateList, list), HANDLE(Candidate, candidate)->id, HANDLE(Candidate, candidate)->score);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nGet(JNIEnv *env, jclass c, jlong list, jint index, jlong candidate)
{
	if (list == 0 || candidate == 0)
		return FACE_INVALID_HANDLE;
	if (index < 0 || index >= HANDLE(CandidateList, list)->count)
		return FACE_INVALID_PARAMETER;
	return candidate_copy(HANDLE(Candidate, candidate), &HANDLE(CandidateList, list)->items[index]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nSet(JNIEnv *env, jclass c, jlong list, jint index, jlong candidate)
{
	if (list == 0 || candidate == 0)
		return FACE_INVALID_HANDLE;
	if (index < 0 || index >= HANDLE(CandidateList, list)->count)
		return FACE_INVALID_PARAMETER;
	return candidate_copy(&HANDLE(CandidateList, list)->items[index], HANDLE(Candidate, candidate));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nGetCount(JNIEnv *env, jclass c, jlong list, jintArray countArray)
{
	if (list == 0)
		return FACE_INVALID_HANDLE;
	put_int(env, countArray, HANDLE(CandidateList, list)->count);
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nRemoveAt(JNIEnv *env, jclass c, jlong list, jint index)
{
	CandidateList *l = HANDLE(CandidateList, list);

	if (l == NULL)
		return FACE_INVALID_HANDLE;
	if (index < 0 || index >= l->count)
		return FACE_INVALID_PARAMETER;
	candidate_free(&l->items[index]);
	memmove(&l->items[index], &l->items[index + 1], (l->count - index - 1) * sizeof(Candidate));
	l->count--;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidateList_nResize(JNIEnv *env, jclass c, jlong list, jint newSize)
{
	CandidateList *l = HANDLE(CandidateList, list);
	int err;

	if (l == NULL)
		return FACE_INVALID_HANDLE;
	if (newSize < 0)
		return FACE_INVALID_PARAMETER;
	/* Resize: candidates past the new size are dropped, new ones have an empty id and score 0. */
	while (l->count > newSize)
		candidate_free(&l->items[--l->count]);
	while (l->count < newSize) {
		err = candidates_add(l, "", 0);
		if (err != ERR_SUCCESS)
			return err;
	}
	return ERR_SUCCESS;
}
