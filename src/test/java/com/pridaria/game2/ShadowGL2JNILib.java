/*
 * Stands in for the native engine entry points of GL2JNILib in Robolectric tests. Each call
 * appends one readable line to a shared static list, so tests can assert on the order of engine
 * calls. Byte array arguments are decoded as UTF-8 text.
 */
package com.pridaria.game2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// Records the engine calls that the overlay, keyboard, VR, ad and sign-in tests follow.
@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
    /**
     * The list is static and is never cleared in this class, so entries from earlier tests in the
     * same JVM remain unless a test clears it.
     */
    static final List<String> calls = new ArrayList<>();

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Implementation
    protected static void nativeSearchTextChangedLiveUpdate(byte[] text) {
        calls.add("live " + text(text));
    }

    @Implementation
    protected static void nativeSearchTextChanged(byte[] text) {
        calls.add("return " + text(text));
    }

    @Implementation
    protected static void nativeDateChanged(int month, int day, int year) {
        // Logged as year/month/day: month 2, day 9, year 30 gives "date 30/2/9".
        calls.add("date " + year + "/" + month + "/" + day);
    }

    @Implementation
    protected static void nativeWebViewBeginUrlLoad(int requestNum) {
        calls.add("begin " + requestNum);
    }

    @Implementation
    protected static void nativeWebViewUrlLoad(int requestNum, byte[] url) {
        calls.add("url " + requestNum + " " + text(url));
    }

    @Implementation
    protected static void nativeWebViewEndUrlLoad() {
        calls.add("end");
    }

    @Implementation
    protected static void nativeWebViewLoadFailed() {
        calls.add("failed");
    }

    @Implementation
    protected static void nativeSetOnScreenKeyboardHeight(int height) {
        calls.add("keyboard " + height);
    }

    @Implementation
    protected static void nativeSetVRHeadTransform(float[] matrix) {
        // Only the diagonal of a 4x4 matrix is logged, at indices 0, 5, 10 and 15, so an identity
        // matrix gives "head 1.0 1.0 1.0 1.0". An array shorter than 16 throws.
        calls.add("head " + matrix[0] + " " + matrix[5] + " " + matrix[10] + " " + matrix[15]);
    }

    @Implementation
    protected static void nativeAdAvailabilityChanged(int available) {
        calls.add("ads " + available);
    }

    @Implementation
    protected static void nativeCompleteAccountLinkSignIn(byte[] link, byte[] id, boolean canceled) {
        // Only the canceled flag is logged; link and id are ignored.
        calls.add("sign-in canceled " + canceled);
    }
}
