/*
 * Robolectric tests that replace the native GL2JNILib with ShadowGL2JNILib, which records each
 * engine call as a string in a static list. setUp clears that list and starts Game2Activity. Tests
 * then drive AndroidHelper calls that add views over the game (search box, date picker, web view),
 * or that use the keyboard, sensors, intents and dialogs. assertCalls compares the recorded calls
 * and clears them, so each check sees only the calls since the one before. overlay first idles the
 * main looper for a second, so view changes posted by the helper have run.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGL2JNILib.class)
public class EngineCallsTest {
    private Game2Activity activity;
    private ViewGroup frame;

    @Before
    public void startGame() {
        // The list is static and outlives a test, so it is emptied before each one.
        ShadowGL2JNILib.calls.clear();
        activity = Robolectric.buildActivity(Game2Activity.class).setup().get();
        // The first child of the content root is the frame that overlays are added to. Its own
        // first child is the view checked for keep-screen-on.
        frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the first child of the frame that has the given type. Throws AssertionError when
     * there is none.
     */
    private <T extends View> T overlay(Class<T> type) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (type.isInstance(frame.getChildAt(i))) {
                return type.cast(frame.getChildAt(i));
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " on the game view");
    }

    private void assertCalls(String... expected) {
        // The order of the recorded calls matters, and duplicates count.
        assertEquals(Arrays.asList(expected), ShadowGL2JNILib.calls);
        ShadowGL2JNILib.calls.clear();
    }

    @Test
    public void searchBoxTextReachesTheEngineAndReturnHidesTheKeyboard() {
        AndroidHelper.setSearchBoxHidden(false, true);
        AndroidHelper.setSearchBoxPosition(10, 20, 300, 60);
        AndroidHelper.setSearchBoxMaxLength(8);
        // With a maximum of 8, the engine gets the first 8 characters, "Crème br". è counts as one
        // character, not two bytes.
        AndroidHelper.setSearchBoxText("Crème brûlée".getBytes(StandardCharsets.UTF_8));
        EditText box = overlay(EditText.class);
        assertEquals(View.VISIBLE, box.getVisibility());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) box.getLayoutParams();
        // The gravity is bottom-left, so (10, 20) becomes a left margin of 10 and a bottom margin
        // of 20. The width is 300, and the height of 60 is not checked.
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, place.gravity);
        assertEquals(10, place.leftMargin);
        assertEquals(20, place.bottomMargin);
        assertEquals(300, place.width);
        assertCalls("live Crème br");

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        AndroidHelper.showKeyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The Done action sends the text as a "return" call and hides the soft keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertCalls("return Crème br");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        AndroidHelper.setSearchBoxHidden(true, false);
        assertEquals(View.GONE, overlay(EditText.class).getVisibility());
    }

    @Test
    public void aDateChangeReachesTheEngine() {
        AndroidHelper.setDatePickerHidden(false);
        // The picker holds this date after idling. No call reaches the engine when the game sets
        // the date.
        AndroidHelper.setDatePickerDate(2026, 11, 24);
        MyDatePicker picker = overlay(MyDatePicker.class);
        AndroidHelper.setDatePickerPosition(10, 10, 200, 100);
        ShadowLooper.idleMainLooper();
        assertTrue(picker.getScaleY() > 0f);
        assertEquals(2026, picker.getYear());
        assertCalls();
        // A date change on the picker itself is reported with the zero-based month as given:
        // 2027/0/2.
        picker.updateDate(2027, 0, 2);
        assertCalls("date 2027/0/2");
    }

    @Test
    public void theWebViewLoadsTheUrlAndReportsTheLoad() {
        AndroidHelper.setWebViewHidden(false, false);
        AndroidHelper.setWebViewURL("https://example.com/news");
        AndroidHelper.webViewExecuteJavacript("refresh()");
        // The URL and the script both reach the same WebView.
        WebView web = overlay(WebView.class);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.com/news", shadow.getLastLoadedUrl());
        assertEquals("refresh()", shadow.getLastEvaluatedJavascript());
        // The shadow WebView does not call its client, so the test plays the page callbacks
        // itself.
        shadow.getWebViewClient().onPageStarted(web, "https://example.com/news", null);
        shadow.getWebViewClient().onPageFinished(web, "https://example.com/news");
        assertCalls("begin 1", "url 1 https://example.com/news", "end");

        // A failed image leaves the page loaded; a failed page is reported.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The error is for a request that is not the main frame, so nothing is reported.
        shadow.getWebViewClient().onReceivedError(web, request("https://cdn.example.com/a.png", false), error);
        assertCalls();
        // The same error on the main frame is reported as "failed".
        shadow.getWebViewClient().onReceivedError(web, request("https://example.com/news", true), error);
        assertCalls("failed");
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary. The rest is a plain GET with no headers or
        // gesture.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void keyboardHeightAndHeadRotationReachTheEngine() {
        // A bottom IME inset of 300 reaches the engine as a keyboard height of 300.
        frame.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build());
        assertCalls("keyboard 300");

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The rotation-vector sensor is added before enableVR, so there is a sensor for it to
        // listen to.
        shadowSensors.addSensor(rotation);
        AndroidHelper.enableVR();
        SensorEvent event = SensorEventBuilder.newBuilder(rotation, new float[] {0f, 0f, 0f, 1f}).build();
        shadowSensors.sendSensorEventToListeners(event);
        // For this event the engine is handed exactly these four values.
        assertCalls("head 1.0 1.0 1.0 1.0");
        AndroidHelper.disableVR();
        // After disableVR the same event reaches the engine no more.
        shadowSensors.sendSensorEventToListeners(event);
        assertCalls();

        AndroidHelper.setKeepScreenOn(true);
        // The flag is set on the game view itself, the frame's first child.
        assertTrue(frame.getChildAt(0).getKeepScreenOn());
    }

    @Test
    public void intentsCarryTheirData() throws Exception {
        AndroidHelper.launchBrowser("https://example.com/help");
        assertEquals(Uri.parse("https://example.com/help"), shadowOf(activity).getNextStartedActivity().getData());
        AndroidHelper.launchAppPage();
        // The app page is the Play Store URL for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        File log = new File(activity.getFilesDir(), "report.txt");
        // The attachment file has to exist for composeEmail to share it.
        Files.write(log.toPath(), new byte[] {1});
        AndroidHelper.composeEmail(log.getPath(), "Bug report", "It froze");
        // composeEmail starts a chooser. The SEND intent rides inside it as EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Bug report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It froze", email.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment goes out as a content URI under the app's FileProvider authority, with
        // the files folder mapped to "files".
        assertEquals("content://" + activity.getPackageName() + ".fileprovider/files/report.txt",
                email.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        assertTrue(AndroidHelper.isStoragePermissionIsAvailableForPhotoMode());
        // A 2×1 image in 8 bytes, four bytes per pixel.
        AndroidHelper.saveImageToCameraRoll(new byte[] {(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 255}, 2, 1, 5);
        // The saved image goes into the shared external images collection, named after the app.
        ShadowContentResolver.InsertStatement saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertEquals(activity.getString(R.string.app_name), saved.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void theExitDialogLeavesOnYes() {
        AndroidHelper.exitApplication();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_game_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.exit_game_body), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button finishes the activity after the looper runs.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStalledFrameIsReportedByTheWatchdog() {
        // A frame time of 1 (seconds) shows up in the report as 1000 ms.
        AndroidHelper.setANRWatchFrameTime(1f);
        AndroidHelper.SetForceANR(1500);
        long before = android.os.SystemClock.uptimeMillis();
        // With a forced stall of 1500, beginning a frame blocks for at least 1500 ms of uptime.
        Game2Activity.onDrawFrameBegin();
        assertTrue(android.os.SystemClock.uptimeMillis() - before >= 1500);
        // The frame is still open while the looper runs for a second, so the watchdog reports it.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Game2Activity.onDrawFrameEnd();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        AndroidHelper.nonFatalException("save failed");
        // Both reports are logged under the FirebaseCrashlytics tag in order: first the ANR
        // message, then the non-fatal one.
        assertEquals(Arrays.asList("ANR: a frame has been drawing for over 1000 ms", "save failed"),
                ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().map(log -> log.throwable.getMessage()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void hostsAnswerNoAdsNoConsentDataAndACanceledSignIn() {
        AndroidHelper.initAdSystem(true, true, false, false, "banner", "game");
        assertTrue(AndroidHelper.adSystemStarted());
        AndroidHelper.showAd("level_end");
        assertFalse(AndroidHelper.isCMPShowing());
        AndroidHelper.performAccountLinkSignIn();
        // Three engine calls in this order: "ads 0" twice, then a canceled sign-in.
        assertCalls("ads 0", "ads 0", "sign-in canceled true");

        AndroidHelper.setupBaconSDK("code");
        AndroidHelper.fetchBaconSDKConsentData();
        // The consent fetch does not succeed here. Consent data and age restrictions are both
        // empty strings.
        assertFalse(AndroidHelper.isBaconSDKConsentDataSuccess());
        assertEquals("", AndroidHelper.getBaconSDKConsentData());
        assertEquals("", AndroidHelper.getBaconAgeRestrictions());
    }

    @Test
    public void registerRemoteNotificationsAsksForThePermission() {
        AndroidHelper.registerRemoteNotifications();
        // Registering asks the user for POST_NOTIFICATIONS through the activity.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
