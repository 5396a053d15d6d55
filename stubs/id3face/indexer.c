/*
 * Part of the stand-in for the native face library (id3Face): FaceIndexer, a bounded store of
 * templates of one format under unique ids, searched by the matching rule of templates.c.
 */
#include "common.h"
#include "templates.h"
#include "eu_id3_face_FaceIndexer.h"

/* The entries are keyed by id; room for maximum of them is made when the indexer is created. format
 * is 0 until then (create or fromFile). */
typedef struct { int count, capacity; TemplateEntry *items; int format, maximum; } Indexer;

/* The index file: a tag, format, maximum and count, then each entry as the byte length of its id,
 * the id, the byte length of its template and the template's bytes. */
static const char INDEX_TAG[4] = { 'I', '3', 'F', 'X' };

static int index_find(const Indexer *indexer, const char *id)
{
	return array_find_key(indexer->items, indexer->count, sizeof(TemplateEntry), id);
}

static void index_free(Indexer *indexer)
{
	array_free(ARRAY(indexer), (ItemFree)template_entry_free);
	memset(indexer, 0, sizeof(*indexer));
}

/* Sets the format and room for maximum entries of an indexer not created yet. */
static int index_create(Indexer *indexer, int maximum, int format)
{
	if (indexer->format != 0)
		return FACE_INDEXER_ALREADY_INITIALIZED;
	if (maximum < 1 || !template_format_known(format))
		return FACE_INVALID_PARAMETER;
	free(indexer->items);
	indexer->items = calloc(maximum, sizeof(TemplateEntry));
	if (indexer->items == NULL)
		return FACE_INVALID_PARAMETER;
	indexer->format = format;
	indexer->maximum = indexer->capacity = maximum;
	return ERR_SUCCESS;
}

