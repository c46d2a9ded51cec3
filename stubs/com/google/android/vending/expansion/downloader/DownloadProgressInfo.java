/*
 * Part of the stand-in for the expansion-file downloader library, which no registry serves (see the
 * README). A download's progress as the client shows it.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;      // bytes
    public long mOverallProgress;   // bytes
    public long mTimeRemaining;     // milliseconds
    public float mCurrentSpeed;     // bytes per second
}
