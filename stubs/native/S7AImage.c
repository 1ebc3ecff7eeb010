/* Stands in for the native S7 core (library S7AImage): each native method only calls the Java method
   of the same name in s7stub.Img, which does the work; an instance method passes its object first. */

#include "forward.h"

/* tornetro.lib.AImage -> s7stub.Img */
static jclass s7stub_Img_cls;

JNIEXPORT jint JNICALL Java_tornetro_lib_AImage_getWidth__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getWidth", "(Ljava/lang/Object;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self);
}

JNIEXPORT jint JNICALL Java_tornetro_lib_AImage_getHeight__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getHeight", "(Ljava/lang/Object;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self);
}

JNIEXPORT jint JNICALL Java_tornetro_lib_AImage_getBitDepth__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getBitDepth", "(Ljava/lang/Object;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self);
}

JNIEXPORT jint JNICALL Java_tornetro_lib_AImage_getComponentCount__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getComponentCount", "(Ljava/lang/Object;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self);
}

JNIEXPORT jstring JNICALL Java_tornetro_lib_AImage_getColorMode__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getColorMode", "(Ljava/lang/Object;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT jobject JNICALL Java_tornetro_lib_AImage_getFrame__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getFrame", "(Ljava/lang/Object;)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setFrame__Ltornetro_lib_AImage_00024Frame_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setFrame", "(Ljava/lang/Object;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setFrame__IIII(JNIEnv *e, jobject self, jint a0, jint a1, jint a2, jint a3)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setFrame", "(Ljava/lang/Object;IIII)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2, a3);
}

