/* Stands in for the native S7 core (library S7): each native method only calls the Java method
   of the same name in s7stub.Obj, s7stub.Env and s7stub.Proc, which does the work; an instance method passes its object first. */

#include "forward.h"

/* tornetro.s7.S7IUnknown -> s7stub.Obj */
static jclass s7stub_Obj_cls;

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7IUnknown__1_1AddRef__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Obj_cls, "s7stub/Obj", "__AddRef", "(Ljava/lang/Object;)J", 0);
    return (*e)->CallStaticLongMethod(e, c, m, self);
}

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7IUnknown__1_1Release__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Obj_cls, "s7stub/Obj", "__Release", "(Ljava/lang/Object;)J", 0);
    return (*e)->CallStaticLongMethod(e, c, m, self);
}

/* tornetro.s7.S7SysObj -> s7stub.Obj */

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysObj_getClassName__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Obj_cls, "s7stub/Obj", "getClassName", "(Ljava/lang/Object;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysObj_getResourceLocator__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Obj_cls, "s7stub/Obj", "getResourceLocator", "(Ljava/lang/Object;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysObj_flushResourceLocator__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Obj_cls, "s7stub/Obj", "flushResourceLocator", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysObj_unlinkFromResourceLocator__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Obj_cls, "s7stub/Obj", "unlinkFromResourceLocator", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

/* tornetro.s7.S7SysEnv -> s7stub.Env */
static jclass s7stub_Env_cls;

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysEnv_createI7Env__Ljava_lang_String_2_3Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jobjectArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "createI7Env", "(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/String;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_newProcedure__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "newProcedure", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyte JNICALL Java_tornetro_s7_S7SysEnv_getArgByte__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgByte", "(Ljava/lang/Object;Ljava/lang/String;)B", 0);
    return (*e)->CallStaticByteMethod(e, c, m, self, a0);
}

JNIEXPORT jshort JNICALL Java_tornetro_s7_S7SysEnv_getArgShort__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgShort", "(Ljava/lang/Object;Ljava/lang/String;)S", 0);
    return (*e)->CallStaticShortMethod(e, c, m, self, a0);
}

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysEnv_getArgInt__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgInt", "(Ljava/lang/Object;Ljava/lang/String;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self, a0);
}

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7SysEnv_getArgLong__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgLong", "(Ljava/lang/Object;Ljava/lang/String;)J", 0);
    return (*e)->CallStaticLongMethod(e, c, m, self, a0);
}

JNIEXPORT jfloat JNICALL Java_tornetro_s7_S7SysEnv_getArgFloat__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgFloat", "(Ljava/lang/Object;Ljava/lang/String;)F", 0);
    return (*e)->CallStaticFloatMethod(e, c, m, self, a0);
}

JNIEXPORT jdouble JNICALL Java_tornetro_s7_S7SysEnv_getArgDouble__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgDouble", "(Ljava/lang/Object;Ljava/lang/String;)D", 0);
    return (*e)->CallStaticDoubleMethod(e, c, m, self, a0);
}

