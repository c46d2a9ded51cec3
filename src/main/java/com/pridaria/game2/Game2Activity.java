/*
 * The game screen. It keeps the running instance for the static calls of the other classes, shows
 * a full-screen GL2JNIView with the splash image over it until the renderer hides it, and forwards
 * the lifecycle, Back, the launch parameters, the display cutout insets and the keyboard height to
 * the native engine. The engine's public calls (AndroidHelper) reach it from the render thread: the
 * overlays (search box, date picker, web view), intents, the exit dialog, the frame watchdog, push
 * registration, and the ad, consent and sign-in hosts, which are stand-ins here.
 */
package com.pridaria.game2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pridaria.game2.hosts.AccountLink;
import com.pridaria.game2.hosts.AdSystem;
import com.pridaria.game2.hosts.BaconSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Nearly every static method here dereferences instance, so the engine may call them only after
 * onCreate has run. The methods that touch views post their work with runOnUiThread because their
 * callers are on the render thread.
 */
public class Game2Activity extends FragmentActivity {
    private static final String TAG = "Game2Activity";

    /**
     * Replaced on each onCreate, so after the activity is recreated the static helpers act on the
     * newest one.
     */
    private static Game2Activity instance = null;
    /**
     * True only between onResume and onPause; GetIsForeground reports it.
     */
    private static boolean isForeground = false;

    /**
     * Set when the class loads and again by setAppStartSystemTime. elapsedRealtime keeps counting
     * in deep sleep, so a start at 10,000 ms read at 12,500 ms gives 2,500 ms from
     * getTimeSinceAppStartInMs.
     */
    private static long appStartSystemTime = SystemClock.elapsedRealtime();
    /**
     * Starts at 60 and only holds what the engine last set; nothing in this class paces frames
     * with it.
     */
    private static int targetFPS = 60;
    private static boolean enableCPUCoreUpdate = false;
    // Uptime at which the frame being drawn began, or 0 between frames.
    static volatile long drawFrameBeginTime = 0;

    /**
     * Captured once in onCreate; the DPI values are truncated to whole numbers, so an xdpi of
     * 403.4 is reported as 403.
     */
    private static float displayDensity;
    private static int displayXDPI;
    private static int displayYDPI;

    // The launching intent's extras as a JSON object of strings, or null when it has none.
    public static String launchParams = null;

    // The push notification token, set by MyFirebaseInstanceIDService.
    public static String regid = null;

    // Safe insets of the display cutout, pushed to native code by the renderer while the flag is set.
    public static int displayCutoutTop = 0;
    public static int displayCutoutBottom = 0;
    public static int displayCutoutLeft = 0;
    public static int displayCutoutRight = 0;
    /**
     * Volatile because the UI thread sets it and the renderer reads it. The four plain ints are
     * written before it, so a reader that sees true also sees those values.
     */
    public static volatile boolean displayCutoutFlushRequired = false;

    // Set by AndroidHelper.SetForceANR or forceANR(): the next frame stalls for forceANRTimeMS.
    public static volatile boolean forceANR = false;
    /**
     * Length in ms of the stall that onDrawFrameBegin makes; with 0 the forced frame does not
     * stall.
     */
    public static volatile int forceANRTimeMS = 0;
    /**
     * The watchdog's period and stall limit in ms; 0 means the watchdog is stopped.
     */
    private static long anrWatchFrameTimeMs = 0;
    /**
     * Begin time of the frame last reported, so one stuck frame yields one report even though the
     * watchdog keeps running each period.
     */
    private static long anrReportedFrame = 0;
    /**
     * Captured in onDrawFrameBegin so the watchdog, running on the main thread, can take the
     * render thread's stack.
     */
    private static Thread renderThread;

    /**
     * Request code for the notification permission only; saveImageToCameraRoll uses the code its
     * caller gives.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST = 1;

    private FrameLayout frame;
    private GL2JNIView mGLView;
    private ImageView splashView;
    /**
     * Last keyboard height sent to native code, so only changes are forwarded.
     */
    private int keyboardHeight = 0;
    /**
     * Bound to the main looper, so the watchdog keeps running while the render thread it watches
     * is stuck.
     */
    private final Handler anrWatchHandler = new Handler(Looper.getMainLooper());

