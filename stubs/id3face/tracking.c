/*
 * Part of the stand-in for the native face library (id3Face): the face tracker (FaceTracker),
 * TrackedFace and TrackedFaceList. A tracker detects the faces of each frame, encodes them and
 * carries the caller's list from frame to frame by plain matching rules.
 */
#include "common.h"
#include "faces.h"
#include "templates.h"
#include "tracking.h"
#include "eu_id3_face_FaceTracker.h"
#include "eu_id3_face_TrackedFace.h"
#include "eu_id3_face_TrackedFaceList.h"

/* ---- Settings ---- */

void tracker_defaults(TrackerSettings *settings)
{
	memset(settings, 0, sizeof(*settings));
	settings->detector.confidence = 50;
	settings->detector.model = MODEL_FACE_DETECTOR_4B;
	settings->detector.nmsIou = 40;
	settings->detector.unit = PU_CPU;
	settings->detector.threads = 1;
	settings->encoder = MODEL_FACE_ENCODER_9A;
	settings->matchThreshold = 4000; /* FMR10000 */
	settings->minAge = 3;
	settings->maxAge = 30;
}

int tracker_models_loaded(const TrackerSettings *settings)
{
	if (!model_loaded(settings->detector.model) || !model_loaded(settings->encoder))
		return FACE_UNLOADED_MODEL;
	return ERR_SUCCESS;
}

/* ---- Tracked faces and lists ---- */

void tracked_face_free(TrackedFace *face)
{
	face_free(&face->face);
	template_free(&face->tpl);
	memset(face, 0, sizeof(*face));
}

int tracked_face_copy(TrackedFace *dst, const TrackedFace *src)
{
	TrackedFace copy = *src;
	int err;

	if (dst == src)
		return ERR_SUCCESS;
	memset(&copy.face, 0, sizeof(copy.face));
	memset(&copy.tpl, 0, sizeof(copy.tpl));
	err = face_copy(&copy.face, &src->face);
	if (err == ERR_SUCCESS)
		err = template_copy(&copy.tpl, &src->tpl);
	if (err != ERR_SUCCESS) {
		tracked_face_free(&copy);
		return err;
	}
	tracked_face_free(dst);
	*dst = copy;
	return ERR_SUCCESS;
}

/* Adds the face itself (no copy): the list takes it over. */
static int tracked_faces_take(TrackedFaceList *list, const TrackedFace *face)
{
	int err = array_add(ARRAY(list), face, NULL);

	if (err == ERR_SUCCESS && face->face.id > list->lastId)
		list->lastId = face->face.id;
	return err;
}

int tracked_faces_add(TrackedFaceList *list, const TrackedFace *face)
{
	TrackedFace copy;
	int err;

	memset(&copy, 0, sizeof(copy));
	err = tracked_face_copy(&copy, face);
	if (err == ERR_SUCCESS)
		err = tracked_faces_take(list, &copy);
	if (err != ERR_SUCCESS)
		tracked_face_free(&copy);
	return err;
}

int tracked_faces_remove(TrackedFaceList *list, int index)
{
	return array_remove(ARRAY(list), index, (ItemFree)tracked_face_free);
}

void tracked_faces_clear(TrackedFaceList *list)
{
	array_clear(ARRAY(list), (ItemFree)tracked_face_free);
}

int tracked_faces_copy(TrackedFaceList *dst, const TrackedFaceList *src)
{
	int err = array_copy(ARRAY(dst), src->items, src->count,
		(ItemCopy)tracked_face_copy, (ItemFree)tracked_face_free);

	if (err == ERR_SUCCESS)
		dst->lastId = src->lastId;
	return err;
}

void tracked_faces_free(TrackedFaceList *list)
{
	array_free(ARRAY(list), (ItemFree)tracked_face_free);
	list->lastId = 0;
}

int tracked_faces_find(const TrackedFaceList *list, int id)
{
	return faces_find(FACE_ITEMS(list), id);
}

/* ---- Tracking ---- */

static Rect shifted(Rect r, int dx, int dy)
{
	r.left += dx;
	r.top += dy;
	return r;
}

