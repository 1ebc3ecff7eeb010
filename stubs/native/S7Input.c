/* Stands in for the native S7 core (library S7Input): each native method only calls the Java method
   of the same name in s7stub.ImageInput, which does the work; an instance method passes its object first. */

#include "forward.h"

/* dorlavik.input.CImageInput -> s7stub.ImageInput */
static jclass s7stub_ImageInput_cls;

JNIEXPORT jstring JNICALL Java_dorlavik_input_CImageInput_externalInput__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0, jstring a1, jstring a2)
{
    LOOKUP(s7stub_ImageInput_cls, "s7stub/ImageInput", "externalInput", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_dorlavik_input_CImageInput_activateWindow__Ljava_lang_String_2(JNIEnv *e, jclass self, jstring a0)
{
    LOOKUP(s7stub_ImageInput_cls, "s7stub/ImageInput", "activateWindow", "(Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, a0);
}
