/* Stands in for the native S7 core (library S7): each native method only calls the Java method
   of the same name in s7stub.Obj, s7stub.Env and s7stub.Proc, which does the work; an instance method passes its object first. */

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

/* tornetro.s7.S7IUnknown -> s7stub.Obj */
static jclass s7stub_Obj_cls;

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7IUnknown__1_1AddRef__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Obj_cls, "s7stub/Obj");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "__AddRef", "(Ljava/lang/Object;)J")) == NULL))
        return 0;
    return (*e)->CallStaticLongMethod(e, c, m, self);
}

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7IUnknown__1_1Release__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Obj_cls, "s7stub/Obj");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "__Release", "(Ljava/lang/Object;)J")) == NULL))
        return 0;
    return (*e)->CallStaticLongMethod(e, c, m, self);
}

/* tornetro.s7.S7SysObj -> s7stub.Obj */

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysObj_getClassName__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Obj_cls, "s7stub/Obj");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getClassName", "(Ljava/lang/Object;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysObj_getResourceLocator__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Obj_cls, "s7stub/Obj");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResourceLocator", "(Ljava/lang/Object;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysObj_flushResourceLocator__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Obj_cls, "s7stub/Obj");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "flushResourceLocator", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysObj_unlinkFromResourceLocator__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Obj_cls, "s7stub/Obj");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "unlinkFromResourceLocator", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

/* tornetro.s7.S7SysEnv -> s7stub.Env */
static jclass s7stub_Env_cls;

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysEnv_createI7Env__Ljava_lang_String_2_3Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jobjectArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "createI7Env", "(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/String;)I")) == NULL))
        return 0;
    return (*e)->CallStaticIntMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_newProcedure__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "newProcedure", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;")) == NULL))
        return NULL;
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyte JNICALL Java_tornetro_s7_S7SysEnv_getArgByte__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgByte", "(Ljava/lang/Object;Ljava/lang/String;)B")) == NULL))
        return 0;
    return (*e)->CallStaticByteMethod(e, c, m, self, a0);
}

JNIEXPORT jshort JNICALL Java_tornetro_s7_S7SysEnv_getArgShort__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgShort", "(Ljava/lang/Object;Ljava/lang/String;)S")) == NULL))
        return 0;
    return (*e)->CallStaticShortMethod(e, c, m, self, a0);
}

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysEnv_getArgInt__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgInt", "(Ljava/lang/Object;Ljava/lang/String;)I")) == NULL))
        return 0;
    return (*e)->CallStaticIntMethod(e, c, m, self, a0);
}

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7SysEnv_getArgLong__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgLong", "(Ljava/lang/Object;Ljava/lang/String;)J")) == NULL))
        return 0;
    return (*e)->CallStaticLongMethod(e, c, m, self, a0);
}

JNIEXPORT jfloat JNICALL Java_tornetro_s7_S7SysEnv_getArgFloat__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgFloat", "(Ljava/lang/Object;Ljava/lang/String;)F")) == NULL))
        return 0;
    return (*e)->CallStaticFloatMethod(e, c, m, self, a0);
}

JNIEXPORT jdouble JNICALL Java_tornetro_s7_S7SysEnv_getArgDouble__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgDouble", "(Ljava/lang/Object;Ljava/lang/String;)D")) == NULL))
        return 0;
    return (*e)->CallStaticDoubleMethod(e, c, m, self, a0);
}

