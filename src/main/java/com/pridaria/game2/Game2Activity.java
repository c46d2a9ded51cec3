/*
 * The game screen. It keeps the running instance for the static calls of the other classes, shows
 * a full-screen GL2JNIView with the splash image over it until the renderer hides it, and forwards
 * the lifecycle, Back, the launch parameters and the display cutout insets to the native engine.
 */
package com.pridaria.game2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Game2Activity extends FragmentActivity {
    private static final String TAG = "Game2Activity";

    private static Game2Activity instance = null;
    private static boolean isForeground = false;

    private static long appStartSystemTime = SystemClock.elapsedRealtime();
    private static int targetFPS = 60;
    private static boolean enableCPUCoreUpdate = false;
    // Uptime at which the frame being drawn began, or 0 between frames.
    static volatile long drawFrameBeginTime = 0;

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
    public static volatile boolean displayCutoutFlushRequired = false;

    private FrameLayout frame;
    private GL2JNIView mGLView;
    private ImageView splashView;

    public static Game2Activity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayDensity = metrics.density;
        displayXDPI = (int) metrics.xdpi;
        displayYDPI = (int) metrics.ydpi;

        readLaunchParams(getIntent());

        frame = new FrameLayout(this);
        mGLView = new GL2JNIView(this);
        frame.addView(mGLView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        splashView = new ImageView(this);
        splashView.setImageResource(R.drawable.splash_bg);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setBackgroundColor(Color.BLACK);
        frame.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            frame.setOnApplyWindowInsetsListener((view, insets) -> {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    displayCutoutTop = cutout.getSafeInsetTop();
                    displayCutoutBottom = cutout.getSafeInsetBottom();
                    displayCutoutLeft = cutout.getSafeInsetLeft();
                    displayCutoutRight = cutout.getSafeInsetRight();
                    displayCutoutFlushRequired = true;
                }
                return insets;
            });
        }
        setContentView(frame);

        GL2JNILib.nativeInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readLaunchParams(intent);
    }

    private static void readLaunchParams(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            launchParams = null;
            return;
        }
        JSONObject params = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                params.put(key, String.valueOf(extras.get(key)));
            } catch (JSONException e) {
                Log.e(TAG, "Launch parameter " + key + " skipped", e);
            }
        }
        launchParams = params.toString();
    }

    // Hands a push message's data to the engine as launch parameters, read at the next surface change.
    public void parseNotificationDataFromRemoteMessage(RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().isEmpty()) {
            launchParams = new JSONObject(remoteMessage.getData()).toString();
        }
    }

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
        isForeground = true;
        mGLView.onResume();
        GL2JNILib.nativeResume();
        GameAudioManager.resume();
        InAppPurchaseManager.onResume(this);
    }

    @Override
    protected void onPause() {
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
        instance.runOnUiThread(() -> instance.frame.removeView(instance.splashView));
    }

    // Relaunches the app in a new task and ends this process.
    public static void forceRestartApplication() {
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
        drawFrameBeginTime = SystemClock.uptimeMillis();
    }

    public static void onDrawFrameEnd() {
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
}
