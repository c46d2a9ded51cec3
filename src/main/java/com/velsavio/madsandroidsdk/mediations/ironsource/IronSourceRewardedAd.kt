/*
 * Wraps one LevelPlay rewarded ad for a single ad unit behind the AMediationAdRewardedVideo
 * contract. Loading creates the LevelPlayRewardedAd on first use and attaches an
 * IronSourceRewardedListener that reports back here. Showing claims the shared currentAd slot
 * under lock, so that IronSourceRewardedUtils credits impressions to this ad, and passes custom
 * server parameters as metadata before calling showAd. Destroying releases the slot, detaches the
 * listener and drops the LevelPlay object.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import android.app.Activity
import android.content.Context
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd

class IronSourceRewardedAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener) : AMediationAdRewardedVideo(adUnitId, adEventListener) {
    companion object {
        // Rewarded ad currently being shown; receives impression data. Guarded by lock
        @JvmField
        var currentAd: IronSourceRewardedAd? = null

        @JvmField
        val lock = Any()
    }

    private val manager: AMediationManager = IronSourceMediationManager
    private val listener = IronSourceRewardedListener(this)
    private var levelPlayAd: LevelPlayRewardedAd? = null

    override fun getMediationManager(): AMediationManager = manager

    override fun isMediationAdReady(): Boolean = levelPlayAd?.isAdReady() == true

    override suspend fun mediationLoadAd(context: Context, parameters: AdLoadParameters) {
        // Repeated loads reuse the same LevelPlay object. A new one is built only on the first
        // load or after destroy.
        val ad = levelPlayAd ?: LevelPlayRewardedAd(adUnitId).also { levelPlayAd = it }

        ad.setListener(listener)
        ad.loadAd()
    }

    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        IronSourceRewardedUtils.clearRewardedPlacement(this)
        // Assigning here overwrites any other rewarded ad that still holds the slot.
        synchronized(lock) {
            currentAd = this
        }

        // Custom parameters are flattened to "key=value" strings, so {userId: 42} becomes
        // ["userId=42"]. When there are no parameters, an empty list is sent.
        LevelPlay.setMetaData(
            "LevelPlay_Rewarded_Server_Params",
            parameters.customParameters?.entries?.toList()?.map {
                "${it.key}=${it.value}"
            } ?: emptyList()
        )

        val entryPointId = parameters.entryPointId
        // A non-empty entry point id is passed as the placement. Otherwise the overload without
        // one is used.
        if (entryPointId.isNotEmpty()) {
            levelPlayAd?.showAd(activity, entryPointId)
        } else {
            levelPlayAd?.showAd(activity)
        }
    }

    override suspend fun mediationDestroyAd() {
        IronSourceRewardedUtils.clearRewardedPlacement(this)
        levelPlayAd?.setListener(null)
        levelPlayAd = null
    }
}
