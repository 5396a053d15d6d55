/*
 * Part of the stand-in for the native face library (id3Face): handles, the arrays of lists, the
 * size-query protocol for buffers and strings, and the public fields of value objects.
 */
#include "common.h"

int handle_new(JNIEnv *env, jlongArray array, size_t size)
{
	void *object;
	jlong handle;

	if (array == NULL || (*env)->GetArrayLength(env, array) < 1)
		return FACE_INVALID_PARAMETER;
	object = calloc(1, size);
	if (object == NULL)
		return FACE_INVALID_PARAMETER;
	handle = (jlong)(intptr_t)object;
	(*env)->SetLongArrayRegion(env, array, 0, 1, &handle);
	return ERR_SUCCESS;
}

void *handle_get(JNIEnv *env, jlongArray array)
{
	jlong handle = 0;

	if (array != NULL && (*env)->GetArrayLength(env, array) > 0)
		(*env)->GetLongArrayRegion(env, array, 0, 1, &handle);
	return (void *)(intptr_t)handle;
}

void handle_clear(JNIEnv *env, jlongArray array)
{
	jlong handle = 0;

	if (array != NULL && (*env)->GetArrayLength(env, array) > 0)
		(*env)->SetLongArrayRegion(env, array, 0, 1, &handle);
}

int handle_dispose(JNIEnv *env, jlongArray array, ItemFree free_contents)
{
	void *object = handle_get(env, array);

	if (object != NULL && free_contents != NULL)
		free_contents(object);
	free(object);
	handle_clear(env, array);
	return ERR_SUCCESS;
}

/* ---- Arrays ---- */

/* The address of item index. */
#define ITEM(items, index, size) ((char *)(items) + (size_t)(index) * (size))

int array_add(void **items, int *count, int *capacity, size_t size, const void *item, ItemCopy copy_item)
{
	void *slot;
	int err = ERR_SUCCESS;

	/* Room grows by doubling, from 4 items. */
	if (*count == *capacity) {
		int grown = *capacity > 0 ? 2 * *capacity : 4;
		void *more = realloc(*items, (size_t)grown * size);

		if (more == NULL)
			return FACE_INVALID_PARAMETER;
		*items = more;
		*capacity = grown;
	}
	slot = ITEM(*items, *count, size);
	memset(slot, 0, size);
	if (item != NULL && copy_item != NULL)
		err = copy_item(slot, item);
	else if (item != NULL)
		memcpy(slot, item, size);
	if (err == ERR_SUCCESS)
		(*count)++;
	return err;
}

int array_remove(void **items, int *count, int *capacity, size_t size, int index, ItemFree free_item)
{
	if (index < 0 || index >= *count)
		return FACE_INVALID_PARAMETER;
	if (free_item != NULL)
		free_item(ITEM(*items, index, size));
	memmove(ITEM(*items, index, size), ITEM(*items, index + 1, size), (*count - index - 1) * size);
	(*count)--;
	return ERR_SUCCESS;
}

void array_clear(void **items, int *count, int *capacity, size_t size, ItemFree free_item)
{
	while (*count > 0)
		array_remove(items, count, capacity, size, *count - 1, free_item);
}

void array_free(void **items, int *count, int *capacity, size_t size, ItemFree free_item)
{
	array_clear(items, count, capacity, size, free_item);
	free(*items);
	*items = NULL;
	*capacity = 0;
}

int array_resize(void **items, int *count, int *capacity, size_t size, int newSize, ItemFree free_item,
	const void *blank, ItemCopy copy_item)
{
	int err = ERR_SUCCESS;

	if (newSize < 0)
		return FACE_INVALID_PARAMETER;
	while (*count > newSize)
		array_remove(items, count, capacity, size, *count - 1, free_item);
	while (*count < newSize && err == ERR_SUCCESS)
		err = array_add(items, count, capacity, size, blank, copy_item);
	return err;
}

