/*
 * Stand-in for the native game engine shared_game2, which is not part of this project: one JNI
 * function for each native method of com.pridaria.game2.GL2JNILib. Each prints its name and its
 * arguments to stdout, so a run shows what reached the engine, and returns zero or false. It holds
 * no game logic.
 */
#include <jni.h>
#include <stdio.h>

/* Prints a byte[] argument as text (the Java side passes strings as bytes). */
static void print_bytes(JNIEnv *env, const char *name, jbyteArray array)
{
    if (array == NULL) {
        printf(" %s=null", name);
        return;
    }
    jsize length = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    printf(" %s=\"%.*s\"", name, (int) length, (const char *) bytes);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
}

/* Prints a float[] argument as a list of its values. */
static void print_floats(JNIEnv *env, const char *name, jfloatArray array)
{
    printf(" %s=[", name);
    if (array != NULL) {
        jsize length = (*env)->GetArrayLength(env, array);
        jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
        for (jsize i = 0; i < length; i++) {
            printf(i == 0 ? "%f" : ", %f", (double) values[i]);
        }
        (*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
    }
    printf("]");
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeAdAvailabilityChanged(JNIEnv *env, jclass clazz, jint available)
{
    printf("nativeAdAvailabilityChanged");
    printf(" available=%d", (int) available);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeAdClicked(JNIEnv *env, jclass clazz)
{
    printf("nativeAdClicked");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeAdDidClose(JNIEnv *env, jclass clazz)
{
    printf("nativeAdDidClose");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeAdDidOpen(JNIEnv *env, jclass clazz)
{
    printf("nativeAdDidOpen");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeAdReward(JNIEnv *env, jclass clazz, jbyteArray content)
{
    printf("nativeAdReward");
    print_bytes(env, "content", content);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeInit(JNIEnv *env, jclass clazz)
{
    printf("nativeInit");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeSetVRHeadTransform(JNIEnv *env, jclass clazz, jfloatArray mat)
{
    printf("nativeSetVRHeadTransform");
    print_floats(env, "mat", mat);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeSurfaceCreated(JNIEnv *env, jclass clazz)
{
    printf("nativeSurfaceCreated");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeCompleteAccountLinkSignIn(JNIEnv *env, jclass clazz, jbyteArray linkString, jbyteArray idString, jboolean canceled)
{
    printf("nativeCompleteAccountLinkSignIn");
    print_bytes(env, "linkString", linkString);
    print_bytes(env, "idString", idString);
    printf(" canceled=%s", canceled ? "true" : "false");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeSetOnScreenKeyboardHeight(JNIEnv *env, jclass clazz, jint keyboardHeight)
{
    printf("nativeSetOnScreenKeyboardHeight");
    printf(" keyboardHeight=%d", (int) keyboardHeight);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeResume(JNIEnv *env, jclass clazz)
{
    printf("nativeResume");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeStop(JNIEnv *env, jclass clazz)
{
    printf("nativeStop");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeRender(JNIEnv *env, jclass clazz)
{
    printf("nativeRender");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativePause(JNIEnv *env, jclass clazz)
{
    printf("nativePause");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeStart(JNIEnv *env, jclass clazz)
{
    printf("nativeStart");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeOnGPSUpdate(JNIEnv *env, jclass clazz, jdouble latitude, jdouble longitude)
{
    printf("nativeOnGPSUpdate");
    printf(" latitude=%f", latitude);
    printf(" longitude=%f", longitude);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeOnCompassUpdate(JNIEnv *env, jclass clazz, jdouble heading)
{
    printf("nativeOnCompassUpdate");
    printf(" heading=%f", heading);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeSurfaceChanged(JNIEnv *env, jclass clazz, jint isES2, jint width, jint height, jint displayDPIX, jint displayDPIY, jfloat displayDensity, jint maxTextureSize, jbyteArray launchParams)
{
    printf("nativeSurfaceChanged");
    printf(" isES2=%d", (int) isES2);
    printf(" width=%d", (int) width);
    printf(" height=%d", (int) height);
    printf(" displayDPIX=%d", (int) displayDPIX);
    printf(" displayDPIY=%d", (int) displayDPIY);
    printf(" displayDensity=%f", (double) displayDensity);
    printf(" maxTextureSize=%d", (int) maxTextureSize);
    print_bytes(env, "launchParams", launchParams);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeUpdateCPUCoreFrequencies(JNIEnv *env, jclass clazz, jint core0Percent, jint core1Percent, jint core2Percent, jint core3Percent)
{
    printf("nativeUpdateCPUCoreFrequencies");
    printf(" core0Percent=%d", (int) core0Percent);
    printf(" core1Percent=%d", (int) core1Percent);
    printf(" core2Percent=%d", (int) core2Percent);
    printf(" core3Percent=%d", (int) core3Percent);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeDateChanged(JNIEnv *env, jclass clazz, jint month, jint day, jint year)
{
    printf("nativeDateChanged");
    printf(" month=%d", (int) month);
    printf(" day=%d", (int) day);
    printf(" year=%d", (int) year);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeSetNotchSafeAreaInset(JNIEnv *env, jclass clazz, jint displayCutoutTop, jint displayCutoutBottom, jint displayCutoutLeft, jint displayCutoutRight)
{
    printf("nativeSetNotchSafeAreaInset");
    printf(" displayCutoutTop=%d", (int) displayCutoutTop);
    printf(" displayCutoutBottom=%d", (int) displayCutoutBottom);
    printf(" displayCutoutLeft=%d", (int) displayCutoutLeft);
    printf(" displayCutoutRight=%d", (int) displayCutoutRight);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_pridaria_game2_GL2JNILib_nativeGetLeanplumKey(JNIEnv *env, jclass clazz, jbyteArray leanplumkey)
{
    printf("nativeGetLeanplumKey");
    print_bytes(env, "leanplumkey", leanplumkey);
    printf("\n");
    fflush(stdout);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pridaria_game2_GL2JNILib_nativeGetLeanplumApp(JNIEnv *env, jclass clazz, jbyteArray leanplumapp)
{
    printf("nativeGetLeanplumApp");
    print_bytes(env, "leanplumapp", leanplumapp);
    printf("\n");
    fflush(stdout);
    return 0;
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeUpdateMultiTouch(JNIEnv *env, jclass clazz)
{
    printf("nativeUpdateMultiTouch");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeOnTouchMove(JNIEnv *env, jclass clazz, jfloat x, jfloat y, jint pointerId, jlong time)
{
    printf("nativeOnTouchMove");
    printf(" x=%f", (double) x);
    printf(" y=%f", (double) y);
    printf(" pointerId=%d", (int) pointerId);
    printf(" time=%lld", (long long) time);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeOnTouchUp(JNIEnv *env, jclass clazz, jfloat x, jfloat y, jint pointerId, jlong time)
{
    printf("nativeOnTouchUp");
    printf(" x=%f", (double) x);
    printf(" y=%f", (double) y);
    printf(" pointerId=%d", (int) pointerId);
    printf(" time=%lld", (long long) time);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeOnTouchDown(JNIEnv *env, jclass clazz, jfloat x, jfloat y, jint pointerId, jlong time)
{
    printf("nativeOnTouchDown");
    printf(" x=%f", (double) x);
    printf(" y=%f", (double) y);
    printf(" pointerId=%d", (int) pointerId);
    printf(" time=%lld", (long long) time);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeBackPressed(JNIEnv *env, jclass clazz)
{
    printf("nativeBackPressed");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_pridaria_game2_GL2JNILib_nativeIsFinalBuild(JNIEnv *env, jclass clazz)
{
    printf("nativeIsFinalBuild");
    printf("\n");
    fflush(stdout);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeSearchTextChanged(JNIEnv *env, jclass clazz, jbyteArray uniString)
{
    printf("nativeSearchTextChanged");
    print_bytes(env, "uniString", uniString);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeSearchTextChangedLiveUpdate(JNIEnv *env, jclass clazz, jbyteArray uniString)
{
    printf("nativeSearchTextChangedLiveUpdate");
    print_bytes(env, "uniString", uniString);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeWebViewBeginUrlLoad(JNIEnv *env, jclass clazz, jint requestNum)
{
    printf("nativeWebViewBeginUrlLoad");
    printf(" requestNum=%d", (int) requestNum);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeWebViewUrlLoad(JNIEnv *env, jclass clazz, jint requestNum, jbyteArray urlString)
{
    printf("nativeWebViewUrlLoad");
    printf(" requestNum=%d", (int) requestNum);
    print_bytes(env, "urlString", urlString);
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeWebViewEndUrlLoad(JNIEnv *env, jclass clazz)
{
    printf("nativeWebViewEndUrlLoad");
    printf("\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_nativeWebViewLoadFailed(JNIEnv *env, jclass clazz)
{
    printf("nativeWebViewLoadFailed");
    printf("\n");
    fflush(stdout);
}
