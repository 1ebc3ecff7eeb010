/* Stands in for the native S7 core (library S7Messenger): each native method only calls the Java method
   of the same name in s7stub.Messages, which does the work; an instance method passes its object first. */

#include "forward.h"

/* com.zennovio.util.Messenger -> s7stub.Messages */
static jclass s7stub_Messages_cls;

JNIEXPORT jint JNICALL Java_com_zennovio_util_Messenger_showMessage__Ljava_lang_String_2Ljava_lang_String_2I(JNIEnv *e, jclass self, jstring a0, jstring a1, jint a2)
{
    LOOKUP(s7stub_Messages_cls, "s7stub/Messages", "showMessage", "(Ljava/lang/String;Ljava/lang/String;I)I", 0);
    return (*e)->CallStaticIntMethod(e, c, m, a0, a1, a2);
}
