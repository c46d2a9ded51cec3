/*
 * Works on the rewarded currentAd slot in IronSourceRewardedAd's companion. It credits impression
 * revenue to the ad being shown and releases the slot, in both cases under the same lock the show
 * path uses.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData

object IronSourceRewardedUtils {

    fun onRewardedImpression(impressionData: LevelPlayImpressionData) {
        synchronized(IronSourceRewardedAd.lock) {
            // An impression that arrives while no rewarded ad holds the slot is dropped. Revenue
            // is reported in USD, and missing revenue counts as 0.0.
            IronSourceRewardedAd.currentAd?.let { currentAd ->
                currentAd.onAdImpressionRegistered(
                    mediationAdInfo = MediationAdInfo(
                        currentAd,
                        impressionData.adNetwork,
                        impressionData.mediationAdUnitName
                    ),
                    currencyCode = "USD",
                    value = impressionData.revenue?.toDouble() ?: 0.0,
                )
            }
        }
    }

    fun clearRewardedPlacement(placement: IronSourceRewardedAd) {
        synchronized(IronSourceRewardedAd.lock) {
            // The slot is cleared only if this placement still owns it, so a show by a different
            // ad is not wiped.
            if (IronSourceRewardedAd.currentAd == placement) {
                IronSourceRewardedAd.currentAd = null
            }
        }
    }
}
