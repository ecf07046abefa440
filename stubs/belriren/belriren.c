/*
 * Stand-in for the native score engine libbelriren. This is NOT the real engine: it parses,
 * renders and plays nothing. It only lets the Java code run.
 *
 * It keeps an int and a string value per message id (a Get returns what the last Set stored,
 * ints 0 and strings "" by default), starting as an empty one-module score, and answers the
 * few messages the Java code acts on:
 *   101/102 open the file named by the string at that id, 103 saves a copy of the opened file
 *   (both set 460 and 461 to its path), 107/113/117 export MIDI/text/ABC, 400 writes
 *   <cacheDir>/file.mid, 105 writes a one-page PDF into the cache folder, 109 toggles the print
 *   preview (990, the page count, is 1 while it is on), 4228 applies the score settings, so that
 *   501 keeps only the time signature (its low 16 bits) and not the apply/optimize/reorganize bits,
 *   4229/4230 add/remove a module, 496 stores the demo level, 498 (licence password) always
 *   refuses. Anything else answers 0.
 * Reports go back through the static Java method CBelriRenView.onEngineReport(int, int).
 */

#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define MAX_ID		65536
#define MAX_MODULES	16	/* module names live at 1010 + i, volumes at 1026 + i */

/* An empty one-module score: 1008 = module count, 999 = measure count. */
static int ints[MAX_ID] = { [999] = 1, [1008] = 1 };
static char *strs[MAX_ID];

static char *cacheDir;
static unsigned char *fileData;	/* bytes of the opened file, copied by 103 */
static long fileSize;
static char **tunes;		/* T: titles of an opened .abc file, served by GetTEString(1400) */
static int tuneCount, tuneNext;
static int openedOnce;
static int preview;

static jclass viewClass;
static jmethodID reportMethod;


static const char *get_str(int id)
{
	if (id < 0 || id >= MAX_ID || strs[id] == NULL)
		return "";
	return strs[id];
}

static void set_str(int id, const char *value)
{
	if (id < 0 || id >= MAX_ID)
		return;
	free(strs[id]);
	strs[id] = strdup(value);
}

/* Remembers CBelriRenView, the class the reports go to. */
static void remember_view(JNIEnv *env, jclass clazz)
{
	if (viewClass != NULL && (*env)->IsSameObject(env, viewClass, clazz))
		return;
	if (viewClass != NULL)
		(*env)->DeleteGlobalRef(env, viewClass);
	viewClass = (*env)->NewGlobalRef(env, clazz);
	reportMethod = NULL;
}

/* Calls CBelriRenView.onEngineReport(message, value) synchronously; none after a Java exception. */
static void report(JNIEnv *env, int message, int value)
{
	if (viewClass == NULL || (*env)->ExceptionCheck(env))
		return;
	if (reportMethod == NULL)
		reportMethod = (*env)->GetStaticMethodID(env, viewClass, "onEngineReport", "(II)V");
	if (reportMethod != NULL)
		(*env)->CallStaticVoidMethod(env, viewClass, reportMethod, message, value);
}


/* Copies bytes into valid UTF-8 for NewStringUTF; a byte outside a 2- or 3-byte sequence counts as Latin-1. */
static char *to_utf8(const unsigned char *s, long len)
{
	char *out = malloc(len * 2 + 1);
	long i = 0, n = 0;

	while (i < len)
	{
		unsigned char c = s[i];

		if (c < 0x80 && c != 0)
			out[n++] = c;
		else if (c >= 0xC2 && c <= 0xDF && i + 1 < len && (s[i + 1] & 0xC0) == 0x80)
		{
			memcpy(out + n, s + i, 2);
			n += 2;
			i += 2;
			continue;
		}
		else if (c >= 0xE0 && c <= 0xEF && i + 2 < len && (s[i + 1] & 0xC0) == 0x80 && (s[i + 2] & 0xC0) == 0x80)
		{
			memcpy(out + n, s + i, 3);
			n += 3;
			i += 3;
			continue;
		}
		else
		{
			out[n++] = 0xC0 | (c >> 6);
			out[n++] = 0x80 | (c & 0x3F);
		}
		i++;
	}
	out[n] = 0;
	return out;
}

static void free_tunes(void)
{
	int i;

	for (i = 0; i < tuneCount; i++)
		free(tunes[i]);
	free(tunes);
	tunes = NULL;
	tuneCount = tuneNext = 0;
}

/* One title per tune: the first T: line after each X: line (a T: before the first X: is the file's). */
static void read_tunes(void)
{
	long pos = 0;
	int hasTitle = 1;

	free_tunes();
	while (pos < fileSize)
	{
		const unsigned char *line = fileData + pos;
		long len = 0, start = 2, end;

		while (pos + len < fileSize && line[len] != '\n')
			len++;
		pos += len + 1;

		if (len >= 2 && line[0] == 'X' && line[1] == ':')
			hasTitle = 0;
		else if (len >= 2 && line[0] == 'T' && line[1] == ':' && !hasTitle)
		{
			end = len;
			while (start < end && (line[start] == ' ' || line[start] == '\t'))
				start++;
			while (end > start && (line[end - 1] == '\r' || line[end - 1] == ' ' || line[end - 1] == '\t'))
				end--;
			tunes = realloc(tunes, (tuneCount + 1) * sizeof(char *));
			tunes[tuneCount++] = to_utf8(line + start, end - start);
			hasTitle = 1;
		}
	}
}

