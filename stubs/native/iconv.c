/* Stand-in for the iconv character-set library that the ZBar scanner loads beside itself. The
 * scanner stand-in decodes in Java, so nothing is called here: the library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
