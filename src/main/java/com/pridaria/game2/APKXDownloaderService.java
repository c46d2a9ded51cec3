/*
 * The expansion-file download service that APKXDownloaderActivity starts and binds to. Its base,
 * com.google.android.vending.expansion.downloader.impl.DownloaderService, is a stand-in in stubs/.
 */
package com.pridaria.game2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class APKXDownloaderService extends DownloaderService {
    // This build carries no licence key and no salt; the licence server refuses it (see the README).
    @Override
    public String getPublicKey() {
        return "";
    }

    @Override
    public byte[] getSALT() {
        return new byte[0];
    }

    @Override
    public String getAlarmReceiverClassName() {
        return AlarmReceiver.class.getName();
    }

    /** Woken by the service's retry alarm: starts the download service again. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                        intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT),
                        APKXDownloaderService.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
