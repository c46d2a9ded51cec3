/*
 * A single ordered test of AppsFlyerManager's static calls after Game2Activity is set up:
 * Initialise, then Start, then events. The start request cannot succeed here. bStarted is set by
 * hand so the purchase and level-up events run as after a real start.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerManagerTest {
    @Test
    public void initialiseStartAndAnEventReachTheSdkInOrder() {
        Robolectric.buildActivity(Game2Activity.class).setup();
        AppsFlyerManager.Initialise(false);
        assertTrue(AppsFlyerManager.IsInitialised());
        AppsFlyerManager.Start("player-1");
        // No AppsFlyer server answers here, so the start request never succeeds.
        assertFalse(AppsFlyerManager.IsStarted());
        assertNull(AppsFlyerManager.GetUID());

        AppsFlyerManager.bStarted = true; // as the start request's success sets it
        AppsFlyerManager.EventPurchase("499", "EUR");
        AppsFlyerManager.EventPlayerLevelUp(5);
        // Once the events have run as started, GetUID is no longer null.
        assertNotNull(AppsFlyerManager.GetUID());
    }
}
