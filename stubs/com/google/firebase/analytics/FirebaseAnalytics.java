/*
 * Stand-in for Firebase Analytics, which no registry serves: an analytics service that is not
 * rebuilt here. It gives only the app instance id, made once and kept in the app's preferences.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String APP_INSTANCE_ID = "app_instance_id";

    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    public Task<String> getAppInstanceId() {
        String id = preferences.getString(APP_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(APP_INSTANCE_ID, id).apply();
        }
        return Tasks.forResult(id);
    }
}