/* Detects the faces of the image and builds each one's template; a face whose template can't be
 * made keeps an empty one (it is then matched by its bounds only). */
static int detect_and_encode(const Img *img, const TrackerSettings *settings, FaceList *found, Template **templates)
{
	int err, j;

	err = tracker_models_loaded(settings);
	if (err != ERR_SUCCESS)
		return err;
	err = detect_faces(img, &settings->detector, found);
	if (err != ERR_SUCCESS)
		return err;
	*templates = calloc(found->count > 0 ? found->count : 1, sizeof(Template));
	if (*templates == NULL)
		return FACE_INVALID_PARAMETER;
	for (j = 0; j < found->count; j++)
		if (encode_face(img, &found->items[j], settings->encoder, &(*templates)[j]) != ERR_SUCCESS)
			template_free(&(*templates)[j]);
	return ERR_SUCCESS;
}

static void release_found(FaceList *found, Template *templates)
{
	int j;

	for (j = 0; templates != NULL && j < found->count; j++)
		template_free(&templates[j]);
	free(templates);
	faces_clear(found);
}

/* Makes a tracked face of a detection; the template is taken over. */
static int new_tracked(TrackedFace *t, const Face *face, Template *tpl, int id, int status, int age)
{
	memset(t, 0, sizeof(*t));
	if (face_copy(&t->face, face) != ERR_SUCCESS)
		return FACE_INVALID_PARAMETER;
	t->face.id = id;
	t->tpl = *tpl;
	memset(tpl, 0, sizeof(*tpl));
	t->predicted = face->bounds;
	t->status = status;
	t->age = age;
	return ERR_SUCCESS;
}

/* Status of a face seen in this frame: CONFIRMED once its age reaches the minimum age. */
static int seen_status(const TrackedFace *t, const TrackerSettings *settings)
{
	return t->age >= settings->minAge ? TS_CONFIRMED : TS_INITIALIZED;
}

/* How well detection f fits tracked face t: their template score plus the overlap of f with t's
 * predicted bounds; -1 when neither the score reaches the match threshold nor the boxes overlap. */
static int affinity(const TrackedFace *t, const Face *f, const Template *tpl, const TrackerSettings *settings)
{
	int score = 0, iou = rect_iou(t->predicted, f->bounds) * 100;

	if (t->tpl.length > 0 && tpl->length > 0 && match_templates(&t->tpl, tpl, &score) != ERR_SUCCESS)
		score = 0;
	if (score < settings->matchThreshold && iou == 0)
		return -1;
	return score + iou;
}

/* A tracked face seen again: it takes the detection's geometry and template, keeps its id, and
 * its predicted bounds follow its last movement. */
static int follow(TrackedFace *t, const Face *f, Template *tpl, const TrackerSettings *settings)
{
	int id = t->face.id;
	int dx = (f->bounds.left + f->bounds.width / 2) - (t->face.bounds.left + t->face.bounds.width / 2);
	int dy = (f->bounds.top + f->bounds.height / 2) - (t->face.bounds.top + t->face.bounds.height / 2);
	Face copy;
	int err;

	memset(&copy, 0, sizeof(copy));
	err = face_copy(&copy, f);
	if (err != ERR_SUCCESS)
		return err;
	face_free(&t->face);
	t->face = copy;
	t->face.id = id;
	template_free(&t->tpl);
	t->tpl = *tpl;
	memset(tpl, 0, sizeof(*tpl));
	t->dx = dx;
	t->dy = dy;
	t->predicted = shifted(f->bounds, dx, dy);
	t->age++;
	t->lost = 0;
	t->status = seen_status(t, settings);
	return ERR_SUCCESS;
}

/* A tracked face not seen in this frame: TEMPORARY_LOST, DELETED once lost for longer than the
 * maximum age; its predicted bounds go on with its last movement. */
static void lose(TrackedFace *t, const TrackerSettings *settings)
{
	t->age++;
	t->lost++;
	t->predicted = shifted(t->predicted, t->dx, t->dy);
	t->status = t->lost > settings->maxAge ? TS_DELETED : TS_TEMPORARY_LOST;
}

