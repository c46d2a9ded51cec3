/*
 * Stand-in for the ad service and its consent-management screen (CMP), a host that is not rebuilt
 * here: it starts, but it has no ads to show and no screen of its own.
 */
package com.pridaria.game2.hosts;

import android.util.Log;

public final class AdSystem {
    private static final String TAG = "AdSystem";

    private static boolean started = false;

    public static void start(boolean adsAllowed, boolean childDirected) {
        started = true;
        Log.i(TAG, "Started: ads allowed " + adsAllowed + ", child-directed " + childDirected);
    }

    public static boolean isStarted() {
        return started;
    }

    public static void updateConsent(boolean adsAllowed, boolean childDirected) {
        Log.i(TAG, "Consent: ads allowed " + adsAllowed + ", child-directed " + childDirected);
    }

    public static boolean hasAds() {
        return false;
    }

    public static boolean isCapped(String placement) {
        return false;
    }

    // Returns whether an ad was shown for the placement: never, as there are none.
    public static boolean show(String placement) {
        Log.i(TAG, "No ad for " + placement);
        return false;
    }

    public static void showConsentScreen() {
        Log.i(TAG, "No consent screen to show");
    }

    public static boolean isConsentScreenShowing() {
        return false;
    }

    public static void openDebugger() {
        Log.i(TAG, "No ad debugger");
    }
}
