/*
 * Translates LevelPlay interstitial callbacks for one IronSourceInterstitialAd into the SDK's own
 * ad events, building MediationAdInfo and error text through IronSourceAdHelper. Each callback
 * forwards to the wrapped ad. The display-failed and closed callbacks call
 * InterstitialAdHelper.clearInterstitial first, so that clearing runs before the ad reports the
 * outcome.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class IronSourceInterstitialListener(private val ad: IronSourceInterstitialAd) : LevelPlayInterstitialAdListener {
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        ad.onAdLoaded(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    /**
     * A load failure carries no LevelPlayAdInfo, so the info is built from the ad alone, with no
     * network or unit name.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        ad.onAdLoadFailed(
            mediationAdInfo = MediationAdInfo(mediationAd = ad),
            error = IronSourceAdHelper.formatError(error)
        )
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        ad.onAdShown(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo
    ) {
        InterstitialAdHelper.clearInterstitial(ad)
        ad.onAdShowFailed(
            mediationAdInfo = IronSourceAdHelper.createMediationAdInfo(ad, adInfo),
            error = IronSourceAdHelper.formatError(error)
        )
    }

    /**
     * Replaces the stored info of the loaded ad and raises no new event.
     */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        ad.setCurrentLoadedAdInfo(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        ad.onAdClicked(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        InterstitialAdHelper.clearInterstitial(ad)
        ad.onAdDismissed(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }
}
