/*
 * Tests the splash screen's check for a WebView provider. With a provider package set on the
 * WebView shadow, the splash starts the game activity with the no-animation flag and finishes.
 * Without one it shows a dialog, starts nothing and stays open.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void withAWebViewTheSplashHandsOverToTheGame() {
        // Only a package name is set, and the shadow then reports this PackageInfo as the current
        // WebView provider.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Game2Activity.class.getName(), started.getComponent().getClassName());
        // assertEquals on the whole flag word means no other flag may be set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAWebViewTheSplashPromptsAndStays() {
        // No provider is set here, so the splash has to take its prompting path.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }
}