static int open_file(const char *path)
{
	FILE *f = fopen(path, "rb");
	unsigned char *data = NULL;
	long size = 0, got;
	const char *name, *dot;
	char *title;

	if (f == NULL)
	{
		set_str(1420, strerror(errno));
		return -1;
	}
	do
	{
		data = realloc(data, size + 65536);
		got = fread(data + size, 1, 65536, f);
		size += got;
	} while (got > 0);
	if (ferror(f))
	{
		set_str(1420, strerror(errno));
		fclose(f);
		free(data);
		return -1;
	}
	fclose(f);

	free(fileData);
	fileData = data;
	fileSize = size;

	set_str(460, path);
	set_str(461, path);
	name = strrchr(path, '/');
	name = name ? name + 1 : path;
	dot = strrchr(name, '.');
	title = strndup(name, dot && dot != name ? (size_t)(dot - name) : strlen(name));
	set_str(1090, title);
	free(title);

	if (dot != NULL && strcasecmp(dot, ".abc") == 0)
	{
		read_tunes();
		return 1400;
	}
	free_tunes();
	return 0;
}

static int write_file(const char *path, const void *data, long size)
{
	FILE *f = fopen(path, "wb");

	if (f == NULL)
	{
		set_str(1420, strerror(errno));
		return -1;
	}
	fwrite(data, 1, size, f);
	fclose(f);
	return 1;
}

static const char *title(void)
{
	return *get_str(1090) ? get_str(1090) : "Untitled";
}

/* Format 0, one track: tempo 120, guitar, four quarter notes C D E F. */
static int write_midi(const char *path)
{
	static const unsigned char midi[] = {
		'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, 0xE0,
		'M', 'T', 'r', 'k', 0, 0, 0, 50,
		0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,
		0x00, 0xC0, 24,
		0x00, 0x90, 60, 100, 0x83, 0x60, 0x80, 60, 64,
		0x00, 0x90, 62, 100, 0x83, 0x60, 0x80, 62, 64,
		0x00, 0x90, 64, 100, 0x83, 0x60, 0x80, 64, 64,
		0x00, 0x90, 65, 100, 0x83, 0x60, 0x80, 65, 64,
		0x00, 0xFF, 0x2F, 0x00
	};

	return write_file(path, midi, sizeof(midi));
}

static int write_text(const char *path)
{
	char buf[4096];
	int n = snprintf(buf, sizeof(buf), "%s\n", title());

	return write_file(path, buf, n < (int)sizeof(buf) ? n : (int)sizeof(buf) - 1);
}

static int write_abc(const char *path)
{
	char buf[4096];
	int n = snprintf(buf, sizeof(buf), "X:1\nT:%s\nK:C\n", title());

	return write_file(path, buf, n < (int)sizeof(buf) ? n : (int)sizeof(buf) - 1);
}

