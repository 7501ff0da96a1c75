/* Stand-in for libcpn, the app's native content-protection library behind
 * com.obbelor.contentprotection.NativeRelease.read(Context). It holds no protected payload: it answers
 * the SHA-256 of the app's first signing certificate (32 bytes, the tail the plugin reports as "cert"),
 * or null when the package has no signature. */
#include <jni.h>


JNIEXPORT jbyteArray JNICALL
Java_com_obbelor_contentprotection_NativeRelease_read(JNIEnv *env, jobject self, jobject context) {
    jclass ctxClass = (*env)->GetObjectClass(env, context);
    jobject pm = (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, ctxClass, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, ctxClass, "getPackageName", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env) || pm == NULL || name == NULL) return NULL;
    jclass pmClass = (*env)->GetObjectClass(env, pm);
    /* 64 = PackageManager.GET_SIGNATURES */
    jobject info = (*env)->CallObjectMethod(env, pm, (*env)->GetMethodID(env, pmClass, "getPackageInfo",
            "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, 64);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    jclass infoClass = (*env)->GetObjectClass(env, info);
    jobjectArray signatures = (jobjectArray) (*env)->GetObjectField(env, info,
            (*env)->GetFieldID(env, infoClass, "signatures", "[Landroid/content/pm/Signature;"));
    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) return NULL;
    jobject first = (*env)->GetObjectArrayElement(env, signatures, 0);
    jbyteArray der = (jbyteArray) (*env)->CallObjectMethod(env, first,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, first), "toByteArray", "()[B"));
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass, (*env)->GetStaticMethodID(env, mdClass,
            "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"), (*env)->NewStringUTF(env, "SHA-256"));
    if ((*env)->ExceptionCheck(env) || der == NULL) { (*env)->ExceptionClear(env); return NULL; }
    return (jbyteArray) (*env)->CallObjectMethod(env, md, (*env)->GetMethodID(env, mdClass, "digest", "([B)[B"), der);
}
