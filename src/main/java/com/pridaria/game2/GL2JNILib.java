/*
 * Declares the Java-side entry points into the native library shared_game2, which the static
 * initializer loads the first time the class is used. The Java code passes lifecycle, rendering,
 * surface and display metrics, CPU frequencies, touch, location and compass, date, ad, account
 * link, keyboard, search text and web view events to native code through these static methods. A
 * few calls return values, a boolean and two ints. Text and other variable data cross the boundary
 * as byte arrays rather than Strings.
 */
package com.pridaria.game2;

// Wrapper for native library

public class GL2JNILib {

     static {
        // This runs once, when the class is initialised, so the library is loaded before any
        // native method can run. If the library cannot be found, the JVM throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("shared_game2");
     }

     /**
      * Unless native code registers them explicitly, JNI binds each of these methods by package,
      * class and method name. Renaming or moving any of them breaks the link, and the first call
      * then throws UnsatisfiedLinkError.
      */
     public static native void nativeAdAvailabilityChanged(int available);
     public static native void nativeAdClicked();
     public static native void nativeAdDidClose();
     public static native void nativeAdDidOpen();
     public static native void nativeAdReward(byte[] content);

     public static native void nativeInit();
     public static native void nativeSetVRHeadTransform(float[] mat);
     public static native void nativeSurfaceCreated();
     public static native void nativeCompleteAccountLinkSignIn(byte[] linkString, byte[] idString, boolean canceled);
     public static native void nativeSetOnScreenKeyboardHeight(int keyboardHeight);
     
     public  static native void nativeResume();
     public  static native void nativeStop();
     public  static native void nativeRender();
     public  static native void nativePause();
     public  static native void nativeStart();

     public static native void nativeOnGPSUpdate(double latitude, double longitude);
     public static native void nativeOnCompassUpdate(double heading);

     public static native void nativeSurfaceChanged(int isES2, int width, int height, int displayDPIX, int displayDPIY, float displayDensity, int maxTextureSize, byte[] launchParams);
     public static native void nativeUpdateCPUCoreFrequencies(int core0Percent, int core1Percent, int core2Percent, int core3Percent);
     
     public static native void nativeDateChanged(int month, int day, int year);
     
     public static native void nativeSetNotchSafeAreaInset(int displayCutoutTop, int displayCutoutBottom, int displayCutoutLeft, int displayCutoutRight);

     public static native int nativeGetLeanplumKey(byte[] leanplumkey);
    
     public static native int nativeGetLeanplumApp(byte[] leanplumapp);
    
     public static native void nativeUpdateMultiTouch();

     /**
      * The three touch callbacks carry the position, a pointer id and a time, so native code
      * can track several pointers at once.
      */
     public static native void nativeOnTouchMove(float x, float y, int pointerId, long time);
     public static native void nativeOnTouchUp(float x, float y, int pointerId, long time);
     public static native void nativeOnTouchDown(float x, float y, int pointerId, long time);

     public static native void nativeBackPressed();

     public static native boolean nativeIsFinalBuild();

     public static native void nativeSearchTextChanged(byte[] uniString);
     public static native void nativeSearchTextChangedLiveUpdate(byte[] uniString);

     public static native void nativeWebViewBeginUrlLoad(int requestNum);
     public static native void nativeWebViewUrlLoad(int requestNum, byte[] urlString);
     public static native void nativeWebViewEndUrlLoad();
     public static native void nativeWebViewLoadFailed();
}
