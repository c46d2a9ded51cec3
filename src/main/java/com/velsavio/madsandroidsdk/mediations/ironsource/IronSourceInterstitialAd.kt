/*
 * Wraps one LevelPlay interstitial for a single ad unit behind the AMediationAdInterstitial
 * contract. Loading creates the LevelPlayInterstitialAd on first use and wires it to an
 * IronSourceInterstitialListener, which feeds events back into this object. Showing records this
 * instance in the shared currentAd slot under lock before calling showAd. Destroying detaches the
 * listener and drops the LevelPlay object, so the next load builds a fresh one.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import android.app.Activity
import android.content.Context
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd

class IronSourceInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener) : AMediationAdInterstitial(adUnitId, adEventListener) {
    companion object {
        // Interstitial currently being shown, guarded by lock
        @JvmField
        var currentAd: IronSourceInterstitialAd? = null

        @JvmField
        val lock = Any()
    }

    private val manager: AMediationManager = IronSourceMediationManager
    private val listener = IronSourceInterstitialListener(this)
    private var levelPlayAd: LevelPlayInterstitialAd? = null

    override fun getMediationManager(): AMediationManager = manager

    /**
     * Returns false before the first load and after destroy, when levelPlayAd is null.
     */
    override fun isMediationAdReady(): Boolean = levelPlayAd?.isAdReady() == true

    override suspend fun mediationLoadAd(context: Context, parameters: AdLoadParameters) {
        // Repeated loads reuse the existing LevelPlay object, and the listener is attached again
        // on every load.
        val ad = levelPlayAd ?: LevelPlayInterstitialAd(adUnitId).also { levelPlayAd = it }

        ad.setListener(listener)
        ad.loadAd()
    }

    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        InterstitialAdHelper.clearInterstitial(this)
        synchronized(lock) {
            currentAd = this
        }

        val entryPointId = parameters.entryPointId
        // An empty entry point id selects the showAd overload that takes no placement. If no load
        // has happened, levelPlayAd is null and nothing is shown.
        if (entryPointId.isNotEmpty()) {
            levelPlayAd?.showAd(activity, entryPointId)
        } else {
            levelPlayAd?.showAd(activity)
        }
    }

    override suspend fun mediationDestroyAd() {
        InterstitialAdHelper.clearInterstitial(this)
        levelPlayAd?.setListener(null)
        levelPlayAd = null
    }
}
