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
typedef struct { int count, capacity; TemplateEntry *items; } TemplateDict;

/* ---- Entries: a key and its own copy of a template ---- */

void template_entry_free(TemplateEntry *entry)
{
	free(entry->key);
	template_free(&entry->tpl);
}

int template_entry_copy(TemplateEntry *dst, const TemplateEntry *src)
{
	int err = template_copy(&dst->tpl, &src->tpl);

	if (err != ERR_SUCCESS)
		return err;
	free(dst->key);
	dst->key = strdup(src->key);
	return ERR_SUCCESS;
}

int template_entry_add(void **items, int *count, int *capacity, size_t size, const char *key, const Template *tpl)
{
	TemplateEntry entry = { (char *)key, *tpl };

	return array_add(items, count, capacity, size, &entry, (ItemCopy)template_entry_copy);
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
	Candidate c = { (char *)(id ? id : ""), score };

	return array_add(ARRAY(list), &c, (ItemCopy)candidate_copy);
}

void candidates_clear(CandidateList *list)
{
	array_clear(ARRAY(list), (ItemFree)candidate_free);
}

static void candidates_free(CandidateList *list)
{
	array_free(ARRAY(list), (ItemFree)candidate_free);
}

static int candidates_copy(CandidateList *dst, const CandidateList *src)
{
	return array_copy(ARRAY(dst), src->items, src->count, (ItemCopy)candidate_copy, (ItemFree)candidate_free);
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
	return handle_dispose(env, handleArray, NULL);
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

static void templates_free(TemplateList *list)
{
	array_free(ARRAY(list), (ItemFree)template_free);
}

static int templates_copy(TemplateList *dst, const TemplateList *src)
{
	return array_copy(ARRAY(dst), src->items, src->count, (ItemCopy)template_copy, (ItemFree)template_free);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTemplateList_nAdd(JNIEnv *env, jclass c, jlong handle, jlong itemHandle)
{
	if (handle == 0 || itemHandle == 0)
		return FACE_INVALID_HANDLE;
	return array_add(ARRAY(HANDLE(TemplateList, handle)), HANDLE(Template, itemHandle), (ItemCopy)template_copy);
}

/* nInitialize, nDispose and nCopyTo of FaceTemplateList. */
JNI_OBJECT(FaceTemplateList, TemplateList, FACE, templates_free, templates_copy)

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

/* nGetCount, nClear, nRemoveAt and nResize of FaceTemplateList: items past a new size are dropped,
 * new ones are empty templates. */
JNI_LIST(FaceTemplateList, TemplateList, FACE, template_free, NULL, NULL)

/* ---- FaceTemplateDict ---- */

static void dict_free(TemplateDict *dict)
{
	array_free(ARRAY(dict), (ItemFree)template_entry_free);
}

static int dict_copy(TemplateDict *dst, const TemplateDict *src)
{
	return array_copy(ARRAY(dst), src->items, src->count, (ItemCopy)template_entry_copy, (ItemFree)template_entry_free);
}

/* nInitialize, nDispose and nCopyTo of FaceTemplateDict. */
JNI_OBJECT(FaceTemplateDict, TemplateDict, FACE, dict_free, dict_copy)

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
	if (array_find_key(dict->items, dict->count, sizeof(TemplateEntry), name) >= 0)
		err = FACE_INVALID_PARAMETER;
	else
		err = template_entry_add(ARRAY(dict), name, HANDLE(Template, itemHandle));
	free(name);
	return err;
}

/* Finds the entry of a key; OBJECT_DOES_NOT_EXIST when missing. */
static int dict_lookup(JNIEnv *env, jlong handle, jstring key, int *index)
{
	TemplateDict *dict = HANDLE(TemplateDict, handle);
	char *name;

	if (dict == NULL)
		return FACE_INVALID_HANDLE;
	name = get_string(env, key);
	if (name == NULL)
		return FACE_INVALID_PARAMETER;
	*index = array_find_key(dict->items, dict->count, sizeof(TemplateEntry), name);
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

/* nGetCount and nClear of FaceTemplateDict. */
JNI_DICT(FaceTemplateDict, TemplateDict, FACE, template_entry_free)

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
	return array_remove(ARRAY(dict), i, (ItemFree)template_entry_free);
}

/* ---- FaceCandidate ---- */

/* nInitialize, nDispose and nCopyTo of FaceCandidate. */
JNI_OBJECT(FaceCandidate, Candidate, FACE, candidate_free, candidate_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceCandidate_nGetId(JNIEnv *env, jclass c, jlong candidate, jbyteArray id, jintArray idSizeArray)
{
	if (candidate == 0)
		return FACE_INVALID_HANDLE;
	return put_string(env, id, idSizeArray, HANDLE(Candidate, candidate)->id ? HANDLE(Candidate, candidate)->id : "");
}

JNI_GETTER(FaceCandidate, Candidate, Score, jint, put_int, score)

/* ---- FaceCandidateList ---- */

/* nInitialize, nDispose and nCopyTo of FaceCandidateList. */
JNI_OBJECT(FaceCandidateList, CandidateList, FACE, candidates_free, candidates_copy)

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

/* The candidate a resize adds: an empty id and score 0. */
static const Candidate blank_candidate = { "", 0 };

/* nGetCount, nClear, nRemoveAt and nResize of FaceCandidateList: candidates past a new size are
 * dropped, new ones are copies of blank_candidate. */
JNI_LIST(FaceCandidateList, CandidateList, FACE, candidate_free, &blank_candidate, candidate_copy)
