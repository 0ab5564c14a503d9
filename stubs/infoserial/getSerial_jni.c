/*
 * Stand-in for the device vendor's native library getSerial_jni (model ITP-S100WD), which is
 * not part of this project. It answers kr.co.pritabex.InfoSerial.getSerial() with this
 * machine's id read from /etc/machine-id, so that the serial-number path of DeviceUtils runs.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_kr_co_pritabex_InfoSerial_getSerial(JNIEnv *env, jclass cls)
{
	char serial[64] = "";
	FILE *f = fopen("/etc/machine-id", "r");
	if (f != NULL) {
		if (fgets(serial, sizeof(serial), f) == NULL)
			serial[0] = '\0';
		fclose(f);
	}
	serial[strcspn(serial, "\r\n")] = '\0';
	return (*env)->NewStringUTF(env, serial);
}
