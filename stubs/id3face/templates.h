/*
 * Part of the stand-in for the native face library (id3Face): what the template files
 * (templates.c, matching.c, indexer.c) share: the byte layout of a template and the candidates
 * a search ranks. Files are read and written by the helpers of faces.h.
 */
#ifndef ID3FACE_TEMPLATES_H
#define ID3FACE_TEMPLATES_H

#include "common.h"
#include "faces.h"

/* A search result (FaceCandidate): the id of a reference and its score. */
typedef struct { char *id; int score; } Candidate;

/* A list of candidates (FaceCandidateList). */
typedef struct { int count, capacity; Candidate *items; } CandidateList;

/* 1 when format is a FaceTemplateFormat value other than UNDEFINED. */
int template_format_known(int format);
/* A new malloc'd byte record of the template (toBuffer's layout); *len gets its size. NULL for an
 * empty template. */
uint8_t *template_to_bytes(const Template *tpl, int *len);
/* Reads a template written by template_to_bytes into out; FACE_INVALID_TEMPLATE_FORMAT for bad
 * bytes. */
int template_from_bytes(const uint8_t *data, int len, Template *out);

void candidate_free(Candidate *c);
int candidate_copy(Candidate *dst, const Candidate *src);
int candidates_add(CandidateList *list, const char *id, int score);
void candidates_clear(CandidateList *list);
/* Orders the candidates best score first (ties keep their order) and keeps the first max. */
void candidates_rank(CandidateList *list, int max);

#endif
