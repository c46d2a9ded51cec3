/*
 * Holds the two operations on IronSourceBannerAd's shared current placement: crediting an
 * impression to it and clearing it. Both run under the same lock that mediationShowAd uses to
 * write the slot.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData

internal object BannerAdHelper {

    fun onBannerImpression(impressionData: LevelPlayImpressionData) {
        synchronized(IronSourceBannerAd.lock) {
            // When no banner is current, the impression is dropped. A null revenue is reported as
            // 0.0 USD.
            IronSourceBannerAd.currentPlacement?.let { ad ->
                ad.onAdImpressionRegistered(
                    MediationAdInfo(
                        ad,
                        impressionData.adNetwork,
                        impressionData.mediationAdUnitName
                    ),
                    "USD",
                    impressionData.revenue ?: 0.0
                )
            }
        }
    }

    fun clearBanner(ad: IronSourceBannerAd) {
        synchronized(IronSourceBannerAd.lock) {
            // Clears the slot only if it still holds this ad. For example, if banner A is shown,
            // then B is shown, and then A is destroyed, the slot keeps B.
            if (IronSourceBannerAd.currentPlacement == ad) {
                IronSourceBannerAd.currentPlacement = null
            }
        }
    }
}
