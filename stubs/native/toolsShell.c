/* Stands in for the native S7 core (library toolsShell): each native method only calls the Java method
   of the same name in s7stub.Shell, which does the work; an instance method passes its object first. */

#include "forward.h"

/* tools.Shell -> s7stub.Shell */
static jclass s7stub_Shell_cls;

JNIEXPORT jboolean JNICALL Java_tools_Shell_shellExecuteOpen__Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0)
{
    LOOKUP(s7stub_Shell_cls, "s7stub/Shell", "shellExecuteOpen", "(Ljava/lang/String;)Z", 0);
    return (*e)->CallStaticBooleanMethod(e, c, m, a0);
}

JNIEXPORT jstring JNICALL Java_tools_Shell_shellGetProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2)
{
    LOOKUP(s7stub_Shell_cls, "s7stub/Shell", "shellGetProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, a0, a1, a2);
}

JNIEXPORT jboolean JNICALL Java_tools_Shell_shellWriteProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2)
{
    LOOKUP(s7stub_Shell_cls, "s7stub/Shell", "shellWriteProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", 0);
    return (*e)->CallStaticBooleanMethod(e, c, m, a0, a1, a2);
}

JNIEXPORT jstring JNICALL Java_tools_Shell_shellGetPrivateProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2, jstring a3)
{
    LOOKUP(s7stub_Shell_cls, "s7stub/Shell", "shellGetPrivateProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL Java_tools_Shell_shellWritePrivateProfileString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2, jstring a3)
{
    LOOKUP(s7stub_Shell_cls, "s7stub/Shell", "shellWritePrivateProfileString", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", 0);
    return (*e)->CallStaticBooleanMethod(e, c, m, a0, a1, a2, a3);
}
