/*
 * Keeps the game from starting until its expansion file is present and readable, and downloads it
 * first if needed. onCreate checks the expected file in xAPKS by name and exact size. If the file
 * is missing, it asks for write-storage permission and then starts the download service. If the
 * file exists but can't be opened, it asks for read-storage permission. Once the file is in place,
 * launchMainActivity shows a splash and hands off to Game2Activity. During a download, the service
 * reports state and progress through the client stub, which is connected in onStart and
 * disconnected in onStop, while buttons act through the service proxy received in
 * onServiceConnected.
 */
package com.pridaria.game2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Stack;

public class APKXDownloaderActivity extends Activity implements IDownloaderClient
{
    private static final String DOWNLOADER_LOG_TAG = "LVLDownloader";

    private ProgressBar     mDownloaderPB;
    /**
     * Last state shown in mStatusText; starts at 0, and setDownloaderState only rewrites the text
     * when a different state arrives.
     */
    private int             mDownloaderState;
    private TextView        mStatusText;
    private TextView        mProgressFraction;
    private TextView        mProgressPercent;
    private TextView        mAverageSpeed;
    private TextView        mTimeRemaining;
    private View            mDashboard;
    private View            mCellMessage;
    private Button          mPauseButton;
    private Button          mWiFiSettingsButton;
    private Space           mCutoutSpace;

    /**
     * Whether the pause button currently offers "resume"; flipped at once by a click and then
     * overwritten by the next onDownloadStateChanged.
     */
    private boolean         mDownloaderStatePaused;
    /**
     * Null until onServiceConnected runs; both download button handlers return early while it is
     * null.
     */
    private IDownloaderService mDownloaderRemoteService;
    /**
     * Created in initializeDownloadUI during onCreate, so it already exists when onStart connects
     * it and when onServiceConnected asks it for its messenger.
     */
    private IStub           mDownloaderClientStub;

    private long mDownloaderBytesTotalProgress = 0;
    private long mDownloaderBytesRequired = 0;
    private long mDownloaderBytesShort = 0;
    /**
     * Uptime in milliseconds of the last accepted pause/resume click, used for the one-second
     * click guard.
     */
    private long mDownloaderTimeOfLastPause = 0;

