/*
 * Stand-in for the game engine library libClient.so, which is not part of this repository.
 * It exports the native methods of com.game.MainActivity, com.core.RenderFrame and
 * com.core.RenderView, keeps the references it is handed, and writes each call it receives with
 * its arguments as one line to standard output, or to the file that CLIENT_LOG names.
 * It draws and decides nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdarg.h>
#include <pthread.h>

static jobject mainActivity = NULL;
static jobject assetManager = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* One line per call, flushed at once so that a reader sees it. */
static void out(const char *fmt, ...) {
    va_list ap;
    const char *path = getenv("CLIENT_LOG");
    pthread_mutex_lock(&lock);
    FILE *f = path && *path ? fopen(path, "a") : stdout;
    if (f) {
        va_start(ap, fmt);
        vfprintf(f, fmt, ap);
        va_end(ap);
        fputc('\n', f);
        if (f == stdout) fflush(f); else fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static jobject keep(JNIEnv *env, jobject old, jobject obj) {
    if (old) (*env)->DeleteGlobalRef(env, old);
    return obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

JNIEXPORT void JNICALL Java_com_game_MainActivity_nativeSetMainActivity(JNIEnv *env, jobject thiz, jobject activity) {
    mainActivity = keep(env, mainActivity, activity);
    out("nativeSetMainActivity");
}

JNIEXPORT void JNICALL Java_com_game_MainActivity_nativeSetAssetsManager(JNIEnv *env, jobject thiz, jobject assets) {
    assetManager = keep(env, assetManager, assets);
    out("nativeSetAssetsManager");
}

JNIEXPORT void JNICALL Java_com_game_MainActivity_nativeReleaseMainActivity(JNIEnv *env, jobject thiz) {
    mainActivity = keep(env, mainActivity, NULL);
    assetManager = keep(env, assetManager, NULL);
    out("nativeReleaseMainActivity");
}

JNIEXPORT void JNICALL Java_com_core_RenderFrame_nativeInit(JNIEnv *env, jobject thiz, jint w, jint h, jfloat scale,
        jstring version, jboolean updatePackage, jstring productName, jstring workDir, jstring packageDir,
        jboolean forceGLES2, jstring language) {
    const char *v = chars(env, version), *p = chars(env, productName), *wd = chars(env, workDir),
        *pd = chars(env, packageDir), *l = chars(env, language);
    out("nativeInit %d %d %g %s %d %s %s %s %d %s", w, h, scale, v ? v : "null", updatePackage,
        p ? p : "null", wd ? wd : "null", pd ? pd : "null", forceGLES2, l ? l : "null");
    release(env, version, v); release(env, productName, p); release(env, workDir, wd);
    release(env, packageDir, pd); release(env, language, l);
}

JNIEXPORT void JNICALL Java_com_core_RenderFrame_nativeResize(JNIEnv *env, jobject thiz, jint w, jint h, jfloat scale) {
    out("nativeResize %d %d %g", w, h, scale);
}

JNIEXPORT void JNICALL Java_com_core_RenderFrame_nativeActivite(JNIEnv *env, jobject thiz) {
    out("nativeActivite");
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeGameMessage(JNIEnv *env, jobject thiz, jstring msg) {
    const char *m = chars(env, msg);
    out("nativeGameMessage %s", m ? m : "null");
    release(env, msg, m);
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeTouch(JNIEnv *env, jobject thiz, jint cmd, jint id, jint x, jint y) {
    out("nativeTouch %d %d %d %d", cmd, id, x, y);
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeResume(JNIEnv *env, jobject thiz) {
    out("nativeResume");
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeStop(JNIEnv *env, jobject thiz) {
    out("nativeStop");
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeExit(JNIEnv *env, jobject thiz) {
    out("nativeExit");
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeChar(JNIEnv *env, jobject thiz, jbyteArray str, jint len) {
    jsize n = str ? (*env)->GetArrayLength(env, str) : 0;
    char *buf = malloc(n + 1);
    if (n) (*env)->GetByteArrayRegion(env, str, 0, n, (jbyte *) buf);
    buf[n] = 0;
    out("nativeChar %d %s", len, buf);
    free(buf);
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeKey(JNIEnv *env, jobject thiz, jint key, jint action) {
    out("nativeKey %d %d", key, action);
}

JNIEXPORT void JNICALL Java_com_core_RenderView_nativeKillFocus(JNIEnv *env, jobject thiz, jboolean focus) {
    out("nativeKillFocus %d", focus);
}
