/*
 * Stand-in for the native game engine and renderer, library "Game", that psl.view.PslView loads.
 * It is not the engine: it draws nothing. pslInit returns a fixed render size, and every call
 * reports what it received through android.util.Log, tag "Game".
 * Built by gcc during the Maven build (pom.xml) into target/native/libGame.so.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define RENDER_WIDTH  720.0f
#define RENDER_HEIGHT 1280.0f

static void report(JNIEnv *env, const char *fmt, ...)
{
    char msg[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, msg));
}

/* obj.toString() into buf, "null" for null */
static const char *text(JNIEnv *env, jobject obj, char *buf, size_t size)
{
    snprintf(buf, size, "null");
    if (obj != NULL) {
        jclass object = (*env)->FindClass(env, "java/lang/Object");
        jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
        jstring s = (*env)->CallObjectMethod(env, obj, toString);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

JNIEXPORT jfloatArray JNICALL Java_psl_view_PslView_pslInit(JNIEnv *env, jobject thiz, jobject am,
        jstring resDir, jstring dataDir, jstring workDir, jstring lang)
{
    char a[256], r[512], d[512], w[512], l[64];
    report(env, "pslInit am=%s res=%s data=%s work=%s lang=%s", text(env, am, a, sizeof a),
           text(env, resDir, r, sizeof r), text(env, dataDir, d, sizeof d),
           text(env, workDir, w, sizeof w), text(env, lang, l, sizeof l));
    jfloat size[2] = { RENDER_WIDTH, RENDER_HEIGHT };
    jfloatArray ret = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, ret, 0, 2, size);
    return ret;
}

JNIEXPORT void JNICALL Java_psl_view_PslView_pslCreated(JNIEnv *env, jobject thiz, jfloat width, jfloat height)
{
    report(env, "pslCreated %g %g", width, height);
}

JNIEXPORT void JNICALL Java_psl_view_PslView_pslTouch(JNIEnv *env, jobject thiz, jboolean touch, jint x, jint y)
{
    report(env, "pslTouch %s %d %d", touch ? "true" : "false", x, y);
}

JNIEXPORT void JNICALL Java_psl_view_PslView_pslFocusChanged(JNIEnv *env, jobject thiz, jboolean focus)
{
    report(env, "pslFocusChanged %s", focus ? "true" : "false");
}

JNIEXPORT void JNICALL Java_psl_view_PslView_pslDraw(JNIEnv *env, jobject thiz)
{
    report(env, "pslDraw");
}

JNIEXPORT void JNICALL Java_psl_view_PslView_pslDestroy(JNIEnv *env, jobject thiz)
{
    report(env, "pslDestroy");
}

JNIEXPORT void JNICALL Java_psl_view_PslView_pslInputEnd(JNIEnv *env, jobject thiz, jstring word)
{
    char w[512];
    report(env, "pslInputEnd %s", text(env, word, w, sizeof w));
}
