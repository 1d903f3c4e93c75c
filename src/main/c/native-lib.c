/*
 * native-lib: the JNI side of com.dallarex.jni.MathKit.
 * getCrc16 is CRC-16/MODBUS (polynomial 0x8005 reflected as 0xA001, initial value 0xFFFF,
 * no final XOR); its check value over "123456789" is 0x4B37.
 */
#include <jni.h>

JNIEXPORT jchar JNICALL Java_com_dallarex_jni_MathKit_getCrc16(JNIEnv *env, jclass clazz,
                                                                jbyteArray data, jint len) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned int crc = 0xFFFF;
    for (jint i = 0; i < len; i++) {
        crc ^= (unsigned char) bytes[i];
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 1) ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return (jchar) crc;
}