    // Overlays on the game view, made on first use.
    private EditText searchBox;
    /**
     * Created with the activity, so the colour and style setters can change it before the search
     * box exists; the box uses it as its background once made.
     */
    private final GradientDrawable searchBoxBackground = new GradientDrawable();
    /**
     * Nothing in this class clears it, so once set the return key never hides the keyboard again.
     */
    private boolean searchBoxManualReturn = false;
    private MyDatePicker datePicker;
    private WebView webView;

    /**
     * Null before the first onCreate.
     */
    public static Game2Activity getInstance() {
        return instance;
    }

    /**
     * The same object as getInstance, typed as a Context for callers that only need one.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so that any static helper reached during the rest of onCreate finds the
        // activity.
        instance = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayDensity = metrics.density;
        displayXDPI = (int) metrics.xdpi;
        displayYDPI = (int) metrics.ydpi;

        // Parsed here and again in onNewIntent, so launchParams follows the latest launching
        // intent.
        readLaunchParams(getIntent());

        frame = new FrameLayout(this);
        mGLView = new GL2JNIView(this);
        // GLSurfaceView then tries to keep the EGL context, and with it the engine's GL objects,
        // across onPause; the device may still drop it.
        mGLView.setPreserveEGLContextOnPause(true);
        frame.addView(mGLView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        splashView = new ImageView(this);
        splashView.setImageResource(R.drawable.splash_bg);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setBackgroundColor(Color.BLACK);
        // Added after the GL view, so it is drawn on top until hideSplashScreenView removes it.
        frame.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Below Android P no insets listener is set, so the cutout fields stay 0 and no keyboard
        // height is ever sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the window draw into the cutout area, which is why the insets are
            // handed to the engine to keep its UI clear.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            frame.setOnApplyWindowInsetsListener((view, insets) -> {
                DisplayCutout cutout = insets.getDisplayCutout();
                // The cutout is null when the window does not overlap one; the previous values
                // then stay and no flush is requested.
                if (cutout != null) {
                    displayCutoutTop = cutout.getSafeInsetTop();
                    displayCutoutBottom = cutout.getSafeInsetBottom();
                    displayCutoutLeft = cutout.getSafeInsetLeft();
                    displayCutoutRight = cutout.getSafeInsetRight();
                    displayCutoutFlushRequired = true;
                }
                // The IME inset type exists only from Android R.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    int imeHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
                    // Only a change is sent: opening a keyboard gives 0 to 840, closing gives 840
                    // to 0, and a repeated 840 is ignored.
                    if (imeHeight != keyboardHeight) {
                        keyboardHeight = imeHeight;
                        GL2JNILib.nativeSetOnScreenKeyboardHeight(imeHeight);
                    }
                }
                // The insets are returned unchanged so that child views still receive them.
                return insets;
            });
        }
        setContentView(frame);

        // Native init runs last, after the views and the launch parameters are ready.
        GL2JNILib.nativeInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the activity.
        setIntent(intent);
        readLaunchParams(intent);
    }

    /**
     * Each extra becomes a string through String.valueOf, so extras {level=5, src=push} give
     * {"level":"5","src":"push"}, and a null value becomes "null". No extras, or an empty bundle,
     * gives null rather than "{}".
     */
    private static void readLaunchParams(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            launchParams = null;
            return;
        }
        JSONObject params = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                // JSONObject.put throws for a null key; that key alone is logged and dropped, and
                // the others are kept.
                params.put(key, String.valueOf(extras.get(key)));
            } catch (JSONException e) {
                Log.e(TAG, "Launch parameter " + key + " skipped", e);
            }
        }
        launchParams = params.toString();
    }

    // Hands a push message's data to the engine as launch parameters, read at the next surface change.
    public void parseNotificationDataFromRemoteMessage(RemoteMessage remoteMessage) {
        // A message without data leaves the previous launchParams in place.
        if (!remoteMessage.getData().isEmpty()) {
            launchParams = new JSONObject(remoteMessage.getData()).toString();
        }
    }

    /**
     * Null until a token has arrived, either from registerRemoteNotifications or from the
     * messaging service.
     */
    public static String getPushNotificationToken() {
        return regid;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GL2JNILib.nativeStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked foreground before the GL view and the engine resume.
        isForeground = true;
        mGLView.onResume();
        GL2JNILib.nativeResume();
        GameAudioManager.resume();
        InAppPurchaseManager.onResume(this);
    }

    @Override
    protected void onPause() {
        // The steps run in the reverse order of onResume: audio and the engine pause while the GL
        // thread still runs, and the view stops its GL thread just before super.onPause.
        isForeground = false;
        GameAudioManager.pause();
        GL2JNILib.nativePause();
        mGLView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        GL2JNILib.nativeStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the activity by itself; the
        // engine decides what it does, for example through exitApplication.
        GL2JNILib.nativeBackPressed();
    }

    public static boolean GetIsForeground() {
        return isForeground;
    }

    public static float GetDisplayDensity() {
        return displayDensity;
    }

    public static int GetDisplayXDPI() {
        return displayXDPI;
    }

    public static int GetDisplayYDPI() {
        return displayYDPI;
    }

    // Called by the renderer on the GL thread once the first frames are drawn.
    public static void hideSplashScreenView() {
        // The splash is removed on the UI thread because the caller is the GL thread.
        instance.runOnUiThread(() -> instance.frame.removeView(instance.splashView));
    }

    // Relaunches the app in a new task and ends this process.
    public static void forceRestartApplication() {
        // makeRestartActivityTask clears the task and starts the launcher activity fresh. exit(0)
        // then kills this process, so every static field here starts over in the new one.
        Intent intent = instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName());
        instance.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        Runtime.getRuntime().exit(0);
    }

    public static void setAppStartSystemTime() {
        appStartSystemTime = SystemClock.elapsedRealtime();
    }

    public static long getTimeSinceAppStartInMs() {
        return SystemClock.elapsedRealtime() - appStartSystemTime;
    }

    public static void onDrawFrameBegin() {
        // Uses uptimeMillis, the clock the watchdog compares against.
        drawFrameBeginTime = SystemClock.uptimeMillis();
        renderThread = Thread.currentThread();
        // The flag is cleared before sleeping so only one frame stalls. drawFrameBeginTime is
        // already set, so the watchdog sees the stall as a long frame.
        if (forceANR) {
            forceANR = false;
            SystemClock.sleep(forceANRTimeMS);
        }
    }

    public static void onDrawFrameEnd() {
        // Zero marks that no frame is being drawn, which the watchdog skips.
        drawFrameBeginTime = 0;
    }

    public static int getTargetFPS() {
        return targetFPS;
    }

    public static void setTargetFPS(int fps) {
        targetFPS = fps;
    }

    public static boolean GetEnableCPUCoreUpdate() {
        return enableCPUCoreUpdate;
    }

    public static void setCPUCoreUpdateEnable(boolean enable) {
        enableCPUCoreUpdate = enable;
    }

    public static String getFacebookAppId() {
        return instance.getString(R.string.facebook_app_id);
    }

    public static void setKeepScreenOn(boolean keepScreenOn) {
        // The flag sits on the GL view, so the screen stays on only while that view is shown.
        instance.runOnUiThread(() -> instance.mGLView.setKeepScreenOn(keepScreenOn));
    }

    // Places an overlay on the game view: the engine gives its rectangle in pixels from the view's bottom left corner.
    private static void placeOverlay(View view, int left, int bottom, int width, int height) {
        // LEFT|BOTTOM gravity makes the margins count from the frame's bottom left, as the engine
        // does. For example, left 20, bottom 100, 600 by 80 puts the overlay's lower left corner
        // 20 px from the left edge and 100 px above the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
        params.leftMargin = left;
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }

    private static void setOverlayHidden(View view, boolean hidden, boolean animated) {
        // The view is made visible before the fade so that showing from GONE is seen. The end
        // action sets GONE after a fade-out so a hidden overlay takes no touches; with animated
        // false the duration is 0.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(hidden ? 0f : 1f).setDuration(animated ? 250 : 0)
                .withEndAction(() -> view.setVisibility(hidden ? View.GONE : View.VISIBLE));
    }

    private static View addOverlay(View view) {
        // Each overlay starts hidden and is stacked above the GL view and any splash still shown;
        // the engine's position and visibility calls take over from there.
        view.setVisibility(View.GONE);
        instance.frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    // The search box: each edit goes to the engine, and so does the return key, which also hides the keyboard unless the engine returns manually.
    private static EditText searchBox() {
        // Created on first use. Every caller runs it inside runOnUiThread, which view creation
        // needs.
        if (instance.searchBox == null) {
            EditText box = new EditText(instance);
            box.setSingleLine(true);
            box.setImeOptions(EditorInfo.IME_ACTION_DONE);
            box.setBackground(instance.searchBoxBackground);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable text) {
                    // This fires on every edit, including setText from setSearchBoxText, so the
                    // engine hears back about text that it set itself.
                    GL2JNILib.nativeSearchTextChangedLiveUpdate(text.toString().getBytes(StandardCharsets.UTF_8));
                }
            });
            // The final text is sent on the editor action. Returning true consumes the action, so
            // the IME's default Done handling does not run.
            box.setOnEditorActionListener((view, actionId, event) -> {
                GL2JNILib.nativeSearchTextChanged(view.getText().toString().getBytes(StandardCharsets.UTF_8));
                if (!instance.searchBoxManualReturn) {
                    hideKeyboard();
                }
                return true;
            });
            instance.searchBox = (EditText) addOverlay(box);
        }
        return instance.searchBox;
    }

    public static void setSearchBoxHidden(boolean hidden, boolean animated) {
        instance.runOnUiThread(() -> setOverlayHidden(searchBox(), hidden, animated));
    }

    public static void setSearchBoxPosition(int left, int bottom, int width, int height) {
        instance.runOnUiThread(() -> placeOverlay(searchBox(), left, bottom, width, height));
    }

    public static void setSearchBoxText(String text) {
        instance.runOnUiThread(() -> searchBox().setText(text));
    }

    public static void setSearchBoxTextColour(int r, int g, int b, int a) {
        instance.runOnUiThread(() -> searchBox().setTextColor(Color.argb(a, r, g, b)));
    }

    public static void setSearchBoxBackgroundColour(int r, int g, int b, int a) {
        // This setter keeps the given alpha, whereas setSearchBoxStyleSettings uses Color.rgb and
        // so makes both colours fully opaque.
        instance.runOnUiThread(() -> instance.searchBoxBackground.setColor(Color.argb(a, r, g, b)));
    }

    /**
     * Translation and pivot are in pixels; the pivot only matters for scaling or rotation, which
     * nothing here sets. The padding is applied to all four sides.
     */
    public static void setSearchBoxStyleSettings(int translateX, int translateY, int transformCentreX, int transformCentreY,
            int borderCornerRadius, int borderWidth, int padding, int minHeight,
            int textColourR, int textColourG, int textColourB,
            int backgroundColourR, int backgroundColourG, int backgroundColourB) {
        instance.runOnUiThread(() -> {
            EditText box = searchBox();
            box.setTranslationX(translateX);
            box.setTranslationY(translateY);
            box.setPivotX(transformCentreX);
            box.setPivotY(transformCentreY);
            box.setPadding(padding, padding, padding, padding);
            box.setMinHeight(minHeight);
            box.setTextColor(Color.rgb(textColourR, textColourG, textColourB));
            instance.searchBoxBackground.setColor(Color.rgb(backgroundColourR, backgroundColourG, backgroundColourB));
            instance.searchBoxBackground.setCornerRadius(borderCornerRadius);
            // The border is drawn in the text colour.
            instance.searchBoxBackground.setStroke(borderWidth, Color.rgb(textColourR, textColourG, textColourB));
        });
    }

    public static void setSearchBoxManualReturn() {
        instance.searchBoxManualReturn = true;
    }

    public static void setSearchBoxMaxLength(int length) {
        // A fresh filter array replaces any earlier limit; the length counts characters.
        instance.runOnUiThread(() -> searchBox().setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)}));
    }

    public static void showKeyboard() {
        instance.runOnUiThread(() -> {
            EditText box = searchBox();
            // Focus comes first because the IME attaches to the focused view. SHOW_IMPLICIT is
            // only a request that the system may decline.
            box.requestFocus();
            ((InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(box, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    public static void hideKeyboard() {
        // The frame's window token hides the keyboard whichever view in the window holds focus.
        instance.runOnUiThread(() -> ((InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(instance.frame.getWindowToken(), 0));
    }

    /**
     * The engine takes month, day and year in that order. The DatePicker month is zero-based, so
     * March arrives as 2.
     */
    private static final DatePicker.OnDateChangedListener dateChanged =
            (view, year, monthOfYear, dayOfMonth) -> GL2JNILib.nativeDateChanged(monthOfYear, dayOfMonth, year);

    private static MyDatePicker datePicker() {
        if (instance.datePicker == null) {
            MyDatePicker picker = new MyDatePicker(instance);
            // setDatePickerPosition sets the size again each time, so the picker follows the
            // frame's current size.
            picker.setViewDimensions(instance.frame.getWidth(), instance.frame.getHeight());
            // init is given the picker's own current date only to attach the listener.
            picker.init(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), dateChanged);
            instance.datePicker = (MyDatePicker) addOverlay(picker);
        }
        return instance.datePicker;
    }

    public static void setDatePickerHidden(boolean hidden) {
        // Unlike the other overlays, the picker shows and hides at once, with no fade.
        instance.runOnUiThread(() -> datePicker().setVisibility(hidden ? View.GONE : View.VISIBLE));
    }

    // The picker scales itself to the game view and centres on the rectangle.
    public static void setDatePickerPosition(int left, int bottom, int width, int height) {
        instance.runOnUiThread(() -> {
            MyDatePicker picker = datePicker();
            picker.setViewDimensions(instance.frame.getWidth(), instance.frame.getHeight());
            // This turns the bottom-left rectangle into a centre measured from the top left. With
            // a frame 1080 tall, left 100, width 600, bottom 200 and height 400, the centre is x
            // 400 and y 1080 - 200 - 200 = 680, using integer division.
            picker.setTranslationCentre(left + width / 2, instance.frame.getHeight() - bottom - height / 2);
        });
    }

    public static void setDatePickerDate(int year, int month, int day) {
        // init both moves the picker to the date and reattaches the listener; the month is
        // zero-based.
        instance.runOnUiThread(() -> datePicker().init(year, month, day, dateChanged));
    }

    private static WebView webView() {
        if (instance.webView == null) {
            WebView view = new WebView(instance);
            // JavaScript is on so that loaded pages and webViewExecuteJavaScript can run scripts.
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebViewClient(new MyWebViewClient());
            instance.webView = (WebView) addOverlay(view);
        }
        return instance.webView;
    }

    public static void setWebViewHidden(boolean hidden, boolean animated) {
        instance.runOnUiThread(() -> setOverlayHidden(webView(), hidden, animated));
    }

    public static void setWebViewPosition(int left, int bottom, int width, int height) {
        instance.runOnUiThread(() -> placeOverlay(webView(), left, bottom, width, height));
    }

    public static void setWebViewURL(String url) {
        instance.runOnUiThread(() -> webView().loadUrl(url));
    }

    public static void webViewExecuteJavaScript(String js) {
        instance.runOnUiThread(() -> webView().evaluateJavascript(js, null));
    }

    public static void webViewNavigateBack() {
        instance.runOnUiThread(() -> {
            // At the first page of the history nothing happens.
            if (webView().canGoBack()) {
                webView().goBack();
            }
        });
    }

    // While VR is on, the rotation sensor gives the engine the head's rotation as a 4x4 matrix.
    private static final SensorEventListener headTracker = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A 16-element array makes getRotationMatrixFromVector fill a 4x4 matrix; a new one is
            // made for each event.
            float[] headTransform = new float[16];
            SensorManager.getRotationMatrixFromVector(headTransform, event.values);
            GL2JNILib.nativeSetVRHeadTransform(headTransform);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void enableVR() {
        SensorManager sensors = (SensorManager) instance.getSystemService(SENSOR_SERVICE);
        // SENSOR_DELAY_GAME sets the rate at which the rotation updates arrive.
        sensors.registerListener(headTracker, sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
    }

    public static void disableVR() {
        ((SensorManager) instance.getSystemService(SENSOR_SERVICE)).unregisterListener(headTracker);
    }

    public static void launchBrowser(String url) {
        instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void launchAppPage() {
        launchAppPageForPackage(instance.getPackageName());
    }

    public static void launchAppPageForPackage(String packageName) {
        // The store page address is built from the package name, so any installed app's page can
        // be opened.
        launchBrowser("https://play.google.com/store/apps/details?id=" + packageName);
    }

    // Opens a mail app with the subject and body, and the file (a path in the files folder) attached when it exists.
    public static void composeEmail(String fileName, String subject, String emailMessage) {
        // The message/rfc822 type makes the chooser offer mail apps; the chooser is given no
        // title.
        Intent email = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, emailMessage);
        File attachment = new File(fileName);
        // A missing file or a directory sends the mail without an attachment. The content URI
        // comes from the FileProvider at package name + ".fileprovider", and the read grant lets
        // the mail app open it.
        if (attachment.isFile()) {
            email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(instance, instance.getPackageName() + ".fileprovider", attachment))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        instance.startActivity(Intent.createChooser(email, null));
    }

    // Below Android 10 the gallery needs the storage permission.
    public static boolean isStoragePermissionIsAvailableForPhotoMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // Saves the engine's RGBA pixels to the gallery, or asks for the permission that it needs first.
    public void saveImageToCameraRoll(byte[] pixels, int width, int height, int requestCode) {
        // The permission is asked for on the UI thread and this call saves nothing; a later call
        // after the grant does the saving.
        if (!isStoragePermissionIsAvailableForPhotoMode()) {
            runOnUiThread(() -> requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode));
            return;
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes are copied as they are into ARGB_8888, which is RGBA in memory. pixels must
        // hold width × height × 4 bytes, for example 8,294,400 for 1920 by 1080.
        image.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        MediaStore.Images.Media.insertImage(getContentResolver(), image, getString(R.string.app_name), null);
    }

    public void exitApplication() {
        // Yes finishes the activity only; No just closes the dialog.
        runOnUiThread(() -> new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.exit_game_title)
                .setMessage(R.string.exit_game_body)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> finish())
                .setNegativeButton(android.R.string.no, null)
                .show());
    }

    public static void nonFatalException(String exception) {
        // The text is wrapped in a new Exception, so the report carries this call's stack.
        FirebaseCrashlytics.getInstance().recordException(new Exception(exception));
    }

    // The watchdog reports a frame that has been drawing for longer than the watch time (in seconds; 0 stops it) once, with the render thread's stack.
    private static final Runnable anrWatch = new Runnable() {
        @Override
        public void run() {
            // The volatile field is read once, so both tests below judge the same frame.
            long frameBegin = drawFrameBeginTime;
            // With a 5,000 ms watch, a frame that began at uptime 100,000 and is checked at
            // 105,200 is 5,200 ms old and gets reported. A check at 110,200 sees the same begin
            // time and skips it, and a finished frame reads 0.
            if (frameBegin != 0 && frameBegin != anrReportedFrame && SystemClock.uptimeMillis() - frameBegin >= anrWatchFrameTimeMs) {
                anrReportedFrame = frameBegin;
                Exception anr = new Exception("ANR: a frame has been drawing for over " + anrWatchFrameTimeMs + " ms");
                // The report shows where the render thread is stuck rather than the watchdog's own
                // stack.
                anr.setStackTrace(renderThread.getStackTrace());
                FirebaseCrashlytics.getInstance().recordException(anr);
            }
            // The runnable reposts itself each period while the watch time is above 0.
            if (anrWatchFrameTimeMs > 0) {
                instance.anrWatchHandler.postDelayed(this, anrWatchFrameTimeMs);
            }
        }
    };

    public static void setANRWatchFrameTime(float watchFrameTime) {
        // Seconds become truncated ms: 2.5 gives 2,500, and 0.0004 gives 0, which stops the watch.
        // Removing the pending run first keeps repeated calls from starting parallel chains.
        anrWatchFrameTimeMs = (long) (watchFrameTime * 1000);
        instance.anrWatchHandler.removeCallbacks(anrWatch);
        if (anrWatchFrameTimeMs > 0) {
            instance.anrWatchHandler.postDelayed(anrWatch, anrWatchFrameTimeMs);
        }
    }

    public static void forceANR() {
        // Consumed by the next onDrawFrameBegin, which sleeps forceANRTimeMS.
        forceANR = true;
    }

    // Asks for the notification permission where the SDK needs it, then for the push token.
    public static void registerRemoteNotifications() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13. The token request below
        // does not wait for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(instance, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            instance.runOnUiThread(() -> instance.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST));
        }
        try {
            // The token arrives later on the listener; a failed task leaves regid as it was.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    regid = task.getResult();
                }
            });
        } catch (IllegalStateException e) {
            // Without the project's Firebase settings there is no FirebaseApp; the token then comes through MyFirebaseInstanceIDService.
            Log.w(TAG, "No push token: " + e.getMessage());
        }
    }

    public static void performAccountLinkSignIn() {
        // link and id are turned into UTF-8 bytes, so the callback has to give non-null strings.
        AccountLink.signIn(instance, (link, id, canceled) -> GL2JNILib.nativeCompleteAccountLinkSignIn(
                link.getBytes(StandardCharsets.UTF_8), id.getBytes(StandardCharsets.UTF_8), canceled));
    }

    public static void initAdSystem(boolean atStartup, boolean adsAllowed, boolean coppa, boolean dob, String layerType, String gameName) {
        // Only adsAllowed and coppa reach AdSystem. Availability is then reported as 1 or 0
        // according to hasAds.
        AdSystem.start(adsAllowed, coppa);
        GL2JNILib.nativeAdAvailabilityChanged(AdSystem.hasAds() ? 1 : 0);
    }

    public static void updateAdSystemConsent(int consentStage, boolean alreadyGiven, boolean adsAllowed, boolean coppa) {
        // consentStage and alreadyGiven are not used here.
        AdSystem.updateConsent(adsAllowed, coppa);
    }

    public static void showCMPForExistingUser() {
        AdSystem.showConsentScreen();
    }

    public static boolean isCMPShowing() {
        return AdSystem.isConsentScreenShowing();
    }

    public static boolean areAdsCapped(String placement) {
        return AdSystem.isCapped(placement);
    }

    public static void showAd(String placement) {
        // Only a failed show reports 0; a successful one leaves availability alone.
        if (!AdSystem.show(placement)) {
            GL2JNILib.nativeAdAvailabilityChanged(0);
        }
    }

    public static void debugAds() {
        AdSystem.openDebugger();
    }

    public static boolean adSystemStarted() {
        return AdSystem.isStarted();
    }

    /**
     * This and the following instance methods pass their arguments straight to BaconSDK and add
     * nothing, so they are called on the activity object rather than statically.
     */
    public void setupBaconSDK(String code) {
        BaconSDK.setup(code);
    }

    public void fetchBaconSDKConsentData() {
        BaconSDK.fetchConsentData();
    }

    public boolean getIsConsentDataAvailable() {
        return BaconSDK.isConsentDataAvailable();
    }

    public String getBaconSDKConsentData() {
        return BaconSDK.getConsentData();
    }

    public int[] getBaconConsentState() {
        return BaconSDK.getConsentState();
    }

    public String getBaconAgeRestrictions() {
        return BaconSDK.getAgeRestrictions();
    }

    public void setGameReadyToShowForms(boolean isGameReady) {
        BaconSDK.setGameReadyToShowForms(isGameReady);
    }

    public void showBaconConsentForm() {
        BaconSDK.showConsentForm();
    }

    public void manageBaconConsentForm() {
        BaconSDK.manageConsentForm();
    }

    public void setBaconUserAnswer(boolean isAccepted) {
        BaconSDK.setUserAnswer(isAccepted);
    }

    public void startBaconAgeCheck() {
        BaconSDK.startAgeCheck();
    }

    public void resetBaconAccount() {
        BaconSDK.resetAccount();
    }

    public void resetBaconAgeForTesting() {
        BaconSDK.resetAgeForTesting();
    }

    public void requestBaconUnderageDeletion() {
        BaconSDK.requestUnderageDeletion();
    }

    public void cancelBaconUnderageDeletion() {
        BaconSDK.cancelUnderageDeletion();
    }

    public void setTestDeviceAdIdentifier(String identifier) {
        BaconSDK.setTestDeviceAdIdentifier(identifier);
    }

    public void setTestDeviceGeography(int geography) {
        // The geography code is passed on as given, with no range check here.
        BaconSDK.setTestDeviceGeography(geography);
    }
}
