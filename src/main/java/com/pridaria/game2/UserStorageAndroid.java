/*
 * Stores typed key-value settings in the private SharedPreferences file "UserSettings", with the
 * same getters and setters as UserCloudStorageAndroid but no backup request after writes. Each
 * write edits and then commits, and commit blocks until the change is written. Getters return
 * false, 0, 0.0 or "" for a missing key. Credentials go to a separate preferences file named after
 * the service string itself, holding the keys "name" and "password", so each service keeps one
 * account and one password.
 */
package com.pridaria.game2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UserStorageAndroid {

    public static final String PREFS_NAME = "UserSettings";

    /**
     * Returns a new random UUID string on each call and stores nothing.
     */
    public static String createUDID() {
        return UUID.randomUUID().toString();
    }

    /**
     * True for a key of any stored type.
     */
    public static boolean keyExists(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.contains(key);
    }

    /**
     * Removing a key that does not exist leaves the file unchanged.
     */
    public static void deleteKey(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void setBool(String key, boolean value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setInt(String key, int value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setLong(String key, long value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setFloat(String key, float value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * The double is kept as its raw long bits, so only getDouble reads it back as a number.
     */
    public static void setDouble(String key, double value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.commit();
    }

    public static void setString(String key, String value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean getBool(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public static int getInt(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    public static long getLong(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }

    public static float getFloat(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, 0);
    }

    public static double getDouble(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is the bit pattern of 0.0, so a missing key returns 0.0.
        return Double.longBitsToDouble(settings.getLong(key, Double.doubleToLongBits(0)));
    }

    public static String getString(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key gives "" rather than null.
        return settings.getString(key, "");
    }

    /**
     * clear wipes every key in the service's file, not just the name and password.
     */
    public static void deleteAllPasswords(String service) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(service, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Overwrites any earlier account and password for this service, because the key names are
     * fixed.
     */
    public static void setPassword(String service, String account, String password) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(service, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("name", account);
        editor.putString("password", password);
        editor.commit();
    }

    /**
     * account is ignored; the lookup depends only on the service's file.
     */
    public static String getPassword(String service, String account) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(service, Context.MODE_PRIVATE);
        return settings.getString("password", "");
    }

    /**
     * Returns the one stored name, or "" if the service has none.
     */
    public static String getFirstAccount(String service) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(service, Context.MODE_PRIVATE);
        return settings.getString("name", "");
    }
}