JNIEXPORT jboolean JNICALL Java_tornetro_s7_S7SysEnv_getArgBoolean__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgBoolean", "(Ljava/lang/Object;Ljava/lang/String;)Z", 0);
    return (*e)->CallStaticBooleanMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getArgString__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgString", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_getArgObject__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgObject", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysEnv_getArgBytes__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgBytes", "(Ljava/lang/Object;Ljava/lang/String;)[B", NULL);
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysEnv_getArgBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)[B", NULL);
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysEnv_getArgShorts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgShorts", "(Ljava/lang/Object;Ljava/lang/String;)[S", NULL);
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysEnv_getArgShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)[S", NULL);
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysEnv_getArgInts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgInts", "(Ljava/lang/Object;Ljava/lang/String;)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysEnv_getArgInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgInts", "(Ljava/lang/Object;Ljava/lang/String;[I)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysEnv_getArgLongs__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgLongs", "(Ljava/lang/Object;Ljava/lang/String;)[J", NULL);
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysEnv_getArgLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)[J", NULL);
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysEnv_getArgFloats__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgFloats", "(Ljava/lang/Object;Ljava/lang/String;)[F", NULL);
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysEnv_getArgFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)[F", NULL);
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysEnv_getArgDoubles__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgDoubles", "(Ljava/lang/Object;Ljava/lang/String;)[D", NULL);
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysEnv_getArgDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getArgDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)[D", NULL);
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv__1_1getArgType__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "__getArgType", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResByte__Ljava_lang_String_2B(JNIEnv *e, jobject self, jstring a0, jbyte a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResByte", "(Ljava/lang/Object;Ljava/lang/String;B)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResShort__Ljava_lang_String_2S(JNIEnv *e, jobject self, jstring a0, jshort a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResShort", "(Ljava/lang/Object;Ljava/lang/String;S)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResInt__Ljava_lang_String_2I(JNIEnv *e, jobject self, jstring a0, jint a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResInt", "(Ljava/lang/Object;Ljava/lang/String;I)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResLong__Ljava_lang_String_2J(JNIEnv *e, jobject self, jstring a0, jlong a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResLong", "(Ljava/lang/Object;Ljava/lang/String;J)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResFloat__Ljava_lang_String_2F(JNIEnv *e, jobject self, jstring a0, jfloat a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResFloat", "(Ljava/lang/Object;Ljava/lang/String;F)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResDouble__Ljava_lang_String_2D(JNIEnv *e, jobject self, jstring a0, jdouble a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResDouble", "(Ljava/lang/Object;Ljava/lang/String;D)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResBoolean__Ljava_lang_String_2Z(JNIEnv *e, jobject self, jstring a0, jboolean a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResBoolean", "(Ljava/lang/Object;Ljava/lang/String;Z)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResString__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResString", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResObject__Ljava_lang_String_2Ltornetro_ASysObj_2(JNIEnv *e, jobject self, jstring a0, jobject a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResObject", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResInts", "(Ljava/lang/Object;Ljava/lang/String;[I)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setResDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_waitForBegin__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "waitForBegin", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_returnResult__Z(JNIEnv *e, jobject self, jboolean a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "returnResult", "(Ljava/lang/Object;Z)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getEnvString__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getEnvString", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setException__Ljava_lang_String_2I(JNIEnv *e, jobject self, jstring a0, jint a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "setException", "(Ljava/lang/Object;Ljava/lang/String;I)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_clearException__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "clearException", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getExceptionName__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getExceptionName", "(Ljava/lang/Object;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysEnv_getExceptionCode__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getExceptionCode", "(Ljava/lang/Object;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_addExceptionField__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "addExceptionField", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_addExceptionXml__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "addExceptionXml", "(Ljava/lang/Object;Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getExceptionXml__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "getExceptionXml", "(Ljava/lang/Object;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_cloneObject__Ltornetro_ASysObj_2(JNIEnv *e, jobject self, jobject a0)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "cloneObject", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_linkObject__Ltornetro_ASysObj_2Z(JNIEnv *e, jobject self, jobject a0, jboolean a1)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "linkObject", "(Ljava/lang/Object;Ljava/lang/Object;Z)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_linkObject__Ljava_lang_String_2Ljava_lang_String_2Z(JNIEnv *e, jobject self, jstring a0, jstring a1, jboolean a2)
{
    LOOKUP(s7stub_Env_cls, "s7stub/Env", "linkObject", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Z)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2);
}

/* tornetro.s7.S7SysProc -> s7stub.Proc */
static jclass s7stub_Proc_cls;

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgByte__Ljava_lang_String_2B(JNIEnv *e, jobject self, jstring a0, jbyte a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgByte", "(Ljava/lang/Object;Ljava/lang/String;B)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgShort__Ljava_lang_String_2S(JNIEnv *e, jobject self, jstring a0, jshort a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgShort", "(Ljava/lang/Object;Ljava/lang/String;S)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgInt__Ljava_lang_String_2I(JNIEnv *e, jobject self, jstring a0, jint a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgInt", "(Ljava/lang/Object;Ljava/lang/String;I)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgLong__Ljava_lang_String_2J(JNIEnv *e, jobject self, jstring a0, jlong a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgLong", "(Ljava/lang/Object;Ljava/lang/String;J)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgFloat__Ljava_lang_String_2F(JNIEnv *e, jobject self, jstring a0, jfloat a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgFloat", "(Ljava/lang/Object;Ljava/lang/String;F)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgDouble__Ljava_lang_String_2D(JNIEnv *e, jobject self, jstring a0, jdouble a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgDouble", "(Ljava/lang/Object;Ljava/lang/String;D)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgBoolean__Ljava_lang_String_2Z(JNIEnv *e, jobject self, jstring a0, jboolean a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgBoolean", "(Ljava/lang/Object;Ljava/lang/String;Z)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgString__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgString", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgObject__Ljava_lang_String_2Ltornetro_ASysObj_2(JNIEnv *e, jobject self, jstring a0, jobject a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgObject", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgInts", "(Ljava/lang/Object;Ljava/lang/String;[I)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setArgDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_tornetro_s7_S7SysProc_getResByte__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResByte", "(Ljava/lang/Object;Ljava/lang/String;)B", 0);
    return (*e)->CallStaticByteMethod(e, c, m, self, a0);
}

JNIEXPORT jshort JNICALL Java_tornetro_s7_S7SysProc_getResShort__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResShort", "(Ljava/lang/Object;Ljava/lang/String;)S", 0);
    return (*e)->CallStaticShortMethod(e, c, m, self, a0);
}

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysProc_getResInt__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResInt", "(Ljava/lang/Object;Ljava/lang/String;)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, self, a0);
}

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7SysProc_getResLong__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResLong", "(Ljava/lang/Object;Ljava/lang/String;)J", 0);
    return (*e)->CallStaticLongMethod(e, c, m, self, a0);
}

JNIEXPORT jfloat JNICALL Java_tornetro_s7_S7SysProc_getResFloat__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResFloat", "(Ljava/lang/Object;Ljava/lang/String;)F", 0);
    return (*e)->CallStaticFloatMethod(e, c, m, self, a0);
}

JNIEXPORT jdouble JNICALL Java_tornetro_s7_S7SysProc_getResDouble__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResDouble", "(Ljava/lang/Object;Ljava/lang/String;)D", 0);
    return (*e)->CallStaticDoubleMethod(e, c, m, self, a0);
}

JNIEXPORT jboolean JNICALL Java_tornetro_s7_S7SysProc_getResBoolean__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResBoolean", "(Ljava/lang/Object;Ljava/lang/String;)Z", 0);
    return (*e)->CallStaticBooleanMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysProc_getResString__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResString", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysProc_getResObject__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResObject", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;", NULL);
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysProc_getResBytes__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResBytes", "(Ljava/lang/Object;Ljava/lang/String;)[B", NULL);
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysProc_getResBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)[B", NULL);
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysProc_getResShorts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResShorts", "(Ljava/lang/Object;Ljava/lang/String;)[S", NULL);
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysProc_getResShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)[S", NULL);
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysProc_getResInts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResInts", "(Ljava/lang/Object;Ljava/lang/String;)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysProc_getResInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResInts", "(Ljava/lang/Object;Ljava/lang/String;[I)[I", NULL);
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysProc_getResLongs__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResLongs", "(Ljava/lang/Object;Ljava/lang/String;)[J", NULL);
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysProc_getResLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)[J", NULL);
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysProc_getResFloats__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResFloats", "(Ljava/lang/Object;Ljava/lang/String;)[F", NULL);
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysProc_getResFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)[F", NULL);
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysProc_getResDoubles__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResDoubles", "(Ljava/lang/Object;Ljava/lang/String;)[D", NULL);
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysProc_getResDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "getResDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)[D", NULL);
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysProc__1_1getResType__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "__getResType", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", NULL);
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setEnvString__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "setEnvString", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_exec__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "exec", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_exit__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "exit", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_execFirst__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "execFirst", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_execNext__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "execNext", "(Ljava/lang/Object;)V", );
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT jboolean JNICALL Java_tornetro_s7_S7SysProc_isDone__(JNIEnv *e, jobject self)
{
    LOOKUP(s7stub_Proc_cls, "s7stub/Proc", "isDone", "(Ljava/lang/Object;)Z", 0);
    return (*e)->CallStaticBooleanMethod(e, c, m, self);
}
