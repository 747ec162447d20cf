/*
 * Stand-in for the game's native engine libFarm3.so, which is not in this repository.
 * It implements every native method of ru.norrivik.engine.Engine,
 * ru.norrivik.payment.listeners.NativeListener and ru.norrivik.openfeint.OpenFeintApi, logs each
 * call with its arguments through android.util.Log (tag "Farm3"), and draws nothing:
 * Render always returns 0, which keeps the game running.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *fmt, ...)
{
    char msg[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(msg, sizeof msg, fmt, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL)
        return;
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Farm3");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Logs a call whose arguments are one string plus a printf-formatted rest. */
#define LOG_STR(env, fmt, jstr, ...) do { \
        const char *s_ = (jstr) ? (*env)->GetStringUTFChars(env, (jstr), NULL) : NULL; \
        logCall(env, fmt, s_ ? s_ : "null", ##__VA_ARGS__); \
        if (s_) (*env)->ReleaseStringUTFChars(env, (jstr), s_); \
    } while (0)

/* ru.norrivik.engine.Engine */
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_Init(JNIEnv *env, jclass c, jstring language)
{ LOG_STR(env, "Init(%s)", language); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_InitGraphics(JNIEnv *env, jclass c)
{ logCall(env, "InitGraphics()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_ResetGraphics(JNIEnv *env, jclass c)
{ logCall(env, "ResetGraphics()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_Resize(JNIEnv *env, jclass c, jint w, jint h)
{ logCall(env, "Resize(%d, %d)", w, h); }
JNIEXPORT jint JNICALL Java_ru_norrivik_engine_Engine_Render(JNIEnv *env, jclass c)
{ logCall(env, "Render()"); return 0; }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_Exit(JNIEnv *env, jclass c)
{ logCall(env, "Exit()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_MouseDown(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ logCall(env, "MouseDown(%.1f, %.1f)", x, y); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_MouseUp(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ logCall(env, "MouseUp(%.1f, %.1f)", x, y); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_MouseMove(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ logCall(env, "MouseMove(%.1f, %.1f)", x, y); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_KeyDownEvent(JNIEnv *env, jclass c, jint code)
{ logCall(env, "KeyDownEvent(%d)", code); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_CharEvent(JNIEnv *env, jclass c, jint code)
{ logCall(env, "CharEvent(%d)", code); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_InputDialogEvent(JNIEnv *env, jclass c, jint code, jstring text)
{ LOG_STR(env, "InputDialogEvent(%2$d, %1$s)", text, code); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_PauseGame(JNIEnv *env, jclass c)
{ logCall(env, "PauseGame()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_engine_Engine_ResumeGame(JNIEnv *env, jclass c)
{ logCall(env, "ResumeGame()"); }

/* ru.norrivik.payment.listeners.NativeListener */
JNIEXPORT void JNICALL Java_ru_norrivik_payment_listeners_NativeListener_Init(JNIEnv *env, jclass c)
{ logCall(env, "NativeListener.Init()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_payment_listeners_NativeListener_OnPurchase(JNIEnv *env, jobject o, jstring name, jint count)
{ LOG_STR(env, "OnPurchase(%s, %d)", name, count); }
JNIEXPORT void JNICALL Java_ru_norrivik_payment_listeners_NativeListener_OnCancel(JNIEnv *env, jobject o, jstring name)
{ LOG_STR(env, "OnCancel(%s)", name); }
JNIEXPORT void JNICALL Java_ru_norrivik_payment_listeners_NativeListener_OnSent(JNIEnv *env, jobject o, jstring name)
{ LOG_STR(env, "OnSent(%s)", name); }
JNIEXPORT void JNICALL Java_ru_norrivik_payment_listeners_NativeListener_OnError(JNIEnv *env, jobject o, jstring name, jint code, jstring message)
{
    const char *m = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    LOG_STR(env, "OnError(%s, %d, %s)", name, code, m ? m : "null");
    if (m) (*env)->ReleaseStringUTFChars(env, message, m);
}

/* ru.norrivik.openfeint.OpenFeintApi */
JNIEXPORT void JNICALL Java_ru_norrivik_openfeint_OpenFeintApi_OnLogin(JNIEnv *env, jclass c)
{ logCall(env, "OnLogin()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_openfeint_OpenFeintApi_OnLogout(JNIEnv *env, jclass c)
{ logCall(env, "OnLogout()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_openfeint_OpenFeintApi_OnDashboardOpen(JNIEnv *env, jclass c)
{ logCall(env, "OnDashboardOpen()"); }
JNIEXPORT void JNICALL Java_ru_norrivik_openfeint_OpenFeintApi_OnDashboardClose(JNIEnv *env, jclass c)
{ logCall(env, "OnDashboardClose()"); }
