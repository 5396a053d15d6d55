/*
 * Part of the stand-in for the native face library (id3Face): the string list (StringList) that
 * dictionaries fill with their keys, shared by every area that has a *Dict.
 */
#ifndef ID3FACE_COLLECTIONS_H
#define ID3FACE_COLLECTIONS_H

#include "common.h"

/* A list of strings (StringList); each item a malloc'd UTF-8 copy. */
typedef struct { int count, capacity; char **items; } StringList;

/* Appends a copy of text. */
int strings_add(StringList *list, const char *text);
/* Frees the items; the list stays usable, empty. */
void strings_clear(StringList *list);

#endif