int array_copy(void **items, int *count, int *capacity, size_t size, const void *src, int srcCount,
	ItemCopy copy_item, ItemFree free_item)
{
	int i, err = ERR_SUCCESS;

	if (src == *items)
		return ERR_SUCCESS;
	array_clear(items, count, capacity, size, free_item);
	for (i = 0; i < srcCount && err == ERR_SUCCESS; i++)
		err = array_add(items, count, capacity, size, ITEM(src, i, size), copy_item);
	return err;
}

int array_find_key(const void *items, int count, size_t size, const char *key)
{
	int i;

	for (i = 0; key != NULL && i < count; i++)
		if (strcmp(*(char *const *)ITEM(items, i, size), key) == 0)
			return i;
	return -1;
}

int put_bytes(JNIEnv *env, jbyteArray out, jintArray sizeArray, const void *data, int len)
{
	jint size = -1;

	if (sizeArray == NULL)
		return FACE_INVALID_PARAMETER;
	(*env)->GetIntArrayRegion(env, sizeArray, 0, 1, &size);
	put_int(env, sizeArray, len);
	if (out == NULL || size < len || (*env)->GetArrayLength(env, out) < len)
		return ERR_INSUFFICIENT_BUFFER;
	if (len > 0)
		(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *)data);
	return ERR_SUCCESS;
}

int put_string(JNIEnv *env, jbyteArray out, jintArray sizeArray, const char *text)
{
	return put_bytes(env, out, sizeArray, text, (int)strlen(text));
}

uint8_t *get_bytes(JNIEnv *env, jbyteArray array, int *len)
{
	uint8_t *bytes;

	*len = 0;
	if (array == NULL)
		return NULL;
	*len = (*env)->GetArrayLength(env, array);
	bytes = malloc(*len > 0 ? *len : 1);
	if (bytes != NULL && *len > 0)
		(*env)->GetByteArrayRegion(env, array, 0, *len, (jbyte *)bytes);
	return bytes;
}

/* The text as standard UTF-8 (GetStringUTFChars gives modified UTF-8), through String.getBytes. */
char *get_string(JNIEnv *env, jstring text)
{
	jstring charset;
	jbyteArray bytes;
	char *copy;
	jsize len;

	if (text == NULL)
		return NULL;
	charset = (*env)->NewStringUTF(env, "UTF-8");
	bytes = (*env)->CallObjectMethod(env, text, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, text), "getBytes", "(Ljava/lang/String;)[B"), charset);
	len = (*env)->GetArrayLength(env, bytes);
	copy = calloc(len + 1, 1);
	if (copy != NULL)
		(*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)copy);
	(*env)->DeleteLocalRef(env, bytes);
	(*env)->DeleteLocalRef(env, charset);
	return copy;
}

void put_int(JNIEnv *env, jintArray array, int value)
{
	jint v = value;

	if (array != NULL && (*env)->GetArrayLength(env, array) > 0)
		(*env)->SetIntArrayRegion(env, array, 0, 1, &v);
}

void put_float(JNIEnv *env, jfloatArray array, float value)
{
	jfloat v = value;

	if (array != NULL && (*env)->GetArrayLength(env, array) > 0)
		(*env)->SetFloatArrayRegion(env, array, 0, 1, &v);
}

static jfieldID field_id(JNIEnv *env, jobject obj, const char *name, const char *signature)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, name, signature);

	(*env)->DeleteLocalRef(env, cls);
	return id;
}

int field_int(JNIEnv *env, jobject obj, const char *name)
{
	return obj == NULL ? 0 : (*env)->GetIntField(env, obj, field_id(env, obj, name, "I"));
}

void set_field_int(JNIEnv *env, jobject obj, const char *name, int value)
{
	if (obj != NULL)
		(*env)->SetIntField(env, obj, field_id(env, obj, name, "I"), value);
}

float field_float(JNIEnv *env, jobject obj, const char *name)
{
	return obj == NULL ? 0 : (*env)->GetFloatField(env, obj, field_id(env, obj, name, "F"));
}

void set_field_float(JNIEnv *env, jobject obj, const char *name, float value)
{
	if (obj != NULL)
		(*env)->SetFloatField(env, obj, field_id(env, obj, name, "F"), value);
}

int field_bool(JNIEnv *env, jobject obj, const char *name)
{
	return obj == NULL ? 0 : (*env)->GetBooleanField(env, obj, field_id(env, obj, name, "Z"));
}

