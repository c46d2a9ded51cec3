/*
 * Persists typed key-value settings in the private SharedPreferences file named by PREFS_NAME.
 * Every write follows the same order: get the preferences from the activity's context, edit,
 * commit synchronously, then call requestBackup. Getters return false, 0, 0.0 or "" for a missing
 * key, and SharedPreferences throws ClassCastException when a key was stored with a different
 * type. Credentials are split across two files: the account name goes in PREFS_NAME under
 * "service:account", and the password goes in PASSWORDS_PREFS_NAME under "service:password".
 */
package com.pridaria.game2;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class UserCloudStorageAndroid {

    public static final String PREFS_NAME = "UserCloudSettings";
    // Passwords stay on this device: MyBackupAgent backs up PREFS_NAME only.
    public static final String PASSWORDS_PREFS_NAME = "UserCloudPasswords";

    /**
     * dataChanged only flags this app's data as changed; the system schedules the backup itself
     * later, so it can be called after every write.
     */
    public static void requestBackup() {
        Context context = Game2Activity.getContext();
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
    }

    /**
     * Returns a new random UUID string on each call and stores nothing.
     */
    public static String createUDID() {
        return UUID.randomUUID().toString();
    }

    /**
     * True for a key of any stored type, including one that holds an empty string.
     */
    public static boolean keyExists(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.contains(key);
    }

    /**
     * Removing a key that does not exist changes nothing, but a backup is still requested.
     */
    public static void deleteKey(String key) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
        requestBackup();
    }

    public static void setBool(String key, boolean value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
        requestBackup();
    }

    public static void setInt(String key, int value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
        requestBackup();
    }

    public static void setLong(String key, long value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
        requestBackup();
    }

    public static void setFloat(String key, float value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
        requestBackup();
    }

    /**
     * The double is stored as its raw long bits, so it must be read back with getDouble; getLong
     * on the same key returns the bit pattern, for example 1.0 reads as 0x3FF0000000000000.
     */
    public static void setDouble(String key, double value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.commit();
        requestBackup();
    }

    public static void setString(String key, String value) {

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
        requestBackup();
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
     * For a service "s" this removes "s:account" and "s:password" from PREFS_NAME, then
     * "s:password" from the password file. The two files are committed one after the other, not as
     * one step.
     */
    public static void deleteAllPasswords(String service) {
        Log.d("UserCloudStorage", "deleteAllPasswords: service=" + service);

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(service + ":account");
        editor.remove(service + ":password");
        editor.commit();
        Game2Activity.getContext().getSharedPreferences(PASSWORDS_PREFS_NAME, Context.MODE_PRIVATE).edit().remove(service + ":password").commit();
        requestBackup();
    }

    /**
     * The account is committed first and the password second, in separate files.
     */
    public static void setPassword(String service, String account, String password) {
        Log.d("UserCloudStorage", "setPassword: service=" + service + " / account=" + account);

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(service + ":account", account);
        editor.remove(service + ":password"); // a copy kept here by an earlier version
        editor.commit();
        Game2Activity.getContext().getSharedPreferences(PASSWORDS_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(service + ":password", password).commit();
        requestBackup();
    }

    /**
     * account is not used in the lookup; each service keeps only one password.
     */
    public static String getPassword(String service, String account) {
        Log.d("UserCloudStorage", "getPassword: service=" + service + " / account=" + account);

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PASSWORDS_PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(service + ":password", "");
    }

    /**
     * Returns the single stored account for the service, or "" if none is stored.
     */
    public static String getFirstAccount(String service) {
        Log.d("UserCloudStorage", "getFirstAccount: service=" + service);

        SharedPreferences settings = Game2Activity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(service + ":account", "");
    }
}
