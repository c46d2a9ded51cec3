/*
 * Tests WebViewCheck under Robolectric in two cases. In the first, the device has no WebView
 * package. The check must then report unresolved, and its prompt must be an AlertDialog with a
 * fixed title and message whose positive button opens the app-details settings for the WebView
 * package. In the second, ShadowWebView reports a current WebView package, and the check must
 * report resolved.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewCheckTest {
    @Test
    public void withoutWebViewThePromptOpensTheAppSettings() {
        // No WebView package is set in this test, and the check must report false for it.
        Activity activity = Robolectric.setupActivity(Activity.class);
        WebViewCheck check = new WebViewCheck();
        assertFalse(check.IsResolved(activity));

        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.google.android.webview"));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "SettingsActivity";
        // This makes the shadow package manager resolve the settings intent to an activity. The
        // intent is matched by action and data, so it must carry the same package URI the prompt
        // uses.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, settingsApp);

        check.ShowPrompt(activity);
        // The cast holds only while the prompt is built as an androidx AlertDialog. A platform
        // dialog would fail here with a ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title view uses the appcompat id, not the platform one, because the dialog is laid
        // out by appcompat.
        assertEquals("Enable Android System WebView", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Knighthood requires Android System WebView. Please enable it in your settings.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click work is posted to the main looper, so it must run before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.google.android.webview", started.getDataString());
    }

    @Test
    public void aWebViewPackageResolvesTheCheck() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        // ShadowWebView returns this package as the current WebView provider from now on.
        ShadowWebView.setCurrentWebViewPackage(webView);

        assertTrue(new WebViewCheck().IsResolved(Robolectric.setupActivity(Activity.class)));
    }
}