/* One A4 page showing the title in Helvetica. */
static int write_pdf(void)
{
	char path[4096], content[1024], text[512];
	const char *t = title();
	long offsets[6];
	int i, n = 0;
	FILE *f;

	for (i = 0; t[i] && n < (int)sizeof(text) - 2; i++)
	{
		unsigned char c = t[i];

		if (c == '(' || c == ')' || c == '\\')
			text[n++] = '\\';
		text[n++] = (c < 0x20 || c >= 0x80) ? '?' : c;
	}
	text[n] = 0;
	snprintf(content, sizeof(content), "BT /F1 24 Tf 72 770 Td (%s) Tj ET", text);

	snprintf(path, sizeof(path), "%s/print.pdf", cacheDir ? cacheDir : ".");
	f = fopen(path, "wb");
	if (f == NULL)
	{
		set_str(1420, strerror(errno));
		return 0;
	}
	fprintf(f, "%%PDF-1.4\n");
	offsets[1] = ftell(f);
	fprintf(f, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
	offsets[2] = ftell(f);
	fprintf(f, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
	offsets[3] = ftell(f);
	fprintf(f, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
		"/Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>\nendobj\n");
	offsets[4] = ftell(f);
	fprintf(f, "4 0 obj\n<< /Length %d >>\nstream\n%s\nendstream\nendobj\n", (int)strlen(content), content);
	offsets[5] = ftell(f);
	fprintf(f, "5 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>\nendobj\n");
	offsets[0] = ftell(f);
	fprintf(f, "xref\n0 6\n0000000000 65535 f \n");
	for (i = 1; i < 6; i++)
		fprintf(f, "%010ld 00000 n \n", offsets[i]);
	fprintf(f, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n%ld\n%%%%EOF\n", offsets[0]);
	fclose(f);

	set_str(123, "print.pdf");
	return 1;
}

static int send_message(JNIEnv *env, int id, int param)
{
	char path[4096];
	int result;

	switch (id)
	{
	case 101:
	case 102:
		result = open_file(get_str(id));
		report(env, 101, result);
		if (!openedOnce)
		{
			openedOnce = 1;
			report(env, 9999, 0);
		}
		return result;
	case 103:
		result = write_file(get_str(103), fileData, fileSize);
		if (result > 0)
		{
			set_str(460, get_str(103));
			set_str(461, get_str(103));
		}
		return result;
	case 105:
		return write_pdf();
	case 107:
		return write_midi(get_str(107));
	case 109:
		/* 0 toggles; the double tap in the preview sends 1, which leaves it as it is */
		if (param == 0)
			preview = !preview;
		ints[990] = preview;
		return preview;
	case 113:
		return write_text(get_str(113));
	case 117:
		return write_abc(get_str(117));
	case 400:
		snprintf(path, sizeof(path), "%s/file.mid", cacheDir ? cacheDir : ".");
		return write_midi(path);
	case 496:
		ints[496] = param;
		return 0;
	case 498:
		return 2;
	case 4228:
		ints[501] &= 0xFFFF;
		return 0;
	case 4229:
		if (ints[1008] >= MAX_MODULES)
			return -1;
		return ints[1008]++;
	case 4230:
		if (ints[1008] <= 1)
			return -1;
		ints[1008]--;
		return ints[1009] < ints[1008] ? ints[1009] : ints[1008] - 1;
	}
	return 0;
}


/* org.belriren.core.Native */

JNIEXPORT void JNICALL Java_org_belriren_core_Native_native_1gl_1resize(JNIEnv *env, jclass clazz, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_org_belriren_core_Native_native_1gl_1render(JNIEnv *env, jclass clazz)
{
}

/* Starting the engine starts it on an empty one-module score; the cache folder stays. */
JNIEXPORT void JNICALL Java_org_belriren_core_Native_native_1start(JNIEnv *env, jclass clazz)
{
	int i;

	for (i = 0; i < MAX_ID; i++) {
		free(strs[i]);
		strs[i] = NULL;
	}
	memset(ints, 0, sizeof(ints));
	ints[999] = ints[1008] = 1;
	free(fileData);
	fileData = NULL;
	fileSize = 0;
	free_tunes();
	openedOnce = preview = 0;
}

JNIEXPORT void JNICALL Java_org_belriren_core_Native_native_1sendmessage(JNIEnv *env, jclass clazz, jint id, jint value)
{
	send_message(env, id, value);
}


/* com.belriren.TEFpad.CBelriRenView (all static) */

JNIEXPORT jint JNICALL Java_com_belriren_TEFpad_CBelriRenView_nativeGetInteger(JNIEnv *env, jclass clazz, jint id)
{
	remember_view(env, clazz);
	return (id >= 0 && id < MAX_ID) ? ints[id] : 0;
}

JNIEXPORT void JNICALL Java_com_belriren_TEFpad_CBelriRenView_nativeSetInteger(JNIEnv *env, jclass clazz, jint id, jint value)
{
	remember_view(env, clazz);
	if (id >= 0 && id < MAX_ID)
		ints[id] = value;
}

JNIEXPORT jstring JNICALL Java_com_belriren_TEFpad_CBelriRenView_nativeGetTEString(JNIEnv *env, jclass clazz, jint id)
{
	remember_view(env, clazz);
	if (id == 1400)
		return (*env)->NewStringUTF(env, tuneNext < tuneCount ? tunes[tuneNext++] : "");
	return (*env)->NewStringUTF(env, get_str(id));
}

JNIEXPORT void JNICALL Java_com_belriren_TEFpad_CBelriRenView_nativeSetTEString(JNIEnv *env, jclass clazz, jint id, jstring value)
{
	const char *s;

	remember_view(env, clazz);
	if (value == NULL)
	{
		set_str(id, "");
		return;
	}
	s = (*env)->GetStringUTFChars(env, value, NULL);
	set_str(id, s);
	(*env)->ReleaseStringUTFChars(env, value, s);
}

JNIEXPORT jint JNICALL Java_com_belriren_TEFpad_CBelriRenView_nativeSendMessage(JNIEnv *env, jclass clazz, jint id, jint param)
{
	remember_view(env, clazz);
	return send_message(env, id, param);
}

JNIEXPORT void JNICALL Java_com_belriren_TEFpad_CBelriRenView_nativeSetCacheDir(JNIEnv *env, jclass clazz, jstring path)
{
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);

	remember_view(env, clazz);
	free(cacheDir);
	cacheDir = strdup(s);
	(*env)->ReleaseStringUTFChars(env, path, s);
}
