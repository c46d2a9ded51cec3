/*
 * Wraps one LevelPlayBannerAdView for the generic banner layer. Loading builds the view on the
 * main thread, sized by device class, and attaches the listener before the load starts. Showing
 * makes this banner the shared current placement that the manager's impression listener credits.
 * Destroying clears that placement and detaches the listener before the view is destroyed.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import android.app.Activity
import android.content.Context
import android.view.View

import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.BannerDefaults
import com.velsavio.madsandroidsdk.utils.BannerUtils
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class IronSourceBannerAd(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener
) : AMediationAdBanner(adUnitId, adEventListener) {

    /**
     * Shared by every banner instance, so only one banner at a time is credited with impressions.
     * Read and write currentPlacement only while holding lock.
     */
    companion object {
        val lock = Any()
        var currentPlacement: IronSourceBannerAd? = null
    }

    private var ironSourceBannerAd: LevelPlayBannerAdView? = null
    private val mediationManager: AMediationManager = IronSourceMediationManager

    /**
     * One listener per wrapper, reused for each view this wrapper creates.
     */
    private val bannerViewListener = BannerViewListener(this)

    override fun destroyBannerAd() {
        // The slot is cleared first, and the listener is detached before destroy, so late view
        // callbacks no longer reach this wrapper.
        BannerAdHelper.clearBanner(this)
        ironSourceBannerAd?.apply {
            setBannerListener(null)
            destroy()
            ironSourceBannerAd = null
        }
    }

    override fun getBannerView(): View? = ironSourceBannerAd

    override fun getMediationManager(): AMediationManager = mediationManager

    /**
     * Returns true as soon as the view exists, which is right after mediationLoadAd starts the
     * load and before any load result arrives.
     */
    override fun isMediationAdReady(): Boolean = ironSourceBannerAd != null

    override fun setMediationBannerBackgroundColor() {
        getBackgroundColor()?.let {
            ironSourceBannerAd?.setBackgroundColor(it)
        }
    }

    override fun setMediationBannerRefreshTime() {
    }

    override fun startAutoRefresh() {
        ironSourceBannerAd?.resumeAutoRefresh()
    }

    override fun stopAutoRefresh() {
        ironSourceBannerAd?.pauseAutoRefresh()
    }

    override suspend fun mediationLoadAd(context: Context, adLoadParameters: AdLoadParameters) {
        // The view is built and loaded on the main thread, whatever dispatcher the caller is on.
        withContext(Dispatchers.Main) {
            val bannerSize = BannerUtils.getBannerDefaultSize(context)

            // Exhaustive over the two defaults: PHONE gets LevelPlayAdSize.BANNER and TABLET gets
            // LEADERBOARD.
            val config = when (bannerSize) {
                BannerDefaults.PHONE ->
                    LevelPlayBannerAdView.Config.Builder()
                        .setAdSize(LevelPlayAdSize.BANNER)
                        .build()

                BannerDefaults.TABLET ->
                    LevelPlayBannerAdView.Config.Builder()
                        .setAdSize(LevelPlayAdSize.LEADERBOARD)
                        .build()
            }

            val banner = LevelPlayBannerAdView(context, getAdUnitId(), config).apply {
                // The listener is attached before loadAd, so no early load callback is missed.
                setBannerListener(bannerViewListener)
                loadAd()
            }

            ironSourceBannerAd = banner
        }
    }

    override suspend fun mediationShowAd(activity: Activity, adShowParameters: AdShowParameters) {
        // The slot is set before the base show runs, so impressions from this show find this
        // banner.
        synchronized(lock) { currentPlacement = this }
        super.mediationShowAd(activity, adShowParameters)
    }
}
