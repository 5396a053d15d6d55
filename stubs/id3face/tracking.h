/*
 * Part of the stand-in for the native face library (id3Face): the face tracker (FaceTracker) and
 * tracked faces (TrackedFace, TrackedFaceList), as plain C functions that other areas (the
 * portrait processor) call without going through JNI.
 */
#ifndef ID3FACE_TRACKING_H
#define ID3FACE_TRACKING_H

#include "common.h"

/* TrackingStatus values. */
enum { TS_NONE = 0, TS_INITIALIZED = 1, TS_CONFIRMED = 2, TS_TEMPORARY_LOST = 3, TS_DELETED = 4 };

/* Settings of a tracker; the fields keep FaceTracker's value scales. */
typedef struct {
	DetectorSettings detector; /* confidence 0-100, detection model, NMS IoU 0-100, unit, threads */
	int encoder;               /* FaceModel of the encoder */
	int matchThreshold;        /* template score 0-10000 at which a face is the tracked one */
	int minAge;                /* frames seen before a tracked face is CONFIRMED */
	int maxAge;                /* frames a lost face is kept before it is DELETED */
} TrackerSettings;

/* A list of tracked faces (TrackedFaceList); lastId is the highest id the list has handed out. */
typedef struct { int count, capacity; TrackedFace *items; int lastId; } TrackedFaceList;

/* Fills the settings with the tracker's defaults. */
void tracker_defaults(TrackerSettings *settings);

/* UNLOADED_MODEL unless both the detection and the encoding models are loaded. */
int tracker_models_loaded(const TrackerSettings *settings);

/*
 * One frame of tracking: detects and encodes the faces of the image and updates the list in
 * place (ids kept for matched faces, new ids for new faces, status, age, predicted bounds; faces
 * DELETED on the previous frame are dropped).
 */
int track_faces(const Img *img, const TrackerSettings *settings, TrackedFaceList *list);

/* Detection only: the list is emptied and filled with the faces of the image and their
 * templates, with status NONE. */
int detect_tracked_faces(const Img *img, const TrackerSettings *settings, TrackedFaceList *list);

/* A tracked face: deep copy (dst is freed first) and free. */
int tracked_face_copy(TrackedFace *dst, const TrackedFace *src);
void tracked_face_free(TrackedFace *face);

/* List helpers: add a copy, remove one, empty, deep copy (dst emptied first), free. */
int tracked_faces_add(TrackedFaceList *list, const TrackedFace *face);
int tracked_faces_remove(TrackedFaceList *list, int index);
void tracked_faces_clear(TrackedFaceList *list);
int tracked_faces_copy(TrackedFaceList *dst, const TrackedFaceList *src);
void tracked_faces_free(TrackedFaceList *list);
/* Index of the face with that id, or -1. */
int tracked_faces_find(const TrackedFaceList *list, int id);

#endif
