/*
 * A boot validation check that passes when the system WebView is available. Otherwise ShowPrompt
 * shows a dialog that cannot be cancelled and whose one button opens the app details settings for
 * the system WebView package.
 */
package com.pridaria.game2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

class WebViewCheck implements BootValidationCheck {
    @Override
    public boolean IsResolved(Context context) {
        return isWebViewEnabled(context);
    }

    @Override
    public void ShowPrompt(Context context) {
        new AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle("Enable Android System WebView")
                .setMessage("Knighthood requires Android System WebView. Please enable it in your settings.")
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.google.android.webview"));

                    // Without a matching activity, startActivity would throw
                    // ActivityNotFoundException, so in that case the button opens nothing.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private boolean isWebViewEnabled(Context context) {
        // From Android 8.0 on, a null WebView package means that no WebView provider is available;
        // this also covers providers other than the single package checked below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WebView.getCurrentWebViewPackage() != null;
        }

        // For Android versions below 8.0, check if WebView package is enabled
        try {
            // A disabled package returns false from info.enabled, and a missing one throws and
            // returns false in the catch.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.google.android.webview", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false; // WebView package is not installed or accessible
        }
    }
}