void set_field_bool(JNIEnv *env, jobject obj, const char *name, int value)
{
	if (obj != NULL)
		(*env)->SetBooleanField(env, obj, field_id(env, obj, name, "Z"), value ? JNI_TRUE : JNI_FALSE);
}

void set_field_enum(JNIEnv *env, jobject obj, const char *name, const char *enumClass, int value)
{
	char signature[128];
	char method[160];
	jclass cls;
	jmethodID from;
	jobject constant;

	if (obj == NULL)
		return;
	snprintf(signature, sizeof(signature), "L%s;", enumClass);
	snprintf(method, sizeof(method), "(I)L%s;", enumClass);
	cls = (*env)->FindClass(env, enumClass);
	from = (*env)->GetStaticMethodID(env, cls, "fromValue", method);
	constant = (*env)->CallStaticObjectMethod(env, cls, from, value);
	if ((*env)->ExceptionCheck(env))
		return;
	(*env)->SetObjectField(env, obj, field_id(env, obj, name, signature), constant);
	(*env)->DeleteLocalRef(env, constant);
	(*env)->DeleteLocalRef(env, cls);
}

Rect get_rect(JNIEnv *env, jobject rectangle)
{
	Rect r;

	r.left = field_int(env, rectangle, "left");
	r.top = field_int(env, rectangle, "top");
	r.width = field_int(env, rectangle, "width");
	r.height = field_int(env, rectangle, "height");
	return r;
}

void set_rect(JNIEnv *env, jobject rectangle, Rect r)
{
	set_field_int(env, rectangle, "left", r.left);
	set_field_int(env, rectangle, "top", r.top);
	set_field_int(env, rectangle, "width", r.width);
	set_field_int(env, rectangle, "height", r.height);
}

Pt get_point(JNIEnv *env, jobject point)
{
	Pt p;

	p.x = field_int(env, point, "x");
	p.y = field_int(env, point, "y");
	return p;
}

void set_point(JNIEnv *env, jobject point, Pt p)
{
	set_field_int(env, point, "x", p.x);
	set_field_int(env, point, "y", p.y);
}

int file_write(JNIEnv *env, jstring path, const void *data, int len)
{
	char *name = get_string(env, path);
	FILE *file = name != NULL ? fopen(name, "wb") : NULL;
	int ok;

	free(name);
	if (file == NULL)
		return FACE_INVALID_PARAMETER;
	ok = fwrite(data, 1, len, file) == (size_t)len;
	ok = fclose(file) == 0 && ok;
	return ok ? ERR_SUCCESS : FACE_INVALID_PARAMETER;
}

uint8_t *file_read(JNIEnv *env, jstring path, int *len)
{
	char *name = get_string(env, path);
	FILE *file = name != NULL ? fopen(name, "rb") : NULL;
	uint8_t *data = NULL;
	long size;

	free(name);
	*len = 0;
	if (file == NULL)
		return NULL;
	if (fseek(file, 0, SEEK_END) == 0 && (size = ftell(file)) >= 0 && fseek(file, 0, SEEK_SET) == 0) {
		data = malloc(size > 0 ? size : 1);
		if (data != NULL && fread(data, 1, size, file) != (size_t)size) {
			free(data);
			data = NULL;
		}
		*len = data != NULL ? (int)size : 0;
	}
	fclose(file);
	return data;
}

/* Parses len bytes (NULL when they could not be had) and frees them. */
static int parse_bytes(uint8_t *bytes, int len, void *object, ItemParse parse)
{
	int err;

	if (bytes == NULL)
		return FACE_INVALID_PARAMETER;
	err = parse(object, bytes, len);
	free(bytes);
	return err;
}

int parse_array(JNIEnv *env, jbyteArray data, void *object, ItemParse parse)
{
	int len;

	return parse_bytes(get_bytes(env, data, &len), len, object, parse);
}

int parse_file(JNIEnv *env, jstring path, void *object, ItemParse parse)
{
	int len;

	return parse_bytes(file_read(env, path, &len), len, object, parse);
}
