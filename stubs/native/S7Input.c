/* Stands in for the native S7 core (library S7Input): each native method only calls the Java method
   of the same name in s7stub.ImageInput, which does the work; an instance method passes its object first. */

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

/* dorlavik.input.CImageInput -> s7stub.ImageInput */
static jclass s7stub_ImageInput_cls;

JNIEXPORT jstring JNICALL Java_dorlavik_input_CImageInput_externalInput__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_ImageInput_cls, "s7stub/ImageInput");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "externalInput", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_dorlavik_input_CImageInput_activateWindow__Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_ImageInput_cls, "s7stub/ImageInput");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "activateWindow", "(Ljava/lang/String;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, a0);
}
