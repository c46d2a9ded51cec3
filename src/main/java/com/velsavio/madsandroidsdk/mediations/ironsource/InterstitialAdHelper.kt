/*
 * Clears IronSourceInterstitialAd's shared current ad under its lock, but only while the slot
 * still holds the given ad, so an older ad cannot clear a newer one.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

internal object InterstitialAdHelper {

    fun clearInterstitial(ad: IronSourceInterstitialAd) {
        synchronized(IronSourceInterstitialAd.lock) {
            if (IronSourceInterstitialAd.currentAd == ad) {
                IronSourceInterstitialAd.currentAd = null
            }
        }
    }
}
