/* Stands in for the native S7 core: what every forwarding function shares. stub() finds a Java class of
   s7stub once and keeps it; LOOKUP finds the static method once and returns `fail` when either is missing
   (the pending Java exception then reaches the caller). */

#include <jni.h>

static jclass stub(JNIEnv *e, jclass *cache, const char *name)
{
    if (*cache == NULL) {
        jclass c = (*e)->FindClass(e, name);
        if (c == NULL)
            return NULL;
        *cache = (jclass)(*e)->NewGlobalRef(e, c);
        (*e)->DeleteLocalRef(e, c);
    }
    return *cache;
}

#define LOOKUP(cls, path, name, sig, fail) \
    static jmethodID m; \
    jclass c = stub(e, &cls, path); \
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, name, sig)) == NULL)) \
        return fail
