/*
 * Receives each new messaging registration token and stores it in Game2Activity's static regid
 * field for the app to read.
 */
package com.pridaria.game2;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onNewToken(String regid) {
        super.onNewToken(regid);
        Game2Activity.regid = regid;
    }
}
