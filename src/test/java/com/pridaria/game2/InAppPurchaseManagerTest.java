/*
 * Checks what the purchase manager does when the billing library finds no store under Robolectric.
 * Setup never completes. A product query and a purchase request leave no product info, no
 * products, no purchase status, no pending purchase and no transaction data.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerTest {
    @Test
    public void withNoStoreAPurchaseEndsUnpaidAndNothingIsGranted() {
        Game2Activity activity = Robolectric.buildActivity(Game2Activity.class).setup().get();
        InAppPurchaseManager.Init(activity, "key");
        // Five seconds of simulated time on the main looper let the setup callback and its retries
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The real billing library finds no store, and the manager keeps retrying with backoff.
        long unavailable = ShadowLog.getLogsForTag("InAppPurchaseManager").stream()
                .filter(item -> item.msg.startsWith("onBillingSetupFinished: 3 ")).count();
        // More than one logged response code 3 shows that at least one retry followed the first
        // failed attempt.
        assertTrue(unavailable > 1);
        assertFalse(InAppPurchaseManager.IsSetupDone());

        InAppPurchaseManager.AddQueryProduct("coins");
        InAppPurchaseManager.RequestProductInfo();
        InAppPurchaseManager.RequestPurchaseProduct("coins");
        // The requests get the same five simulated seconds, so any callbacks they schedule have
        // had time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(InAppPurchaseManager.IsProductInfoAvailable());
        assertEquals(0, InAppPurchaseManager.GetNumProducts());
        assertEquals(InAppPurchaseManager.PURCHASE_STATUS_NONE, InAppPurchaseManager.GetPurchaseStatus());
        assertFalse(InAppPurchaseManager.IsPurchasePending());
        assertNull(InAppPurchaseManager.GetTransactionJsonData());
    }
}
