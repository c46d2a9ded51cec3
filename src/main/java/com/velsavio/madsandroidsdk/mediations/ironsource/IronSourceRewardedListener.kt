/*
 * Translates LevelPlay rewarded-ad callbacks for one IronSourceRewardedAd into the SDK's ad
 * events, building MediationAdInfo and error strings through IronSourceAdHelper. On display
 * failure and on close, it first calls IronSourceRewardedUtils.clearRewardedPlacement, so later
 * impression data is no longer credited to this ad. It then reports the outcome.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class IronSourceRewardedListener(private val ad: IronSourceRewardedAd) : LevelPlayRewardedAdListener {
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        ad.onAdLoaded(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    /**
     * A load failure has no ad info, so the info holds only the ad itself.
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
        IronSourceRewardedUtils.clearRewardedPlacement(ad)
        ad.onAdShowFailed(
            mediationAdInfo = IronSourceAdHelper.createMediationAdInfo(ad, adInfo),
            error = IronSourceAdHelper.formatError(error)
        )
    }

    /**
     * Updates the stored info of the loaded ad and raises no new event.
     */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        ad.setCurrentLoadedAdInfo(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        ad.onAdClicked(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        IronSourceRewardedUtils.clearRewardedPlacement(ad)
        ad.onAdDismissed(IronSourceAdHelper.createMediationAdInfo(ad, adInfo))
    }

    override fun onAdRewarded(
        reward: LevelPlayReward,
        adInfo: LevelPlayAdInfo
    ) {
        // The reward amount is widened to Double for the SDK's Reward. For example, a LevelPlay
        // reward of 10 "coins" becomes Reward("coins", 10.0).
        ad.onAdRewarded(
            mediationAdInfo = MediationAdInfo(
                ad,
                adInfo?.adNetwork,
                adInfo?.adUnitName
            ),
            reward = Reward(reward.name, reward.amount.toDouble())
        )
    }
}