int track_faces(const Img *img, const TrackerSettings *settings, TrackedFaceList *list)
{
	FaceList found;
	Template *templates = NULL;
	TrackedFace fresh;
	int *taken = NULL, *followed = NULL;
	int err, i, j, bi, bj, best, a, tracked;

	memset(&found, 0, sizeof(found));
	err = detect_and_encode(img, settings, &found, &templates);
	if (err != ERR_SUCCESS)
		goto done;
	/* Rule: faces DELETED on the previous frame are dropped. */
	for (i = list->count - 1; i >= 0; i--)
		if (list->items[i].status == TS_DELETED)
			tracked_faces_remove(list, i);
	tracked = list->count;
	taken = calloc(found.count + 1, sizeof(int));
	followed = calloc(tracked + 1, sizeof(int));
	if (taken == NULL || followed == NULL) {
		err = FACE_INVALID_PARAMETER;
		goto done;
	}
	/* Rule: the pairs (tracked face, detection) are matched best affinity first, each once. */
	for (;;) {
		best = -1;
		bi = bj = 0;
		for (i = 0; i < tracked; i++)
			for (j = 0; j < found.count; j++) {
				if (followed[i] || taken[j])
					continue;
				a = affinity(&list->items[i], &found.items[j], &templates[j], settings);
				if (a > best) {
					best = a;
					bi = i;
					bj = j;
				}
			}
		if (best < 0)
			break;
		err = follow(&list->items[bi], &found.items[bj], &templates[bj], settings);
		if (err != ERR_SUCCESS)
			goto done;
		followed[bi] = taken[bj] = 1;
	}
	for (i = 0; i < tracked; i++)
		if (!followed[i])
			lose(&list->items[i], settings);
	/* Rule: a detection that matches no tracked face is a new face with the next id. */
	for (j = 0; j < found.count; j++) {
		if (taken[j])
			continue;
		err = new_tracked(&fresh, &found.items[j], &templates[j], list->lastId + 1, TS_INITIALIZED, 1);
		if (err == ERR_SUCCESS) {
			fresh.status = seen_status(&fresh, settings);
			err = tracked_faces_take(list, &fresh);
		}
		if (err != ERR_SUCCESS) {
			tracked_face_free(&fresh);
			goto done;
		}
	}
done:
	free(taken);
	free(followed);
	release_found(&found, templates);
	return err;
}

int detect_tracked_faces(const Img *img, const TrackerSettings *settings, TrackedFaceList *list)
{
	FaceList found;
	Template *templates = NULL;
	TrackedFace face;
	int err, j;

	memset(&found, 0, sizeof(found));
	err = detect_and_encode(img, settings, &found, &templates);
	if (err == ERR_SUCCESS)
		tracked_faces_clear(list);
	/* Rule: each detection becomes an untracked face (status NONE) with the detector's id. */
	for (j = 0; err == ERR_SUCCESS && j < found.count; j++) {
		err = new_tracked(&face, &found.items[j], &templates[j], found.items[j].id, TS_NONE, 0);
		if (err == ERR_SUCCESS)
			err = tracked_faces_take(list, &face);
		if (err != ERR_SUCCESS)
			tracked_face_free(&face);
	}
	release_found(&found, templates);
	return err;
}

/* ---- FaceTracker: a handle points to its TrackerSettings ---- */