    /**
     * One expected expansion file: whether it is the main file, the version used to build its
     * name, and the exact byte size that the existence check compares against.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            this.mIsMain = isMain;
            this.mFileVersion = fileVersion;
            this.mFileSize = fileSize;
        }
    }

    /**
     * Skipping equal states avoids rewriting the status text on repeated callbacks with the same
     * state.
     */
    private void setDownloaderState(int state) {
        if (mDownloaderState != state) {
            mDownloaderState = state;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(state));
        }
    }

    /**
     * A paused download gets the "resume" label and a running one gets "pause", so the label
     * always names the action a click will request.
     */
    private void setButtonPausedState(boolean paused) {
        mDownloaderStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
        mPauseButton.setVisibility(View.VISIBLE); // in case it was hidden after download completion
    }

    /**
     * The expansion files this build expects, with their version and size.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true,
                    ObbFileInfo.version,
                    ObbFileInfo.bytes
            )
    };

    /**
     * Returns true only when every entry in xAPKS is found under its generated name with its
     * expected size; it stops at the first miss. An empty array would return true.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            Log.d(DOWNLOADER_LOG_TAG, "expansionFilesDelivered: " + fileName);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only files that exist with the right size are probed, so a missing file does not make this
     * return false. The first file that fails to open ends the loop with false.
     */
    boolean expansionFilesReadable() {
        boolean ret = true;
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            Log.d(DOWNLOADER_LOG_TAG, "expansionFilesReadable: " + fileName);
            if (Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) {
                String fileFullName = Helpers.generateSaveFileName(this, fileName);
                File f = new File(fileFullName);
                try {
                    // Opening the file is the actual test; an IOException, such as one caused by
                    // missing storage permission, marks it unreadable, and the reader is closed
                    // right away.
                    new BufferedReader(new FileReader(f)).close();
                }
                catch (IOException e) {
                    ret = false;
                }
                if (!ret) {
                    return ret;
                }
            }
        }
        return ret;
    }

    private static long dirSize(File folder) {
        Stack<File> dirs = new Stack<>();
        long result = 0;

        dirs.clear();
        dirs.push(folder);
        while (!dirs.isEmpty()) {
            File[] files = dirs.pop().listFiles();
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    dirs.push(files[i]);
                } else {
                    result += files[i].length();
                }
            }
        }
        return result;
    }

    /**
     * Look up the download UI views and connect all the buttons so they
     * modify the state of the download when pressed
     */
    private void initializeDownloadUI() {
        // The stub links this activity, as the client, with APKXDownloaderService; it has to exist
        // before onStart tries to connect it.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, APKXDownloaderService.class);
        setContentView(R.layout.main);
        mCutoutSpace = findViewById(R.id.cutoutSpace);
        mDownloaderPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mProgressPercent = findViewById(R.id.progressAsPercentage);
        mAverageSpeed = findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = findViewById(R.id.pauseButton);
        mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);

        // Applies whatever top inset the insets listener has stored so far; the listener resizes
        // the spacer again if it runs later.
        if(mCutoutSpace != null) {
            ViewGroup.LayoutParams p = mCutoutSpace.getLayoutParams();
            p.height = displayCutoutTop;
            mCutoutSpace.setLayoutParams(p);
        }

        if (mDownloaderPB != null) {
            // A placeholder scale only; onDownloadProgress replaces the max with the real total
            // divided by 256.
            mDownloaderPB.setMax(100);
            mDownloaderPB.setProgress(0);
        }

        mPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        /*
                         * Prevent accidental double clicking by requiring that
                         * one second passes before another click on the pause
                         * button.
                         */
                        if (mDownloaderRemoteService == null) {
                            return;
                        }
                        // Example: a click at uptime 5000 ms after one accepted at 4400 ms gives
                        // 600 < 1000, so it is ignored and the stored time is not moved.
                        if ((SystemClock.uptimeMillis() - mDownloaderTimeOfLastPause ) < 1000) {
                            return;
                        }
                        mDownloaderTimeOfLastPause = SystemClock.uptimeMillis();
                        if (mDownloaderStatePaused) {
                            mDownloaderRemoteService.requestContinueDownload();
                        } else {
                            mDownloaderRemoteService.requestPauseDownload();
                        }
                        // The label flips without waiting for the service to confirm; the next
                        // state callback sets the real paused state.
                        setButtonPausedState(!mDownloaderStatePaused);
                    }
                });
        mWiFiSettingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });

        Button resumeOnCell = findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mDownloaderRemoteService == null) {
                            return;
                        }
                        // Cellular downloading is allowed first and the download is resumed
                        // afterwards; the cellular prompt is then hidden by hand until the next
                        // state callback.
                        mDownloaderRemoteService.setDownloadFlags(
                                IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mDownloaderRemoteService.requestContinueDownload();
                        mCellMessage.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Size values sit in the low bits of screenLayout. Example: a normal screen (2) gives 2 &
     * LARGE(3) = 2 and 2 & XLARGE(4) = 0, so the result is false; a large screen (3) matches the
     * first test.
     */
    public static boolean isTablet(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE ||
               (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * On API 22 and below, permissions are granted at install time, so the check always passes
     * there; request codes with no mapped permission also count as granted.
     */
    public boolean hasPermission(int requestCode)
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        String permission = getPermissionString(requestCode);
        return (permission == null || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Returns true when the permission is usable now. If it is still denied and the platform says
     * no rationale should be shown, as happens after "don't ask again", it shows a dialog that
     * can't be cancelled and leads to the app's settings page; otherwise it asks again. In both of
     * those cases it returns false, and the flow continues from a callback.
     */
    boolean requestPermissionWithNeverAskAgainPrompt(int requestCode)
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        String permission  = getPermissionString(requestCode);
        if (permission == null || (checkSelfPermission(permission) != PackageManager.PERMISSION_DENIED)) {
            return true;
        }

        if(!shouldShowRequestPermissionRationale(permission))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.text_storage_permissions_prompt)
                    .setPositiveButton(R.string.text_go_to_settings, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Opens this app's own details page in system settings, where the user
                            // can grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            setResult(RESULT_OK, intent);
                            // The request code is passed on so that onActivityResult knows which
                            // permission to request again when the user comes back.
                            startActivityForResult(intent, requestCode);
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
        return false;
    }

    /**
     * Returns true when the caller may go ahead now; false means a system request is pending, and
     * onRequestPermissionsResult will continue the flow.
     */
    boolean requestPermission(int requestCode)
    {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        String permission = getPermissionString(requestCode);
        if (permission == null || (checkSelfPermission(permission) != PackageManager.PERMISSION_DENIED)) {
            return true;
        }

        requestPermissions(new String[] {permission}, requestCode);
        return false;
    }

    /**
     * grantResults is not read. Instead, the current permission state is checked again through
     * requestPermissionWithNeverAskAgainPrompt, and the waiting step runs only if it reports the
     * permission usable: the download for write access and the game launch for read access. Each
     * branch stops at the first matching permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
        {
            for (int i = 0; i < permissions.length; i++)
            {
                String permission = permissions[i];

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    if (requestPermissionWithNeverAskAgainPrompt(requestCode)) {
                        DownloadExpansionFile();
                    }
                    return;
                }
            }
        }
        else if(requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        {
            for (int i = 0; i < permissions.length; i++)
            {
                String permission = permissions[i];

                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    if (requestPermissionWithNeverAskAgainPrompt(requestCode)) {
                        launchMainActivity();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Coming back from the settings page with either result starts a new request for the same
     * permission, and its outcome arrives in onRequestPermissionsResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
                && (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE || requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE))
        {
            requestPermissions(new String[] {getPermissionString(requestCode)}, requestCode);
        }
    }

    /**
     * Safe-area insets from the display cutout, kept static so they outlive this instance. They
     * are only written on API 28 and above and stay 0 otherwise; this class reads only the top
     * value.
     */
    static int displayCutoutTop = 0;
    static int displayCutoutBottom = 0;
    static int displayCutoutLeft = 0;
    static int displayCutoutRight = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Game2Activity.setAppStartSystemTime();

        // Locks the activity to portrait, in either direction depending on the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // DisplayCutout is only available from API 28 (P).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // Each insets pass stores the cutout's safe insets and resizes the spacer to
                    // the top inset; the insets are returned unchanged.
                    decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            if (insets != null) {
                                DisplayCutout c = insets.getDisplayCutout();
                                if (c != null) {
                                    displayCutoutTop = c.getSafeInsetTop();
                                    displayCutoutBottom = c.getSafeInsetBottom();
                                    displayCutoutLeft = c.getSafeInsetLeft();
                                    displayCutoutRight = c.getSafeInsetRight();
                                    if (mCutoutSpace != null) {
                                        ViewGroup.LayoutParams p = mCutoutSpace.getLayoutParams();
                                        p.height = displayCutoutTop;
                                        mCutoutSpace.setLayoutParams(p);
                                    }
                                }
                            }
                            return insets;
                        }
                    });
                }
            }
        }

        // The views looked up here are used below without null checks, so the layout must contain
        // all of them.
        initializeDownloadUI();

        // Everything starts hidden, so a launch that needs no download shows no downloader UI;
        // DownloadExpansionFile makes it visible again.
        mCutoutSpace.setVisibility(View.GONE);
        mDownloaderPB.setVisibility(View.GONE);
        mAverageSpeed.setVisibility(View.GONE);
        mTimeRemaining.setVisibility(View.GONE);
        mProgressPercent.setVisibility(View.GONE);
        mProgressFraction.setVisibility(View.GONE);
        mDashboard.setVisibility(View.GONE);
        mStatusText.setVisibility(View.GONE);
        mCellMessage.setVisibility(View.GONE);

        // Test files existence.
        if (!expansionFilesDelivered()) {
            Log.d(DOWNLOADER_LOG_TAG, "Expansion package note found!");
            // Downloading needs write access. If it is already granted, the download starts here;
            // otherwise onRequestPermissionsResult starts it once the user grants it.
            if (requestPermission(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)) {
                DownloadExpansionFile();
            }
        } else {
            Log.d(DOWNLOADER_LOG_TAG, "Existing expansion package found.");
            // The file is present but couldn't be opened, so read access is requested before the
            // game starts.
            if (!expansionFilesReadable()) {
                Log.d(DOWNLOADER_LOG_TAG, "READ_EXTERNAL_STORAGE permission request required!");
                if (requestPermission(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                    launchMainActivity();
                }
            } else {
                launchMainActivity();
            }
        }
    }

    // Request codes for the external storage permission requests.
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;

    /**
     * Shows the progress UI and starts the download service with a notification intent. If the
     * service reports that no download is needed, it goes straight to the game through
     * OnDownloadFinished(false); otherwise it returns, and the service callbacks drive the UI from
     * then on.
     */
    protected void DownloadExpansionFile() {
        mCutoutSpace.setVisibility(View.VISIBLE);
        mDownloaderPB.setVisibility(View.VISIBLE);
        mAverageSpeed.setVisibility(View.VISIBLE);
        mTimeRemaining.setVisibility(View.VISIBLE);
        mProgressPercent.setVisibility(View.VISIBLE);
        mProgressFraction.setVisibility(View.VISIBLE);
        mDashboard.setVisibility(View.VISIBLE);
        mStatusText.setVisibility(View.VISIBLE);
        mCellMessage.setVisibility(View.VISIBLE);

        try {
            // Build an Intent to start this activity from the Notification
            Intent loadingIntent = getIntent();
            // The notification reopens this activity with the same action and categories it was
            // started with.
            Intent notifierIntent = new Intent(this, getClass());
            notifierIntent.setAction(loadingIntent.getAction());

            if (loadingIntent.getCategories() != null) {
                for (String category : loadingIntent.getCategories()) {
                    notifierIntent.addCategory(category);
                }
            }

            // Build a PendingIntent for the notification
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Start the download service (if required)
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                    APKXDownloaderService.class);

            // A download has started; progress arrives through the client callbacks
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                return;
            }

            // Nothing to download, go on to the game
            OnDownloadFinished(false);
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; the downloader UI stays visible and no download or launch follows.
            Log.e(DOWNLOADER_LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }

    /**
     * With true, the progress views are replaced by a "completed" status, and the pause button
     * becomes an OK button that launches the game. With false, every downloader view is hidden and
     * the game launches at once.
     */
    void OnDownloadFinished(boolean downloadFinished) {
        mDownloaderPB.setVisibility(View.GONE);
        mAverageSpeed.setVisibility(View.GONE);
        mTimeRemaining.setVisibility(View.GONE);
        mProgressPercent.setVisibility(View.GONE);
        mProgressFraction.setVisibility(View.GONE);
        mCellMessage.setVisibility(View.GONE);

        if (downloadFinished) {
            // set up the OK Button.
            mDashboard.setVisibility(View.VISIBLE);
            mStatusText.setText(R.string.state_completed);
            // Replacing the listener means later clicks no longer send pause or resume requests to
            // the service.
            mPauseButton.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            launchMainActivity();
                        }
                    });
            mPauseButton.setText(android.R.string.ok);
            mPauseButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mDashboard.setVisibility(View.GONE);
            mStatusText.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);
            launchMainActivity();
        }
    }

    /**
     * The stub is connected while the activity is visible, so state and progress callbacks arrive
     * only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // The proxy turns button actions into messages to the service; onClientUpdated gives the
        // service this client's messenger so it can send callbacks back.
        mDownloaderRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mDownloaderRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Each state is turned into four flags: paused (button label), indeterminate (progress bar
     * style), dashboard visibility and cellular prompt visibility. These are applied together
     * after the switch.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;

        setDownloaderState(newState);

        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making remote service calls.
                paused = false;
                indeterminate = true;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_IDLE");
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                paused = false;
                indeterminate = true;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_CONNECTING / STATE_FETCHING_URL");
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_DOWNLOADING");
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                indeterminate = false;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_FAILED_CANCELED / STATE_FAILED / STATE_FAILED_FETCHING_URL / STATE_FAILED_UNLICENSED");
                break;

            // While cellular approval is pending, the dashboard is swapped for the prompt with the
            // resume-over-cellular and Wi-Fi settings buttons.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_PAUSED_NEED_CELLULAR_PERMISSION / STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION");
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_PAUSED_BY_REQUEST");
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_PAUSED_ROAMING / STATE_PAUSED_SDCARD_UNAVAILABLE");
                break;

            // Returning here skips the shared code below, so setButtonPausedState doesn't turn the
            // OK button set by OnDownloadFinished back into pause/resume.
            case IDownloaderClient.STATE_COMPLETED:
                indeterminate = false;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: STATE_COMPLETED");
                OnDownloadFinished(true);
                return;

            // States not listed above are shown as paused with an indeterminate bar.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
                Log.d(DOWNLOADER_LOG_TAG, "onDownloadStateChanged: default");
                break;
        }

        // Visibility is only changed when it differs from the current value.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mDownloaderPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    /**
     * Static count of pre-draw passes on the splash image; it only ever increases here.
     */
    private static int mLogoViewPreDrawCount;

    /**
     * Switches to immersive full-screen mode and replaces the content with a black frame holding a
     * center-cropped splash image. It then waits for a few draw passes before starting the game.
     */
    public void launchMainActivity()
    {
        Log.d("KnightsRage", "launchMainActivity");

        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        ViewGroup.LayoutParams viewGroupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(viewGroupParams);
        layout.setBackgroundColor(Color.BLACK);
        final ImageView rootView = new ImageView(this);
        rootView.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg));
        rootView.setLayoutParams(viewGroupParams);
        rootView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.setWillNotDraw(false);
        layout.addView(rootView);
        setContentView(layout);

        // Show the splash for a few frames before starting the game activity
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override public boolean onPreDraw() {
                        // Toggle visibility so the view is redrawn on every frame
                        rootView.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);

                        // The counter starts at 0, so passes 1 to 4 only redraw; on the fifth pass
                        // it becomes 5 > 4 and the game starts.
                        if (++mLogoViewPreDrawCount > 4) {
                            // The listener is removed before launching so that later frames can't
                            // start a second game activity.
                            rootView.getViewTreeObserver().removeOnPreDrawListener(this);

                            Intent intent = new Intent(APKXDownloaderActivity.this, Game2Activity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0); // disable system animation
                            // Finishing removes this activity from the back stack, so pressing
                            // back in the game doesn't return here.
                            finish();
                        }
                        return true;
                    }
                }
        );

        Log.d("KnightsRage", "launchMainActivity - Done.");
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // An unknown total of 0 is ignored; the percentage below divides by it.
        if(progress.mOverallTotal == 0) {
            return;
        }

        // Once progress reaches the total, the speed and remaining-time labels are cleared instead
        // of showing zeros.
        if(progress.mOverallProgress >= progress.mOverallTotal) {
            mAverageSpeed.setText("");
            mTimeRemaining.setText("");
        } else {
            mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                    Helpers.getSpeedString(progress.mCurrentSpeed)));
            mTimeRemaining.setText(getString(R.string.time_remaining,
                    Helpers.getTimeRemaining(progress.mTimeRemaining)));
        }

        // Shifting by 8 divides by 256 so that byte counts fit in an int. Example: a total of
        // 600,000,000 gives a max of 2,343,750, and progress of 150,000,000 gives 585,937; the
        // percentage is 150,000,000 × 100 / 600,000,000 = 25%, computed in long.
        mDownloaderPB.setMax((int) (progress.mOverallTotal >> 8));
        mDownloaderPB.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the two storage request codes to their permissions; any other code gives null, which
     * hasPermission, requestPermission and requestPermissionWithNeverAskAgainPrompt all treat as
     * nothing to request.
     */
    public String getPermissionString(int requestCode) {
        String permission = null;
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
        }
        return permission;
    }
}
