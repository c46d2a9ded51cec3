/*
 * Stand-in for the consent service that the engine calls the Bacon SDK, a host that is not rebuilt
 * here: it has no consent data, state or forms, and answers so.
 */
package com.pridaria.game2.hosts;

import android.util.Log;

public final class BaconSDK {
    private static void log(String call) {
        Log.i("BaconSDK", call + ": no consent service here");
    }

    public static void setup(String code) {
        log("setup " + code);
    }

    public static void fetchConsentData() {
        log("fetchConsentData");
    }

    public static boolean isConsentDataAvailable() {
        return false;
    }

    public static String getConsentData() {
        return null;
    }

    public static int[] getConsentState() {
        return new int[0];
    }

    public static String getAgeRestrictions() {
        return null;
    }

    public static void setGameReadyToShowForms(boolean isGameReady) {
        log("setGameReadyToShowForms " + isGameReady);
    }

    public static void showConsentForm() {
        log("showConsentForm");
    }

    public static void manageConsentForm() {
        log("manageConsentForm");
    }

    public static void setUserAnswer(boolean isAccepted) {
        log("setUserAnswer " + isAccepted);
    }

    public static void startAgeCheck() {
        log("startAgeCheck");
    }

    public static void resetAccount() {
        log("resetAccount");
    }

    public static void resetAgeForTesting() {
        log("resetAgeForTesting");
    }

    public static void requestUnderageDeletion() {
        log("requestUnderageDeletion");
    }

    public static void cancelUnderageDeletion() {
        log("cancelUnderageDeletion");
    }

    public static void setTestDeviceAdIdentifier(String identifier) {
        log("setTestDeviceAdIdentifier " + identifier);
    }

    public static void setTestDeviceGeography(int geography) {
        log("setTestDeviceGeography " + geography);
    }
}
