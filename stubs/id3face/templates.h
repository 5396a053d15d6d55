/*
 * Part of the stand-in for the native face library (id3Face): what the template files
 * (templates.c, matching.c, indexer.c) share: the byte layout of a template, the entries of a
 * dict or index and the candidates a search ranks. Files are read and written by the helpers of
 * faces.h.
 */
#ifndef ID3FACE_TEMPLATES_H
#define ID3FACE_TEMPLATES_H

#include "common.h"
#include "faces.h"

/* A search result (FaceCandidate): the id of a reference and its score. */
typedef struct { char *id; int score; } Candidate;

/* A template under a key (the entries of FaceTemplateDict and FaceIndexer), as array_find_key
 * reads it: the key first. */
typedef struct { char *key; Template tpl; } TemplateEntry;

/* A list of candidates (FaceCandidateList). */
typedef struct { int count, capacity; Candidate *items; } CandidateList;

/* 1 when format is a FaceTemplateFormat value other than UNDEFINED. */
int template_format_known(int format);
/* A new malloc'd byte record of the template (toBuffer's layout); *len gets its size. NULL for an
 * empty template. */
uint8_t *template_to_bytes(const Template *tpl, int *len);
/* Reads a template written by template_to_bytes into out; FACE_INVALID_TEMPLATE_FORMAT for bad
 * bytes. */
int template_from_bytes(Template *out, const uint8_t *data, int len);

/* An entry: free, copy (key and template), and append a copy of key and tpl to an array of
 * entries (ARRAY). */
void template_entry_free(TemplateEntry *entry);
int template_entry_copy(TemplateEntry *dst, const TemplateEntry *src);
int template_entry_add(void **items, int *count, int *capacity, size_t size, const char *key, const Template *tpl);

void candidate_free(Candidate *c);
int candidate_copy(Candidate *dst, const Candidate *src);
int candidates_add(CandidateList *list, const char *id, int score);
void candidates_clear(CandidateList *list);
/* Orders the candidates best score first (ties keep their order) and keeps the first max. */
void candidates_rank(CandidateList *list, int max);

#endif
