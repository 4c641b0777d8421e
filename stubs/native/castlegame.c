/*
 * Stand-in for the game's native library (libcastlegame.so), which is not part of this project.
 * It holds every native method of com.mivetia.lib.AnI2dActivity and com.mivetia.op.WSdkPlatformObserver.
 * Each one prints a single line with its name and arguments through Java's System.out, looked up
 * at every call, and returns nothing, 0, false or null. It calls nothing else back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

/* Copies a Java string into buf as modified UTF-8, or "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

/* Describes a byte array by its length, or "null". */
static const char *bytes(JNIEnv *env, jbyteArray a, char *buf, size_t size)
{
    if (a == NULL)
        return "null";
    snprintf(buf, size, "byte[%d]", (int)(*env)->GetArrayLength(env, a));
    return buf;
}

#define ACTIVITY(name) JNICALL Java_com_mivetia_lib_AnI2dActivity_##name
#define OBSERVER(name) JNICALL Java_com_mivetia_op_WSdkPlatformObserver_##name
#define TF(b) ((b) ? "true" : "false")

JNIEXPORT void ACTIVITY(nativeInit)(JNIEnv *env, jclass c) { say(env, "nativeInit()"); }
JNIEXPORT void ACTIVITY(nativeQuit)(JNIEnv *env, jclass c) { say(env, "nativeQuit()"); }
JNIEXPORT jobjectArray ACTIVITY(nativeExitMessage)(JNIEnv *env, jclass c) { say(env, "nativeExitMessage()"); return NULL; }
JNIEXPORT void ACTIVITY(nativeResetGameData)(JNIEnv *env, jclass c) { say(env, "nativeResetGameData()"); }
JNIEXPORT void ACTIVITY(nativeResume)(JNIEnv *env, jclass c) { say(env, "nativeResume()"); }
JNIEXPORT void ACTIVITY(nativePause)(JNIEnv *env, jclass c) { say(env, "nativePause()"); }
JNIEXPORT void ACTIVITY(nativeSendFocusEvent)(JNIEnv *env, jclass c, jint touchType) { say(env, "nativeSendFocusEvent(%d)", touchType); }
JNIEXPORT void ACTIVITY(nativeOnKeyboardDone)(JNIEnv *env, jclass c, jint editorId) { say(env, "nativeOnKeyboardDone(%d)", editorId); }
JNIEXPORT void ACTIVITY(nativeOnFocusEditor)(JNIEnv *env, jclass c, jint editorId, jboolean focus) { say(env, "nativeOnFocusEditor(%d, %s)", editorId, TF(focus)); }
JNIEXPORT void ACTIVITY(nativeOnKeyPressed)(JNIEnv *env, jclass c, jint editorId) { say(env, "nativeOnKeyPressed(%d)", editorId); }
JNIEXPORT void ACTIVITY(nativePurchaseSuccess)(JNIEnv *env, jclass c) { say(env, "nativePurchaseSuccess()"); }
JNIEXPORT void ACTIVITY(nativePurchaseFail)(JNIEnv *env, jclass c) { say(env, "nativePurchaseFail()"); }

JNIEXPORT void ACTIVITY(nativeGamePostImage)(JNIEnv *env, jclass c, jbyteArray imageBytes)
{
    char b[32];
    say(env, "nativeGamePostImage(%s)", bytes(env, imageBytes, b, sizeof b));
}

JNIEXPORT void ACTIVITY(nativeWtloginCallback)(JNIEnv *env, jclass c, jbyteArray key, jbyteArray sig)
{
    char k[32], s[32];
    say(env, "nativeWtloginCallback(%s, %s)", bytes(env, key, k, sizeof k), bytes(env, sig, s, sizeof s));
}

JNIEXPORT void ACTIVITY(nativeSetScreenSize)(JNIEnv *env, jclass c, jint width, jint height) { say(env, "nativeSetScreenSize(%d, %d)", width, height); }
JNIEXPORT void ACTIVITY(onNativeResize)(JNIEnv *env, jclass c, jint x, jint y, jfloat density, jfloat densityDpi) { say(env, "onNativeResize(%d, %d, %g, %g)", x, y, density, densityDpi); }
JNIEXPORT void ACTIVITY(nativeSetShaderSupport)(JNIEnv *env, jclass c, jboolean enable) { say(env, "nativeSetShaderSupport(%s)", TF(enable)); }
JNIEXPORT void ACTIVITY(nativeSetAssetManager)(JNIEnv *env, jclass c, jobject assetManager) { say(env, "nativeSetAssetManager(%s)", assetManager ? "AssetManager" : "null"); }
JNIEXPORT void ACTIVITY(nativeSetLocation)(JNIEnv *env, jclass c, jdouble lgt, jdouble lati) { say(env, "nativeSetLocation(%f, %f)", lgt, lati); }

JNIEXPORT void ACTIVITY(nativeSetMainAppPath)(JNIEnv *env, jclass c, jstring app, jstring save, jstring caches)
{
    char a[256], s[256], k[256];
    say(env, "nativeSetMainAppPath(%s, %s, %s)", text(env, app, a, sizeof a), text(env, save, s, sizeof s), text(env, caches, k, sizeof k));
}

JNIEXPORT void ACTIVITY(onNativeAccel)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { say(env, "onNativeAccel(%g, %g, %g)", x, y, z); }
JNIEXPORT void ACTIVITY(onNativeKeyUp)(JNIEnv *env, jclass c, jint keycode) { say(env, "onNativeKeyUp(%d)", keycode); }
JNIEXPORT void ACTIVITY(onNativeKeyDown)(JNIEnv *env, jclass c, jint keycode) { say(env, "onNativeKeyDown(%d)", keycode); }
JNIEXPORT void ACTIVITY(onNativeTouch)(JNIEnv *env, jclass c, jint action, jint pid, jfloat x, jfloat y, jfloat p) { say(env, "onNativeTouch(%d, %d, %g, %g, %g)", action, pid, x, y, p); }

JNIEXPORT void OBSERVER(WSdkPlatformInit)(JNIEnv *env, jclass c) { say(env, "WSdkPlatformInit()"); }

JNIEXPORT void OBSERVER(OnLoginNotify)(JNIEnv *env, jclass c, jint result, jstring uid, jstring nickname, jstring session, jbyteArray args)
{
    char u[256], n[256], s[256], b[32];
    say(env, "OnLoginNotify(%d, %s, %s, %s, %s)", result, text(env, uid, u, sizeof u), text(env, nickname, n, sizeof n),
        text(env, session, s, sizeof s), bytes(env, args, b, sizeof b));
}

JNIEXPORT void OBSERVER(OnLogoutNotify)(JNIEnv *env, jclass c) { say(env, "OnLogoutNotify()"); }

JNIEXPORT void OBSERVER(OnChargeNotify)(JNIEnv *env, jclass c, jint result, jstring orderId)
{
    char o[256];
    say(env, "OnChargeNotify(%d, %s)", result, text(env, orderId, o, sizeof o));
}
