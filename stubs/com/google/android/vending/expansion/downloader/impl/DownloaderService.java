/*
 * Part of the stand-in for the expansion-file downloader library, which no registry serves (see the
 * README). The download service: a client binds to its messenger, hands over its own and hears the
 * service's state, also shown in a notification that opens the client. Before a download it waits
 * for a network (an alarm to the app's receiver retries) and, off Wi-Fi, for the client's leave to
 * use cellular data; then it asks the store's licence server for the files' URLs. That server's
 * stand-in (LicenceServer) refuses, so a needed download ends in STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.R;

public abstract class DownloaderService extends Service {
    private static final String CHANNEL_ID = "downloader";
    private static final int NOTIFICATION_ID = 1;
    private static final long RETRY_DELAY_MS = 60000;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));
    private Messenger mClient;
    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;
    private PendingIntent mNotificationClient;

    /** The app's licence key, with which the licence server's answers are checked. */
    public abstract String getPublicKey();

    /** The app's salt for the licence answers that it keeps. */
    public abstract byte[] getSALT();

    /** The receiver that the retry alarm wakes; it starts the service again. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT)) {
            mNotificationClient = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        }
        fetchFileUrls();
        return START_NOT_STICKY;
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                fetchFileUrls();
                break;
            case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                mFlags = msg.arg1;
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                mClient = msg.replyTo;
                sendState();
                break;
        }
        return true;
    }

    private void fetchFileUrls() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName())
                    .putExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT, mNotificationClient);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + RETRY_DELAY_MS, PendingIntent.getBroadcast(this, 0, retry,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
        } else if (network.getType() != ConnectivityManager.TYPE_WIFI
                && (mFlags & IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
            setState(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        } else {
            setState(IDownloaderClient.STATE_FETCHING_URL);
            // Only a granted licence brings the URLs to download from; the stand-in grants none.
            if (LicenceServer.requestFileUrls(this, getPublicKey(), getSALT()) == null) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        }
    }

    private void setState(int state) {
        mState = state;
        sendState();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(Helpers.getDownloaderStringResourceIDFromState(state)))
                .setContentIntent(mNotificationClient)
                .build());
    }

    private void sendState() {
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
            } catch (RemoteException e) {
                mClient = null; // the client is gone; the next one hands over its own messenger
            }
        }
    }
}
