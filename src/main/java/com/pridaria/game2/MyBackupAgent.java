/*
 * Backs up and restores the SharedPreferences file named by PREFS through the Android backup
 * framework, using one SharedPreferencesBackupHelper registered in onCreate. The backup and
 * restore overrides delegate to BackupAgentHelper, which routes data to the registered helper, and
 * then log. The helper key and the file name share one string but serve different roles.
 */
package com.pridaria.game2;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {
    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "UserCloudSettings";

    // The name of the SharedPreferences file
    static final String PREFS = "UserCloudSettings";


    /**
     * The helper must be registered here because the framework creates the agent and calls
     * onCreate before backup or restore.
     */
    @Override
    public void onCreate()
    {
        SharedPreferencesBackupHelper helper =
        new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, helper);
        Log.d("MyBackupAgent", "onCreate");
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        super.onBackup(oldState, data, newState);
        Log.d("MyBackupAgent", "OnBackUp");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
        Log.d("MyBackupAgent", "onRestore");
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        Log.d("MyBackupAgent", "onRestoreFinished");
    }

}
