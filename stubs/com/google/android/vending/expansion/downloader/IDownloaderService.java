/*
 * Part of the stand-in for the expansion-file downloader library, which no registry serves (see the
 * README). What a client asks of the download service (through DownloaderServiceMarshaller.CreateProxy).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Lets the service download over a cellular (non-Wi-Fi) network. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Hands the service the client's messenger, to which it reports its state from then on. */
    void onClientUpdated(Messenger clientMessenger);
}