JNIEXPORT jobject JNICALL Java_tornetro_lib_AImage_getScale__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getScale", "(Ljava/lang/Object;)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setScale__Ltornetro_lib_AImage_00024Scale_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setScale", "(Ljava/lang/Object;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setScale__DI(JNIEnv *e, jobject self, jdouble a0, jint a1)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setScale", "(Ljava/lang/Object;DI)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jstring JNICALL Java_tornetro_lib_AImage_scaleUnitToStringEn__I(JNIEnv *e, jclass self, jint a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "scaleUnitToStringEn", "(I)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_lib_AImage_getTitle__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getTitle", "(Ljava/lang/Object;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setTitle__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setTitle", "(Ljava/lang/Object;Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jintArray JNICALL Java_tornetro_lib_AImage_getPalette__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getPalette", "(Ljava/lang/Object;)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setPalette___3I(JNIEnv *e, jobject self, jintArray a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setPalette", "(Ljava/lang/Object;[I)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jboolean JNICALL Java_tornetro_lib_AImage_hasPalette__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "hasPalette", "(Ljava/lang/Object;)Z", 0);
    return (*e)->CallStaticBooleanMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_removePalette__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "removePalette", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT jstring JNICALL Java_tornetro_lib_AImage_getXmlDescription__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getXmlDescription", "(Ljava/lang/Object;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setXmlDescription__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setXmlDescription", "(Ljava/lang/Object;Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jint JNICALL Java_tornetro_lib_AImage_getComponentSize__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getComponentSize", "(Ljava/lang/Object;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self);
}

JNIEXPORT jint JNICALL Java_tornetro_lib_AImage_getComponentSize__Ltornetro_lib_AImage_00024Frame_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getComponentSize", "(Ljava/lang/Object;Ljava/lang/Object;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_lib_AImage_readComponent___3BI(JNIEnv *e, jobject self, jbyteArray a0, jint a1)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "readComponent", "(Ljava/lang/Object;[BI)[B", NULL);
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_lib_AImage_readComponent___3BILtornetro_lib_AImage_00024Frame_2(JNIEnv *e, jobject self, jbyteArray a0, jint a1, jobject a2)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "readComponent", "(Ljava/lang/Object;[BILjava/lang/Object;)[B", NULL);
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_writeComponent___3BI(JNIEnv *e, jobject self, jbyteArray a0, jint a1)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "writeComponent", "(Ljava/lang/Object;[BI)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_writeComponent___3BILtornetro_lib_AImage_00024Frame_2(JNIEnv *e, jobject self, jbyteArray a0, jint a1, jobject a2)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "writeComponent", "(Ljava/lang/Object;[BILjava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2);
}

JNIEXPORT jbyte JNICALL Java_tornetro_lib_AImage_getPixel__III(JNIEnv *e, jobject self, jint a0, jint a1, jint a2)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "getPixel", "(Ljava/lang/Object;III)B", 0);
    return (*e)->CallStaticByteMethod(e, c, m, self, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_setPixel__IIIB(JNIEnv *e, jobject self, jint a0, jint a1, jint a2, jbyte a3)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "setPixel", "(Ljava/lang/Object;IIIB)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_drawLine__IIIIIIB(JNIEnv *e, jobject self, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5, jbyte a6)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "drawLine", "(Ljava/lang/Object;IIIIIIB)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_drawParametricLine__IDDDIB(JNIEnv *e, jobject self, jint a0, jdouble a1, jdouble a2, jdouble a3, jint a4, jbyte a5)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "drawParametricLine", "(Ljava/lang/Object;IDDDIB)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_fillRect__IIIIIB(JNIEnv *e, jobject self, jint a0, jint a1, jint a2, jint a3, jint a4, jbyte a5)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "fillRect", "(Ljava/lang/Object;IIIIIB)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_fill__IB(JNIEnv *e, jobject self, jint a0, jbyte a1)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "fill", "(Ljava/lang/Object;IB)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage__1_1min__Ltornetro_lib_AImage_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "__min", "(Ljava/lang/Object;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage__1_1max__Ltornetro_lib_AImage_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "__max", "(Ljava/lang/Object;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage__1_1sub__Ltornetro_lib_AImage_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "__sub", "(Ljava/lang/Object;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage__1_1add__Ltornetro_lib_AImage_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "__add", "(Ljava/lang/Object;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage__1_1xor__Ltornetro_lib_AImage_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "__xor", "(Ljava/lang/Object;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jintArray JNICALL Java_tornetro_lib_AImage_readComponentInt___3III(JNIEnv *e, jobject self, jintArray a0, jint a1, jint a2)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "readComponentInt", "(Ljava/lang/Object;[III)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2);
}

JNIEXPORT jintArray JNICALL Java_tornetro_lib_AImage_readComponentInt___3IIILtornetro_lib_AImage_00024Frame_2(JNIEnv *e, jobject self, jintArray a0, jint a1, jint a2, jobject a3)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "readComponentInt", "(Ljava/lang/Object;[IIILjava/lang/Object;)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_writeComponentInt___3III(JNIEnv *e, jobject self, jintArray a0, jint a1, jint a2)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "writeComponentInt", "(Ljava/lang/Object;[III)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_writeComponentInt___3IIILtornetro_lib_AImage_00024Frame_2(JNIEnv *e, jobject self, jintArray a0, jint a1, jint a2, jobject a3)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "writeComponentInt", "(Ljava/lang/Object;[IIILjava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_tornetro_lib_AImage_copyToClipboard__IIII(JNIEnv *e, jobject self, jint a0, jint a1, jint a2, jint a3)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "copyToClipboard", "(Ljava/lang/Object;IIII)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1, a2, a3);
}

JNIEXPORT jintArray JNICALL Java_tornetro_lib_AImage_renderToBGRA__IILtornetro_ARendererBGRA_00024Frame_2IBI(JNIEnv *e, jobject self, jint a0, jint a1, jobject a2, jint a3, jbyte a4, jint a5)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "renderToBGRA", "(Ljava/lang/Object;IILjava/lang/Object;IBI)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jintArray JNICALL Java_tornetro_lib_AImage_renderToBGRA__IILtornetro_ARendererBGRA_00024Frame_2IBI_3I(JNIEnv *e, jobject self, jint a0, jint a1, jobject a2, jint a3, jbyte a4, jint a5, jintArray a6)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "renderToBGRA", "(Ljava/lang/Object;IILjava/lang/Object;IBI[I)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jintArray JNICALL Java_tornetro_lib_AImage_renderToBGRA_1Unprop__IILtornetro_ARendererBGRA_00024Frame_2BI(JNIEnv *e, jobject self, jint a0, jint a1, jobject a2, jbyte a3, jint a4)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "renderToBGRA_Unprop", "(Ljava/lang/Object;IILjava/lang/Object;BI)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2, a3, a4);
}

JNIEXPORT jintArray JNICALL Java_tornetro_lib_AImage_renderToBGRA_1Unprop__IILtornetro_ARendererBGRA_00024Frame_2BI_3I(JNIEnv *e, jobject self, jint a0, jint a1, jobject a2, jbyte a3, jint a4, jintArray a5)
{
    LOOKUP(s7stub_Img_cls, "s7stub/Img", "renderToBGRA_Unprop", "(Ljava/lang/Object;IILjava/lang/Object;BI[I)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2, a3, a4, a5);
}
