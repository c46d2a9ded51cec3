/*
 * Robolectric tests drive the expansion-file download screen against a real APKXDownloaderService,
 * which setUp creates and registers so that the screen's binding reaches it. Most tests go through
 * startDownload: the screen asks for storage permission, the test grants it, hands the start
 * request the screen issued to the service, and idles the main looper so the service's state
 * reaches the screen. Before that, tests set the network (cellular by default, Wi-Fi, or none).
 * They then check the status text, the cellular-approval panel, the dashboard, the pause button's
 * label, the notification and the retry alarm. One test writes the OBB file at its expected size,
 * and the screen hands over to Game2Activity instead.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class APKXDownloaderActivityTest {
    /**
     * The Robolectric application, whose shadow holds granted permissions, recorded service starts
     * and the binder to hand out on binding.
     */
    private Application app;
    /**
     * Built fresh for each test. Robolectric only records startService calls, so startDownload
     * passes the recorded intent to onStartCommand by hand.
     */
    private APKXDownloaderService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The download service as Android would run it: binding to it reaches this instance.
        service = Robolectric.buildService(APKXDownloaderService.class).create().get();
        // Once registered, a bindService call for this component connects to this instance's
        // binder, so the service's callbacks reach the screen under test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, APKXDownloaderService.class), service.onBind(null));
    }

    private File obbFile() {
        // The path where the downloader library looks for the main expansion file (true means
        // main, not patch) of ObbFileInfo.version.
        return new File(Helpers.generateSaveFileName(app,
                Helpers.getExpansionAPKFileName(app, true, ObbFileInfo.version)));
    }

    private void writeObb(int bytes) throws IOException {
        // FileOutputStream fails when the parent folder is missing, so the folders are created
        // first.
        obbFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(obbFile())) {
            // Only the length matters to the screen's check: zero bytes of the requested size. A
            // size one byte off is treated as missing.
            out.write(new byte[bytes]);
        }
    }

    /** Starts the screen with the OBB file missing and the storage permission granted on its request. */
    private APKXDownloaderActivity startDownload() {
        // setup runs create, start and resume. With no file and no permission, the screen requests
        // WRITE_EXTERNAL_STORAGE and keeps its status text hidden.
        APKXDownloaderActivity activity = Robolectric.buildActivity(APKXDownloaderActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.statusText).getVisibility());
        shadowOf(app).clearStartedServices(); // Robolectric lists the stub's binding among them

        // Granted before the result arrives, so the screen's own permission check agrees with the
        // result it is handed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The status text shows only once permission is granted.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statusText).getVisibility());
        // The start intent the screen issued after the grant. It is the first one recorded thanks
        // to the clearing above. Flags are 0 and the start id is 1.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Runs messages the service posted (state changes) so the screen shows them before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(APKXDownloaderActivity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withTheObbFileTheScreenHandsOverToTheGame() throws IOException {
        // Exactly the expected size, so the screen finds the file complete.
        writeObb(ObbFileInfo.bytes);
        ActivityController<APKXDownloaderActivity> controller = Robolectric.buildActivity(APKXDownloaderActivity.class).setup();
        // Polls at most ten times, 100 ms of looper time each, and stops once the screen finishes.
        // A handover posted up to about a second later is still seen.
        for (int i = 0; i < 10 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        // The screen starts the game activity and closes itself.
        assertEquals(Game2Activity.class.getName(), started.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutItTheDashboardShowsAndTheDownloadEndsUnlicensed() throws IOException {
        writeObb(ObbFileInfo.bytes + 1); // another size counts as missing
        // With the file counted as missing, the download path runs as in the other tests.
        APKXDownloaderActivity activity = startDownload();

        // The default network here is cellular: the service waits for leave to use it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.approveCellular).getVisibility());
        // While waiting for cellular approval, the progress dashboard stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(app.getString(R.string.state_paused_wifi_unavailable), text(activity, R.id.statusText));

        // Gives leave to use cellular. After idling, the service goes on and ends refused by
        // licensing, so the button offers Resume and the screen stays open.
        activity.findViewById(R.id.resumeOverCellular).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.approveCellular).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(activity, R.id.statusText));
        assertEquals(app.getString(R.string.text_button_resume), text(activity, R.id.pauseButton));
        assertFalse(activity.isFinishing());

        // The service's notification tells the same and opens this screen.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification's content text matches the screen's status text.
        assertEquals(app.getString(R.string.state_failed_unlicensed), shadowOf(notification).getContentText());
        // Tapping the notification opens this activity again.
        assertEquals(APKXDownloaderActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void resumeOverCellularBeforeTheServiceConnectsWaitsForIt() {
        // Granted up front so the screen does not ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only create runs and the looper is not idled, so no service connection has reached the
        // screen yet.
        APKXDownloaderActivity activity = Robolectric.buildActivity(APKXDownloaderActivity.class).create().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.approveCellular).getVisibility());
        activity.findViewById(R.id.resumeOverCellular).performClick();
        // The click is not lost or applied early: the panel stays up until the service is
        // connected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.approveCellular).getVisibility());
    }

    @Test
    public void pauseAndResumeReachTheService() {
        // A connected Wi-Fi network, so no cellular approval is needed. The download runs to its
        // licensing failure, and the button starts on Resume.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        APKXDownloaderActivity activity = startDownload();
        Button pause = activity.findViewById(R.id.pauseButton);
        assertEquals(app.getString(R.string.text_button_resume), pause.getText().toString());

        // A click within a second of the last one (or of boot) is dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // One second after boot the click counts: the download resumes and the label turns to
        // Pause.
        pause.performClick();
        assertEquals(app.getString(R.string.text_button_pause), pause.getText().toString());
        // Sent with no time passing, this click is dropped and the label stays Pause.
        pause.performClick();
        assertEquals(app.getString(R.string.text_button_pause), pause.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A second later the click counts again and pauses.
        pause.performClick();
        assertEquals(app.getString(R.string.text_button_resume), pause.getText().toString());

        // The service asked the licence server again, then paused on request.
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the status shows the pause the user asked for.
        assertEquals(app.getString(R.string.state_paused_by_request), text(activity, R.id.statusText));
    }

    @Test
    public void withoutANetworkTheServiceWaitsAndItsAlarmStartsItAgain() throws PendingIntent.CanceledException {
        // A null active network means no connection at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        APKXDownloaderActivity activity = startDownload();
        assertEquals(app.getString(R.string.state_paused_network_unavailable), text(activity, R.id.statusText));

        // The service set an alarm to retry while it waits for a network.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        alarm.operation.send(); // to the manifest's receiver
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm's receiver asked for the service to be started again.
        assertEquals(APKXDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void progressShowsOnTheDashboard() {
        // The test feeds progress straight into the screen's callback. The service is not involved
        // past startup.
        APKXDownloaderActivity activity = startDownload();
        DownloadProgressInfo progress = new DownloadProgressInfo();
        // Worked numbers: 150,000,000 of 300,000,000 gives 50%. The bar's max is 300,000,000 / 256
        // = 1,171,875.
        progress.mOverallTotal = 300_000_000;
        progress.mOverallProgress = 150_000_000;
        // 524,288 is shown as 512.0, so the screen divides the speed by 1024.
        progress.mCurrentSpeed = 512 * 1024;
        // 90,000 ms is shown as minutes:seconds, 01:30.
        progress.mTimeRemaining = 90_000;
        activity.onDownloadProgress(progress);

        assertEquals("50%", text(activity, R.id.progressAsPercentage));
        assertEquals(1_171_875, ((ProgressBar) activity.findViewById(R.id.progressBar)).getMax());
        assertEquals(app.getString(R.string.kilobytes_per_second, "512.0"), text(activity, R.id.progressAverageSpeed));
        assertEquals(app.getString(R.string.time_remaining, "01:30"), text(activity, R.id.progressTimeRemaining));

        // At the total, speed and time left are blanked.
        progress.mOverallProgress = progress.mOverallTotal;
        activity.onDownloadProgress(progress);
        assertEquals("100%", text(activity, R.id.progressAsPercentage));
        // Speed is blank once progress equals the total. The screen does not close by itself even
        // at 100%.
        assertEquals("", text(activity, R.id.progressAverageSpeed));
        assertFalse(activity.isFinishing());
    }
}
