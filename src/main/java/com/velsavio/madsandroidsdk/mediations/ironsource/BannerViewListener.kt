/*
 * Turns LevelPlay banner-view callbacks into the generic events of the one IronSourceBannerAd that
 * owns this listener. Each event wraps the ad with the network and ad unit name from the callback.
 * Leaving the application produces no event.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

internal class BannerViewListener(private val ad: IronSourceBannerAd) :
    LevelPlayBannerAdViewListener {

    override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
    }

    /**
     * A load failure comes with no LevelPlayAdInfo, so only the ad itself is wrapped, and the
     * error text comes from formatError.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        ad.onAdLoadFailed(
            MediationAdInfo(ad),
            IronSourceAdHelper.formatError(error)
        )
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        ad.onAdLoaded(MediationAdInfo(ad, adInfo.adNetwork, adInfo.adUnitName))
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        ad.onAdClicked(MediationAdInfo(ad, adInfo.adNetwork, adInfo.adUnitName))
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        ad.onAdShown(MediationAdInfo(ad, adInfo.adNetwork, adInfo.adUnitName))
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        // Clears the shared slot before reporting the failure, so later impressions are not
        // credited to a banner that failed to display.
        BannerAdHelper.clearBanner(ad)
        ad.onAdShowFailed(
            IronSourceAdHelper.createMediationAdInfo(ad, adInfo),
            IronSourceAdHelper.formatError(error)
        )
    }

    override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
        ad.onAdExpanded(MediationAdInfo(ad, adInfo.adNetwork, adInfo.adUnitName))
    }

    override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
        ad.onAdCollapsed(MediationAdInfo(ad, adInfo.adNetwork, adInfo.adUnitName))
    }
}