#define TRACKER(h) HANDLE(TrackerSettings, h)

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTracker_nInitialize(JNIEnv *env, jclass c, jlongArray handleOut)
{
	int err = handle_new(env, handleOut, sizeof(TrackerSettings));

	if (err == ERR_SUCCESS)
		tracker_defaults(handle_get(env, handleOut));
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTracker_nDispose(JNIEnv *env, jclass c, jlongArray handleOut)
{
	return handle_dispose(env, handleOut, NULL);
}

/* A getter writes one setting; a setter checks the value against its range first. */
#define TRACKER_SETTING(Name, field, low, high) \
	JNI_CHECKED_SETTING(FaceTracker, TrackerSettings, Name, jint, put_int, field, value >= (low) && value <= (high), FACE_INVALID_PARAMETER)

TRACKER_SETTING(ConfidenceThreshold, detector.confidence, 0, 100)
TRACKER_SETTING(NmsIouThreshold, detector.nmsIou, 0, 100)
TRACKER_SETTING(DetectionModel, detector.model, 1001, 1099)
TRACKER_SETTING(EncodingModel, encoder, 1101, 1199)
TRACKER_SETTING(MatchThreshold, matchThreshold, 0, 10000)
TRACKER_SETTING(MinimumTrackedFaceAge, minAge, 1, 0x7fffffff)
TRACKER_SETTING(MaximumTrackedFaceAge, maxAge, 0, 0x7fffffff)
TRACKER_SETTING(ThreadCount, detector.threads, 0, 0x7fffffff)

typedef int (*FrameStep)(const Img *, const TrackerSettings *, TrackedFaceList *);

static int run_step(jlong handle, jlong image, jlong list, FrameStep step)
{
	if (handle == 0 || image == 0 || list == 0)
		return FACE_INVALID_HANDLE;
	return step(HANDLE(Img, image), TRACKER(handle), HANDLE(TrackedFaceList, list));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTracker_nDetectFaces(JNIEnv *env, jclass c, jlong handle, jlong image, jlong list)
{
	return run_step(handle, image, list, detect_tracked_faces);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTracker_nTrackFaces(JNIEnv *env, jclass c, jlong handle, jlong image, jlong list)
{
	return run_step(handle, image, list, track_faces);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_FaceTracker_nWarmUp(JNIEnv *env, jclass c, jlong handle, jint width, jint height)
{
	if (handle == 0)
		return FACE_INVALID_HANDLE;
	if (width <= 0 || height <= 0)
		return FACE_INVALID_IMAGE_SIZE;
	return tracker_models_loaded(TRACKER(handle));
}

/* ---- TrackedFace: a handle points to a TrackedFace; its geometry is DetectedFace's ---- */

#define TFACE(h) HANDLE(TrackedFace, h)
#define CHECK(h) do { if ((h) == 0) return FACE_INVALID_HANDLE; } while (0)
#define TRACKED_MAGIC "TFC1"
/* Tracking state after the face and the template: predicted bounds, status, age, lost, dx, dy. */
#define STATE_INTS 9

static uint8_t *put32(uint8_t *p, int v)
{
	p[0] = (uint8_t)v;
	p[1] = (uint8_t)(v >> 8);
	p[2] = (uint8_t)(v >> 16);
	p[3] = (uint8_t)(v >> 24);
	return p + 4;
}

static int get32(const uint8_t *p)
{
	return (int)((uint32_t)p[0] | (uint32_t)p[1] << 8 | (uint32_t)p[2] << 16 | (uint32_t)p[3] << 24);
}

/* Layout: "TFC1", the face (face_serialise), int32 template size and its bytes
 * (template_to_bytes), then the tracking state as little-endian int32. */
static uint8_t *tracked_serialise(const TrackedFace *t, int *len)
{
	int faceLen = face_serialise(&t->face, NULL), tplLen = 0;
	uint8_t *tpl = template_to_bytes(&t->tpl, &tplLen);
	uint8_t *out, *p;
	int state[STATE_INTS] = { t->predicted.left, t->predicted.top, t->predicted.width,
		t->predicted.height, t->status, t->age, t->lost, t->dx, t->dy };
	int i;

	if (tpl == NULL)
		tplLen = 0;
	*len = 4 + faceLen + 4 + tplLen + 4 * STATE_INTS;
	out = malloc(*len);
	if (out != NULL) {
		memcpy(out, TRACKED_MAGIC, 4);
		p = out + 4 + face_serialise(&t->face, out + 4);
		p = put32(p, tplLen);
		if (tplLen > 0)
			memcpy(p, tpl, tplLen);
		p += tplLen;
		for (i = 0; i < STATE_INTS; i++)
			p = put32(p, state[i]);
	}
	free(tpl);
	return out;
}

static int tracked_parse(TrackedFace *dst, const uint8_t *data, int len)
{
	TrackedFace t;
	int used = 0, tplLen, err;
	const uint8_t *p;

	memset(&t, 0, sizeof(t));
	if (data == NULL || len < 8 || memcmp(data, TRACKED_MAGIC, 4) != 0)
		return FACE_INVALID_PARAMETER;
	err = face_parse(&t.face, data + 4, len - 4, &used);
	p = data + 4 + used;
	if (err == ERR_SUCCESS && (len - (p - data) < 4 || (tplLen = get32(p)) < 0
			|| len - (p - data) != 4 + tplLen + 4 * STATE_INTS))
		err = FACE_INVALID_PARAMETER;
	if (err == ERR_SUCCESS && tplLen > 0 && template_from_bytes(&t.tpl, p + 4, tplLen) != ERR_SUCCESS)
		err = FACE_INVALID_PARAMETER;
	if (err != ERR_SUCCESS) {
		tracked_face_free(&t);
		return err;
	}
	p += 4 + tplLen;
	t.predicted.left = get32(p);
	t.predicted.top = get32(p + 4);
	t.predicted.width = get32(p + 8);
	t.predicted.height = get32(p + 12);
	t.status = get32(p + 16);
	t.age = get32(p + 20);
	t.lost = get32(p + 24);
	t.dx = get32(p + 28);
	t.dy = get32(p + 32);
	if (t.status < TS_NONE || t.status > TS_DELETED) {
		tracked_face_free(&t);
		return FACE_INVALID_PARAMETER;
	}
	tracked_face_free(dst);
	*dst = t;
	return ERR_SUCCESS;
}

/* nInitialize, nDispose and nCopyTo of TrackedFace. */
JNI_OBJECT(TrackedFace, TrackedFace, FACE, tracked_face_free, tracked_face_copy)

/* The geometry natives TrackedFace shares with DetectedFace (faces.h). */
JNI_FACE_GEOMETRY(TrackedFace)

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nGetFaceTemplate(JNIEnv *env, jclass c, jlong handle, jlong faceTemplate)
{
	CHECK(handle);
	CHECK(faceTemplate);
	return template_copy(HANDLE(Template, faceTemplate), &TFACE(handle)->tpl);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nGetPredictedBounds(JNIEnv *env, jclass c, jlong handle, jobject bounds)
{
	CHECK(handle);
	if (bounds == NULL)
		return FACE_INVALID_PARAMETER;
	set_rect(env, bounds, TFACE(handle)->predicted);
	return ERR_SUCCESS;
}

JNI_GETTER(TrackedFace, TrackedFace, TrackingStatus, jint, put_int, status)

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nCreate(JNIEnv *env, jclass c, jlong handle, jobject bounds, jint score, jint id, jlong landmarks)
{
	TrackedFace t;
	int err;

	CHECK(handle);
	CHECK(landmarks);
	if (bounds == NULL)
		return FACE_INVALID_PARAMETER;
	/* Rule: a created face is untracked (status NONE), predicted where it is. */
	memset(&t, 0, sizeof(t));
	t.face.bounds = t.predicted = get_rect(env, bounds);
	t.face.score = score;
	t.face.id = id;
	err = points_copy(&t.face.landmarks, HANDLE(PointList, landmarks));
	if (err != ERR_SUCCESS) {
		tracked_face_free(&t);
		return err;
	}
	tracked_face_free(TFACE(handle));
	*TFACE(handle) = t;
	return ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nFromBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray buffer)
{
	CHECK(handle);
	return parse_array(env, buffer, TFACE(handle), (ItemParse)tracked_parse);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nFromFile(JNIEnv *env, jclass c, jlong handle, jstring filename)
{
	CHECK(handle);
	return parse_file(env, filename, TFACE(handle), (ItemParse)tracked_parse);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nGetAsDetectedFace(JNIEnv *env, jclass c, jlong handle, jlong detectedFace)
{
	Face copy;
	int err;

	CHECK(handle);
	CHECK(detectedFace);
	memset(&copy, 0, sizeof(copy));
	err = face_copy(&copy, &TFACE(handle)->face);
	if (err == ERR_SUCCESS) {
		face_free(HANDLE(Face, detectedFace));
		*HANDLE(Face, detectedFace) = copy;
	}
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nToBuffer(JNIEnv *env, jclass c, jlong handle, jbyteArray buffer, jintArray bufferSize)
{
	uint8_t *data;
	int len, err;

	CHECK(handle);
	data = tracked_serialise(TFACE(handle), &len);
	if (data == NULL)
		return FACE_INVALID_PARAMETER;
	err = put_bytes(env, buffer, bufferSize, data, len);
	free(data);
	return err;
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFace_nToFile(JNIEnv *env, jclass c, jlong handle, jstring filename)
{
	uint8_t *data;
	int len, err;

	CHECK(handle);
	data = tracked_serialise(TFACE(handle), &len);
	err = data == NULL ? FACE_INVALID_PARAMETER : file_write(env, filename, data, len);
	free(data);
	return err;
}

/* ---- TrackedFaceList: a handle points to a TrackedFaceList ---- */

#define TLIST(h) HANDLE(TrackedFaceList, h)
/* An index outside the list. */
#define BAD_INDEX(list, i) ((i) < 0 || (i) >= (list)->count)

/* nInitialize, nDispose and nCopyTo of TrackedFaceList. */
JNI_OBJECT(TrackedFaceList, TrackedFaceList, FACE, tracked_faces_free, tracked_faces_copy)

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFaceList_nAdd(JNIEnv *env, jclass c, jlong handle, jlong item)
{
	CHECK(handle);
	CHECK(item);
	return tracked_faces_add(TLIST(handle), TFACE(item));
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFaceList_nGet(JNIEnv *env, jclass c, jlong handle, jint index, jlong item)
{
	CHECK(handle);
	CHECK(item);
	if (BAD_INDEX(TLIST(handle), index))
		return FACE_INVALID_PARAMETER;
	return tracked_face_copy(TFACE(item), &TLIST(handle)->items[index]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFaceList_nSet(JNIEnv *env, jclass c, jlong handle, jint index, jlong item)
{
	CHECK(handle);
	CHECK(item);
	if (BAD_INDEX(TLIST(handle), index))
		return FACE_INVALID_PARAMETER;
	return tracked_face_copy(&TLIST(handle)->items[index], TFACE(item));
}

/* nGetCount, nClear, nRemoveAt and nResize of TrackedFaceList. Rule: shrinking drops the last faces,
 * growing adds blank ones. */
JNI_LIST(TrackedFaceList, TrackedFaceList, FACE, tracked_face_free, NULL, NULL)

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFaceList_nFindTrackedFace(JNIEnv *env, jclass c, jlong handle, jint id, jlong item)
{
	int i;

	CHECK(handle);
	CHECK(item);
	i = tracked_faces_find(TLIST(handle), id);
	if (i < 0)
		return ERR_OBJECT_DOES_NOT_EXIST;
	return tracked_face_copy(TFACE(item), &TLIST(handle)->items[i]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFaceList_nGetIdList(JNIEnv *env, jclass c, jlong handle, jintArray ids, jintArray idsSize)
{
	CHECK(handle);
	return faces_put_ids(env, FACE_ITEMS(TLIST(handle)), ids, idsSize);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFaceList_nGetLargestFace(JNIEnv *env, jclass c, jlong handle, jlong item)
{
	int i;

	CHECK(handle);
	CHECK(item);
	i = faces_largest(FACE_ITEMS(TLIST(handle)));
	if (i < 0)
		return ERR_OBJECT_DOES_NOT_EXIST;
	return tracked_face_copy(TFACE(item), &TLIST(handle)->items[i]);
}

JNIEXPORT jint JNICALL Java_eu_id3_face_TrackedFaceList_nRescaleAll(JNIEnv *env, jclass c, jlong handle, jfloat scale)
{
	CHECK(handle);
	return faces_rescale(FACE_ITEMS(TLIST(handle)), scale);
}
