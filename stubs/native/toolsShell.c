/* Stands in for the native S7 core (library toolsShell): each native method only calls the Java method
   of the same name in s7stub.Shell, which does the work; an instance method passes its object first. */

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

/* tools.Shell -> s7stub.Shell */
static jclass s7stub_Shell_cls;

JNIEXPORT jboolean JNICALL Java_tools_Shell_shellExecuteOpen__Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Shell_cls, "s7stub/Shell");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "shellExecuteOpen", "(Ljava/lang/String;)Z")) == NULL))
        return 0;
    return (*e)->CallStaticBooleanMethod(e, c, m, a0);
}

JNIEXPORT jstring JNICALL Java_tools_Shell_shellGetProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Shell_cls, "s7stub/Shell");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "shellGetProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, a0, a1, a2);
}

JNIEXPORT jboolean JNICALL Java_tools_Shell_shellWriteProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Shell_cls, "s7stub/Shell");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "shellWriteProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z")) == NULL))
        return 0;
    return (*e)->CallStaticBooleanMethod(e, c, m, a0, a1, a2);
}

JNIEXPORT jstring JNICALL Java_tools_Shell_shellGetPrivateProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2, jstring a3)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Shell_cls, "s7stub/Shell");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "shellGetPrivateProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL Java_tools_Shell_shellWritePrivateProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2, jstring a3)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Shell_cls, "s7stub/Shell");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "shellWritePrivateProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z")) == NULL))
        return 0;
    return (*e)->CallStaticBooleanMethod(e, c, m, a0, a1, a2, a3);
}