/* Adds a copy of the template: of the indexer's format, under a new id, while there is room. */
static int index_add(Indexer *indexer, const Template *tpl, const char *id)
{
	if (id == NULL)
		return FACE_INVALID_PARAMETER;
	if (tpl->format != indexer->format || tpl->length == 0)
		return FACE_INDEXER_INVALID_TEMPLATE_DATA;
	if (index_find(indexer, id) >= 0)
		return FACE_INDEXER_ID_ALREADY_EXISTS;
	if (indexer->count >= indexer->maximum)
		return FACE_INDEXER_FULL;
	return template_entry_add(ARRAY(indexer), id, tpl);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nInitialize(JNIEnv *env, jclass c, jlongArray indexer)
{
	return handle_new(env, indexer, sizeof(Indexer));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nDispose(JNIEnv *env, jclass c, jlongArray indexer)
{
	return handle_dispose(env, indexer, (ItemFree)index_free);
}

/* The getters of the indexer's format and sizes. */
JNI_GETTER(FaceIndexer, Indexer, Format, jint, put_int, format)
JNI_GETTER(FaceIndexer, Indexer, MaximumTemplateCount, jint, put_int, maximum)
JNI_GETTER(FaceIndexer, Indexer, TemplateCount, jint, put_int, count)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nAddTemplate(JNIEnv *env, jclass c, jlong indexer, jlong template, jstring id)
{
	char *name;
	int err;

	if (indexer == 0 || template == 0)
		return FACE_INVALID_HANDLE;
	name = get_string(env, id);
	err = index_add(HANDLE(Indexer, indexer), HANDLE(Template, template), name);
	free(name);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nCreate(JNIEnv *env, jclass c, jlong indexer, jint maximumTemplateCount, jint format)
{
	if (indexer == 0)
		return FACE_INVALID_HANDLE;
	return index_create(HANDLE(Indexer, indexer), maximumTemplateCount, format);
}

/* Finds the entry of an id; INDEXER_ID_NOT_FOUND when missing. */
static int index_lookup(JNIEnv *env, jlong indexer, jstring id, int *index)
{
	char *name;

	if (indexer == 0)
		return FACE_INVALID_HANDLE;
	name = get_string(env, id);
	*index = index_find(HANDLE(Indexer, indexer), name);
	free(name);
	return *index < 0 ? FACE_INDEXER_ID_NOT_FOUND : ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nDeleteTemplate(JNIEnv *env, jclass c, jlong indexer, jstring id)
{
	Indexer *index = HANDLE(Indexer, indexer);
	int i, err = index_lookup(env, indexer, id, &i);

	if (err != ERR_SUCCESS)
		return err;
	return array_remove(ARRAY(index), i, (ItemFree)template_entry_free);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nGetTemplate(JNIEnv *env, jclass c, jlong indexer, jstring id, jlong template)
{
	int i, err;

	if (template == 0)
		return FACE_INVALID_HANDLE;
	err = index_lookup(env, indexer, id, &i);
	if (err != ERR_SUCCESS)
		return err;
	return template_copy(HANDLE(Template, template), &HANDLE(Indexer, indexer)->items[i].tpl);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nResize(JNIEnv *env, jclass c, jlong indexer, jint maximumCount)
{
	Indexer *index = HANDLE(Indexer, indexer);
	TemplateEntry *items;

	if (index == NULL)
		return FACE_INVALID_HANDLE;
	/* Resize: room for maximumCount entries, never below the entries held. */
	if (maximumCount < 1 || maximumCount < index->count)
		return FACE_INVALID_PARAMETER;
	items = realloc(index->items, maximumCount * sizeof(TemplateEntry));
	if (items == NULL)
		return FACE_INVALID_PARAMETER;
	index->items = items;
	index->maximum = index->capacity = maximumCount;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nSearchTemplate(JNIEnv *env, jclass c, jlong indexer, jlong probe, jint maxCandidates, jlong candidates)
{
	Indexer *index = HANDLE(Indexer, indexer);
	CandidateList *list = HANDLE(CandidateList, candidates);
	int i, score, err = ERR_SUCCESS;

	if (index == NULL || probe == 0 || list == NULL)
		return FACE_INVALID_HANDLE;
	if (maxCandidates < 1)
		return FACE_INVALID_PARAMETER;
	if (HANDLE(Template, probe)->format != index->format || HANDLE(Template, probe)->length == 0)
		return FACE_INDEXER_INVALID_TEMPLATE_DATA;
	candidates_clear(list);
	/* Search: every entry scored against the probe, the best maxCandidates kept. */
	for (i = 0; i < index->count && err == ERR_SUCCESS; i++) {
		err = match_templates(&index->items[i].tpl, HANDLE(Template, probe), &score);
		if (err == ERR_SUCCESS)
			err = candidates_add(list, index->items[i].key, score);
	}
	if (err != ERR_SUCCESS) {
		candidates_clear(list);
		return err;
	}
	candidates_rank(list, maxCandidates);
	return ERR_SUCCESS;
}

/* Appends len bytes to a growing buffer; 0 when out of memory. */
static int append(uint8_t **buf, int *size, const void *data, int len)
{
	uint8_t *more = realloc(*buf, *size + len);

	if (more == NULL)
		return 0;
	memcpy(more + *size, data, len);
	*buf = more;
	*size += len;
	return 1;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nToFile(JNIEnv *env, jclass c, jlong indexer, jstring path)
{
	Indexer *index = HANDLE(Indexer, indexer);
	int32_t header[3], len;
	uint8_t *buf = NULL, *bytes;
	int size = 0, ok, i, tlen;

	if (index == NULL)
		return FACE_INVALID_HANDLE;
	header[0] = index->format;
	header[1] = index->maximum;
	header[2] = index->count;
	ok = append(&buf, &size, INDEX_TAG, 4) && append(&buf, &size, header, sizeof(header));
	for (i = 0; ok && i < index->count; i++) {
		bytes = template_to_bytes(&index->items[i].tpl, &tlen);
		len = (int32_t)strlen(index->items[i].key);
		ok = bytes != NULL && append(&buf, &size, &len, sizeof(len)) && append(&buf, &size, index->items[i].key, len);
		len = tlen;
		ok = ok && append(&buf, &size, &len, sizeof(len)) && append(&buf, &size, bytes, tlen);
		free(bytes);
	}
	ok = ok && file_write(env, path, buf, size) == ERR_SUCCESS;
	free(buf);
	return ok ? ERR_SUCCESS : FACE_INVALID_PARAMETER;
}

/* Reads a length-prefixed field at *pos; NULL when the bytes run out. */
static const uint8_t *field(const uint8_t *data, int size, int *pos, int32_t *len)
{
	const uint8_t *start;

	if (size - *pos < (int)sizeof(int32_t))
		return NULL;
	memcpy(len, data + *pos, sizeof(int32_t));
	*pos += sizeof(int32_t);
	if (*len < 0 || *len > size - *pos)
		return NULL;
	start = data + *pos;
	*pos += *len;
	return start;
}

/* Loads an index file into an indexer not created yet; any bad byte: INDEXER_INVALID_INDEX_FILE. */
static int index_load(Indexer *index, const uint8_t *data, int size)
{
	Template tpl = { 0 };
	const uint8_t *id, *bytes;
	int32_t header[3], idLen, tplLen;
	char *name;
	int pos = 4 + sizeof(header), i, err;

	if (index->format != 0)
		return FACE_INDEXER_ALREADY_INITIALIZED;
	if (size < pos || memcmp(data, INDEX_TAG, 4) != 0)
		return FACE_INDEXER_INVALID_INDEX_FILE;
	memcpy(header, data + 4, sizeof(header));
	if (header[2] < 0 || header[2] > header[1] || index_create(index, header[1], header[0]) != ERR_SUCCESS)
		return FACE_INDEXER_INVALID_INDEX_FILE;
	for (i = 0, err = ERR_SUCCESS; i < header[2] && err == ERR_SUCCESS; i++) {
		id = field(data, size, &pos, &idLen);
		bytes = id == NULL ? NULL : field(data, size, &pos, &tplLen);
		if (bytes == NULL || template_from_bytes(&tpl, bytes, tplLen) != ERR_SUCCESS) {
			err = FACE_INDEXER_INVALID_INDEX_FILE;
			break;
		}
		name = strndup((const char *)id, idLen);
		err = index_add(index, &tpl, name) == ERR_SUCCESS ? ERR_SUCCESS : FACE_INDEXER_INVALID_INDEX_FILE;
		free(name);
	}
	template_free(&tpl);
	if (err == ERR_SUCCESS && pos != size)
		err = FACE_INDEXER_INVALID_INDEX_FILE;
	if (err != ERR_SUCCESS)
		index_free(index);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceIndexer_nFromFile(JNIEnv *env, jclass c, jlong indexer, jstring path)
{
	if (indexer == 0)
		return FACE_INVALID_HANDLE;
	return parse_file(env, path, HANDLE(Indexer, indexer), (ItemParse)index_load);
}
