/*
 * Builds a NotificationChannel from an id, a display name and an importance level.
 */
package com.pridaria.game2;

import android.app.NotificationChannel;

public final class WebViewCheck$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
