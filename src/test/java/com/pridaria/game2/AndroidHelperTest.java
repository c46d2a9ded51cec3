/*
 * Robolectric tests of AndroidHelper's static calls. Each test first sets up Game2Activity, and
 * the results are checked against that activity's package, folders and system services. The tests
 * cover files in the files and cache folders, URL caching against a local HTTP server, encryption
 * and digests, locale formatting, memory stats, the clipboard, and the advertising and
 * app-instance IDs. Tests that change JVM-wide state (default locale and time zone) restore it in
 * a finally block. The advertising test presets the identifier field before requesting it.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelperTest {
    private Game2Activity activity;

    @Before
    public void startGame() {
        // Running the activity gives AndroidHelper an app to read from. Every test here depends on
        // it.
        activity = Robolectric.buildActivity(Game2Activity.class).setup().get();
    }

    @Test
    public void appAndDeviceInfoComeFromTheRunningApp() {
        assertEquals(activity.getPackageName(), AndroidHelper.getPackageName());
        assertEquals(activity.getFilesDir().getAbsolutePath(), AndroidHelper.getFilesDir());
        assertEquals("532", AndroidHelper.getBuildName());
        assertEquals(24, AndroidHelper.getMinVersion());
        assertEquals(activity.getString(R.string.facebook_app_id), AndroidHelper.getFacebookAppId());
        // Robolectric reports a connected default network, so isOnline is true.
        assertTrue(AndroidHelper.isOnline());
    }

    @Test
    public void dataIsWrittenAndReadBackInTheFilesFolder() {
        String path = AndroidHelper.getFilesDir() + "/save.dat";
        assertTrue(AndroidHelper.writeData(path, new byte[] {1, 2, 3}));
        byte[] read = new byte[3];
        // readData fills the caller's array and returns true when the file exists and is read.
        assertTrue(AndroidHelper.readData(path, read));
        assertArrayEquals(new byte[] {1, 2, 3}, read);
        // A missing file gives false, not an exception.
        assertFalse(AndroidHelper.readData(AndroidHelper.getFilesDir() + "/missing.dat", read));
    }

    @Test
    public void cacheURLStoresPlainAndGzipBodiesAndKeepsTheErrorOfAFailure() throws Exception {
        // Port 0 lets the system pick a free port, read back when building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "level data".getBytes(StandardCharsets.UTF_8);
            // The gzip body is sent with no Content-Encoding header. Both files storing the same
            // text shows that cacheURL unpacks gzip bodies by their content.
            if (exchange.getRequestURI().getPath().equals("/packed")) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                    gzip.write(body);
                }
                body = packed.toByteArray();
            }
            // The exact length is sent, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            for (String name : new String[] {"plain", "packed"}) {
                File file = new File(AndroidHelper.getCacheDir(), name);
                // The body is stored at the given path and the call returns true.
                assertTrue(AndroidHelper.cacheURL(base + "/" + name, file.getPath(), false));
                assertEquals("level data", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // A second fetch to the same path, with the file already there, returns false.
                assertFalse(AndroidHelper.cacheURL(base + "/" + name, file.getPath(), false));
            }
            // The download cannot be moved into a missing folder.
            assertFalse(AndroidHelper.cacheURL(base + "/plain", AndroidHelper.getCacheDir() + "/missing/plain", false));
        } finally {
            // Zero means the server stops without waiting for open exchanges.
            server.stop(0);
        }
        int closedPort;
        // The socket binds a free local port and closes at once, so a connection to that port is
        // refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(AndroidHelper.cacheURL("http://127.0.0.1:" + closedPort + "/x", AndroidHelper.getCacheDir() + "/x", true));
        // After the failure, getLastCacheURLError keeps the exception text, here naming
        // ConnectException.
        assertTrue(AndroidHelper.getLastCacheURLError().contains("ConnectException"));
    }

    @Test
    @Config(qualifiers = "xlarge-xxhdpi")
    public void anExtraLargeScreenOfAnyDensityIsATablet() {
        // Only the xlarge size matters. xxhdpi shows that density does not change the answer.
        assertTrue(AndroidHelper.isDeviceTablet());
    }

    @Test
    public void clearCacheFolderEmptiesTheCacheButKeepsIt() throws Exception {
        // A file inside a subfolder shows the clearing reaches nested content.
        File nested = new File(activity.getCacheDir(), "images/a.png");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), new byte[] {1});
        AndroidHelper.clearCacheFolder();
        // The cache folder itself survives, empty.
        assertTrue(activity.getCacheDir().isDirectory());
        assertEquals(0, activity.getCacheDir().list().length);
    }

    @Test
    public void aesRoundTripsWithItsKeyOnly() {
        byte[] encrypted = AndroidHelper.aesEncryptWithKey("coins=120", "k3y", null);
        // Decryption takes the encrypted bytes back to the same text with the same key. With
        // another key it returns null rather than throwing.
        assertEquals("coins=120", AndroidHelper.aesDecryptWithKey(encrypted, "k3y", true));
        assertNull(AndroidHelper.aesDecryptWithKey(encrypted, "other", true));
    }

    @Test
    public void digestsMatchTheirKnownValues() throws Exception {
        // RFC 2202, HMAC-SHA1 test case 2.
        byte[] hmac = AndroidHelper.sha1SignString("what do ya want for nothing?", "Jefe".getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the bytes as a positive number, and %040x pads to 40 hex digits
        // (20 bytes), keeping any leading zeros.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", String.format("%040x", new BigInteger(1, hmac)));
        // md5 returns lowercase hex: 32 digits for the 16-byte digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidHelper.md5("abc".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void datesAndSeparatorsFollowTheLocale() {
        // The default locale and time zone are JVM-wide. Saving them here and restoring them in
        // finally keeps other tests unaffected.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // With UTC, time 0 is midnight on 1 January 1970, a Thursday.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // The German short format has a two-digit year, dot-separated.
            assertEquals("01.01.70 00:00:00", AndroidHelper.getLocalisedDateTime(0));
            assertEquals("01.01.70", AndroidHelper.getShortLocalisedDate(0));
            assertEquals(",", AndroidHelper.getDecimalSeparator());
            assertEquals(".", AndroidHelper.getThousandsSeparator());
            // Switching to US changes both the weekday form and the country code.
            Locale.setDefault(Locale.US);
            assertEquals("Thu 1 Jan", AndroidHelper.getMMMEEEdDate(0));
            assertEquals("US", AndroidHelper.getCountryCode());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void memStatsComeFromTheActivityManager() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting by 20 gives mebibytes: 4000 << 20 is 4000 MiB.
        info.totalMem = 4000L << 20;
        info.availMem = 900L << 20;
        info.threshold = 200L << 20;
        info.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        MemStatsInfo stats = AndroidHelper.getMemStatsInfo();
        assertEquals(4000L << 20, stats.totalMem);
        assertEquals(900L << 20, stats.availMem);
        assertEquals(200L << 20, stats.threshold);
        // The boolean lowMemory arrives in MemStatsInfo as 1.
        assertEquals(1, stats.lowMemory);
    }

    @Test
    public void copyToClipboardSetsThePrimaryClip() {
        AndroidHelper.copyToClipboard("FRIEND-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FRIEND-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void advertisingIdWithoutPlayServicesEndsEmpty() throws Exception {
        // A stale value shows the request replaces it, here with an empty string.
        AndroidHelper.advertisingIdentifier = "stale";
        AndroidHelper.requestAdvertisingID();
        // The result arrives off the main thread, so the test sleeps rather than idling the
        // looper. It waits at most 100 × 50 ms = 5 s.
        for (int wait = 0; wait < 100 && !AndroidHelper.isAdvertisingIDReady(); wait++) {
            Thread.sleep(50);
        }
        assertTrue(AndroidHelper.isAdvertisingIDReady());
        assertEquals("", AndroidHelper.getAdvertisingID());
    }

    @Test
    public void appInstanceIdIsReadyAfterTheRequestAndStaysTheSame() {
        AndroidHelper.requestFirebaseAppInstanceID();
        // Not ready until the main looper runs the work the request posted.
        assertFalse(AndroidHelper.isFirebaseAppInstanceIDReady());
        ShadowLooper.idleMainLooper();
        assertTrue(AndroidHelper.isFirebaseAppInstanceIDReady());
        String id = AndroidHelper.getFirebaseAppInstanceID();
        assertNotNull(id);
        // The ID is 32 characters long.
        assertEquals(32, id.length());
        AndroidHelper.requestFirebaseAppInstanceID();
        ShadowLooper.idleMainLooper();
        // A second request leaves the ID unchanged.
        assertEquals(id, AndroidHelper.getFirebaseAppInstanceID());
    }
}