JNIEXPORT jboolean JNICALL Java_tornetro_s7_S7SysEnv_getArgBoolean__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgBoolean", "(Ljava/lang/Object;Ljava/lang/String;)Z")) == NULL))
        return 0;
    return (*e)->CallStaticBooleanMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getArgString__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgString", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_getArgObject__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgObject", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;")) == NULL))
        return NULL;
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysEnv_getArgBytes__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgBytes", "(Ljava/lang/Object;Ljava/lang/String;)[B")) == NULL))
        return NULL;
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysEnv_getArgBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)[B")) == NULL))
        return NULL;
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysEnv_getArgShorts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgShorts", "(Ljava/lang/Object;Ljava/lang/String;)[S")) == NULL))
        return NULL;
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysEnv_getArgShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)[S")) == NULL))
        return NULL;
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysEnv_getArgInts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgInts", "(Ljava/lang/Object;Ljava/lang/String;)[I")) == NULL))
        return NULL;
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysEnv_getArgInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgInts", "(Ljava/lang/Object;Ljava/lang/String;[I)[I")) == NULL))
        return NULL;
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysEnv_getArgLongs__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgLongs", "(Ljava/lang/Object;Ljava/lang/String;)[J")) == NULL))
        return NULL;
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysEnv_getArgLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)[J")) == NULL))
        return NULL;
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysEnv_getArgFloats__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgFloats", "(Ljava/lang/Object;Ljava/lang/String;)[F")) == NULL))
        return NULL;
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysEnv_getArgFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)[F")) == NULL))
        return NULL;
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysEnv_getArgDoubles__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgDoubles", "(Ljava/lang/Object;Ljava/lang/String;)[D")) == NULL))
        return NULL;
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysEnv_getArgDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getArgDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)[D")) == NULL))
        return NULL;
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv__1_1getArgType__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "__getArgType", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResByte__Ljava_lang_String_2B(JNIEnv *e, jobject self, jstring a0, jbyte a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResByte", "(Ljava/lang/Object;Ljava/lang/String;B)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResShort__Ljava_lang_String_2S(JNIEnv *e, jobject self, jstring a0, jshort a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResShort", "(Ljava/lang/Object;Ljava/lang/String;S)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResInt__Ljava_lang_String_2I(JNIEnv *e, jobject self, jstring a0, jint a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResInt", "(Ljava/lang/Object;Ljava/lang/String;I)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResLong__Ljava_lang_String_2J(JNIEnv *e, jobject self, jstring a0, jlong a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResLong", "(Ljava/lang/Object;Ljava/lang/String;J)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResFloat__Ljava_lang_String_2F(JNIEnv *e, jobject self, jstring a0, jfloat a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResFloat", "(Ljava/lang/Object;Ljava/lang/String;F)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResDouble__Ljava_lang_String_2D(JNIEnv *e, jobject self, jstring a0, jdouble a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResDouble", "(Ljava/lang/Object;Ljava/lang/String;D)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResBoolean__Ljava_lang_String_2Z(JNIEnv *e, jobject self, jstring a0, jboolean a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResBoolean", "(Ljava/lang/Object;Ljava/lang/String;Z)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResString__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResString", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResObject__Ljava_lang_String_2Ltornetro_ASysObj_2(JNIEnv *e, jobject self, jstring a0, jobject a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResObject", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResInts", "(Ljava/lang/Object;Ljava/lang/String;[I)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setResDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setResDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_waitForBegin__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "waitForBegin", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_returnResult__Z(JNIEnv *e, jobject self, jboolean a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "returnResult", "(Ljava/lang/Object;Z)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getEnvString__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getEnvString", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_setException__Ljava_lang_String_2I(JNIEnv *e, jobject self, jstring a0, jint a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setException", "(Ljava/lang/Object;Ljava/lang/String;I)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_clearException__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "clearException", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getExceptionName__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getExceptionName", "(Ljava/lang/Object;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysEnv_getExceptionCode__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getExceptionCode", "(Ljava/lang/Object;)I")) == NULL))
        return 0;
    return (*e)->CallStaticIntMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_addExceptionField__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "addExceptionField", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysEnv_addExceptionXml__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "addExceptionXml", "(Ljava/lang/Object;Ljava/lang/String;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysEnv_getExceptionXml__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getExceptionXml", "(Ljava/lang/Object;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_cloneObject__Ltornetro_ASysObj_2(JNIEnv *e, jobject self, jobject a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "cloneObject", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;")) == NULL))
        return NULL;
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_linkObject__Ltornetro_ASysObj_2Z(JNIEnv *e, jobject self, jobject a0, jboolean a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "linkObject", "(Ljava/lang/Object;Ljava/lang/Object;Z)Ljava/lang/Object;")) == NULL))
        return NULL;
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysEnv_linkObject__Ljava_lang_String_2Ljava_lang_String_2Z(JNIEnv *e, jobject self, jstring a0, jstring a1, jboolean a2)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Env_cls, "s7stub/Env");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "linkObject", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Z)Ljava/lang/Object;")) == NULL))
        return NULL;
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1, a2);
}

/* tornetro.s7.S7SysProc -> s7stub.Proc */
static jclass s7stub_Proc_cls;

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgByte__Ljava_lang_String_2B(JNIEnv *e, jobject self, jstring a0, jbyte a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgByte", "(Ljava/lang/Object;Ljava/lang/String;B)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgShort__Ljava_lang_String_2S(JNIEnv *e, jobject self, jstring a0, jshort a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgShort", "(Ljava/lang/Object;Ljava/lang/String;S)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgInt__Ljava_lang_String_2I(JNIEnv *e, jobject self, jstring a0, jint a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgInt", "(Ljava/lang/Object;Ljava/lang/String;I)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgLong__Ljava_lang_String_2J(JNIEnv *e, jobject self, jstring a0, jlong a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgLong", "(Ljava/lang/Object;Ljava/lang/String;J)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgFloat__Ljava_lang_String_2F(JNIEnv *e, jobject self, jstring a0, jfloat a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgFloat", "(Ljava/lang/Object;Ljava/lang/String;F)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgDouble__Ljava_lang_String_2D(JNIEnv *e, jobject self, jstring a0, jdouble a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgDouble", "(Ljava/lang/Object;Ljava/lang/String;D)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgBoolean__Ljava_lang_String_2Z(JNIEnv *e, jobject self, jstring a0, jboolean a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgBoolean", "(Ljava/lang/Object;Ljava/lang/String;Z)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgString__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgString", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgObject__Ljava_lang_String_2Ltornetro_ASysObj_2(JNIEnv *e, jobject self, jstring a0, jobject a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgObject", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgInts", "(Ljava/lang/Object;Ljava/lang/String;[I)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setArgDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setArgDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_tornetro_s7_S7SysProc_getResByte__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResByte", "(Ljava/lang/Object;Ljava/lang/String;)B")) == NULL))
        return 0;
    return (*e)->CallStaticByteMethod(e, c, m, self, a0);
}

JNIEXPORT jshort JNICALL Java_tornetro_s7_S7SysProc_getResShort__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResShort", "(Ljava/lang/Object;Ljava/lang/String;)S")) == NULL))
        return 0;
    return (*e)->CallStaticShortMethod(e, c, m, self, a0);
}

JNIEXPORT jint JNICALL Java_tornetro_s7_S7SysProc_getResInt__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResInt", "(Ljava/lang/Object;Ljava/lang/String;)I")) == NULL))
        return 0;
    return (*e)->CallStaticIntMethod(e, c, m, self, a0);
}

JNIEXPORT jlong JNICALL Java_tornetro_s7_S7SysProc_getResLong__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResLong", "(Ljava/lang/Object;Ljava/lang/String;)J")) == NULL))
        return 0;
    return (*e)->CallStaticLongMethod(e, c, m, self, a0);
}

JNIEXPORT jfloat JNICALL Java_tornetro_s7_S7SysProc_getResFloat__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResFloat", "(Ljava/lang/Object;Ljava/lang/String;)F")) == NULL))
        return 0;
    return (*e)->CallStaticFloatMethod(e, c, m, self, a0);
}

JNIEXPORT jdouble JNICALL Java_tornetro_s7_S7SysProc_getResDouble__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResDouble", "(Ljava/lang/Object;Ljava/lang/String;)D")) == NULL))
        return 0;
    return (*e)->CallStaticDoubleMethod(e, c, m, self, a0);
}

JNIEXPORT jboolean JNICALL Java_tornetro_s7_S7SysProc_getResBoolean__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResBoolean", "(Ljava/lang/Object;Ljava/lang/String;)Z")) == NULL))
        return 0;
    return (*e)->CallStaticBooleanMethod(e, c, m, self, a0);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysProc_getResString__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResString", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jobject JNICALL Java_tornetro_s7_S7SysProc_getResObject__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResObject", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;")) == NULL))
        return NULL;
    return (jobject)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysProc_getResBytes__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResBytes", "(Ljava/lang/Object;Ljava/lang/String;)[B")) == NULL))
        return NULL;
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jbyteArray JNICALL Java_tornetro_s7_S7SysProc_getResBytes__Ljava_lang_String_2_3B(JNIEnv *e, jobject self, jstring a0, jbyteArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResBytes", "(Ljava/lang/Object;Ljava/lang/String;[B)[B")) == NULL))
        return NULL;
    return (jbyteArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysProc_getResShorts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResShorts", "(Ljava/lang/Object;Ljava/lang/String;)[S")) == NULL))
        return NULL;
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jshortArray JNICALL Java_tornetro_s7_S7SysProc_getResShorts__Ljava_lang_String_2_3S(JNIEnv *e, jobject self, jstring a0, jshortArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResShorts", "(Ljava/lang/Object;Ljava/lang/String;[S)[S")) == NULL))
        return NULL;
    return (jshortArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysProc_getResInts__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResInts", "(Ljava/lang/Object;Ljava/lang/String;)[I")) == NULL))
        return NULL;
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jintArray JNICALL Java_tornetro_s7_S7SysProc_getResInts__Ljava_lang_String_2_3I(JNIEnv *e, jobject self, jstring a0, jintArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResInts", "(Ljava/lang/Object;Ljava/lang/String;[I)[I")) == NULL))
        return NULL;
    return (jintArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysProc_getResLongs__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResLongs", "(Ljava/lang/Object;Ljava/lang/String;)[J")) == NULL))
        return NULL;
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jlongArray JNICALL Java_tornetro_s7_S7SysProc_getResLongs__Ljava_lang_String_2_3J(JNIEnv *e, jobject self, jstring a0, jlongArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResLongs", "(Ljava/lang/Object;Ljava/lang/String;[J)[J")) == NULL))
        return NULL;
    return (jlongArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysProc_getResFloats__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResFloats", "(Ljava/lang/Object;Ljava/lang/String;)[F")) == NULL))
        return NULL;
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jfloatArray JNICALL Java_tornetro_s7_S7SysProc_getResFloats__Ljava_lang_String_2_3F(JNIEnv *e, jobject self, jstring a0, jfloatArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResFloats", "(Ljava/lang/Object;Ljava/lang/String;[F)[F")) == NULL))
        return NULL;
    return (jfloatArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysProc_getResDoubles__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResDoubles", "(Ljava/lang/Object;Ljava/lang/String;)[D")) == NULL))
        return NULL;
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT jdoubleArray JNICALL Java_tornetro_s7_S7SysProc_getResDoubles__Ljava_lang_String_2_3D(JNIEnv *e, jobject self, jstring a0, jdoubleArray a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "getResDoubles", "(Ljava/lang/Object;Ljava/lang/String;[D)[D")) == NULL))
        return NULL;
    return (jdoubleArray)(*e)->CallStaticObjectMethod(e, c, m, self, a0, a1);
}

JNIEXPORT jstring JNICALL Java_tornetro_s7_S7SysProc__1_1getResType__Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "__getResType", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;")) == NULL))
        return NULL;
    return (jstring)(*e)->CallStaticObjectMethod(e, c, m, self, a0);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_setEnvString__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *e, jobject self, jstring a0, jstring a1)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "setEnvString", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self, a0, a1);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_exec__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "exec", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_exit__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "exit", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_execFirst__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "execFirst", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT void JNICALL Java_tornetro_s7_S7SysProc_execNext__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "execNext", "(Ljava/lang/Object;)V")) == NULL))
        return;
    (*e)->CallStaticVoidMethod(e, c, m, self);
}

JNIEXPORT jboolean JNICALL Java_tornetro_s7_S7SysProc_isDone__(JNIEnv *e, jobject self)
{
    static jmethodID m;
    jclass c = stub(e, &s7stub_Proc_cls, "s7stub/Proc");
    if (c == NULL || (m == NULL && (m = (*e)->GetStaticMethodID(e, c, "isDone", "(Ljava/lang/Object;)Z")) == NULL))
        return 0;
    return (*e)->CallStaticBooleanMethod(e, c, m, self);
}
