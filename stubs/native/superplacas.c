/*
 * Stand-in for the native library lib-superplacas behind b.a.a, which cannot be had here.
 * b(plate) answers the Base64 text of the plate's SHA-1 (20 bytes), computed through the JVM's
 * own MessageDigest and Base64; getVersion() answers this stand-in's version.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_b_a_a_b(JNIEnv *env, jobject self, jstring plate)
{
	jclass str = (*env)->FindClass(env, "java/lang/String");
	jbyteArray bytes = (*env)->CallObjectMethod(env, plate,
		(*env)->GetMethodID(env, str, "getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
	jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
	jobject sha1 = (*env)->CallStaticObjectMethod(env, md,
		(*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
		(*env)->NewStringUTF(env, "SHA-1"));
	jbyteArray digest = (*env)->CallObjectMethod(env, sha1, (*env)->GetMethodID(env, md, "digest", "([B)[B"), bytes);
	jclass b64 = (*env)->FindClass(env, "java/util/Base64");
	jobject encoder = (*env)->CallStaticObjectMethod(env, b64,
		(*env)->GetStaticMethodID(env, b64, "getEncoder", "()Ljava/util/Base64$Encoder;"));
	jclass enc = (*env)->FindClass(env, "java/util/Base64$Encoder");
	return (*env)->CallObjectMethod(env, encoder,
		(*env)->GetMethodID(env, enc, "encodeToString", "([B)Ljava/lang/String;"), digest);
}

JNIEXPORT jstring JNICALL Java_b_a_a_getVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}
