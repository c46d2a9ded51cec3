/*
 * Connects the SDK's generic mediation layer to LevelPlay. The factory overrides build the banner,
 * interstitial and rewarded wrappers, and most other overrides pass privacy, content rating,
 * segment, user id and debug settings straight to LevelPlay's static API. initMediation registers
 * one impression listener before starting LevelPlay. That listener routes each impression by ad
 * format to the rewarded helper, or to whichever banner or interstitial sits in its class's
 * shared, lock-guarded "current" slot. Impressions are credited only to the ad held in that slot,
 * so the slot has to be set before showing and cleared on failure or destruction.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import android.content.Context

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.segment.LevelPlaySegment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object IronSourceMediationManager : AMediationManager() {

    private val mediation = Mediation.IronSource
    private val sdkVersion = "4.0.0.0"

    /**
     * Matches on the lowercased adFormat. A null format, or any value other than the three listed,
     * matches no branch and the impression is dropped. Revenue is reported in USD, and a null
     * revenue is reported as 0.0.
     */
    private val impressionDataListener =
        LevelPlayImpressionDataListener { impressionData: LevelPlayImpressionData ->
            when (impressionData.adFormat?.lowercase()) {

                "rewarded_video" ->
                    IronSourceRewardedUtils.onRewardedImpression(impressionData)

                "banner" ->
                    BannerAdHelper.onBannerImpression(impressionData)

                "interstitial" ->
                    synchronized(IronSourceInterstitialAd.lock) {
                        // Reads currentAd under the same lock that InterstitialAdHelper uses to
                        // clear it, so the impression is credited to the ad still registered or
                        // skipped when none is.
                        IronSourceInterstitialAd.currentAd?.let { ad ->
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
        }

    override fun createMediationBannerAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdBanner = IronSourceBannerAd(adUnitId, adEventListener)

    override fun createMediationInterstitialAd(
        adUnitId: String,
        adEventListener: IMediationAdEventListener
    ): IMediationAdInterstitial = IronSourceInterstitialAd(adUnitId, adEventListener)

    override fun createMediationRewardedVideoAd(
        adUnitId: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): IMediationAdRewardedVideo = IronSourceRewardedAd(adUnitId, adEventListener)

    override fun getMediation(): Mediation = mediation

    override fun getMediationTestDeviceId(initParameters: MediationInitParameters): String {
        return ""
    }

    override fun getVersion(): String = sdkVersion

    override suspend fun initMediation(
        context: Context,
        initParameters: MediationInitParameters
    ) {
        // The listener is added before LevelPlay.init is called, so it is already in place when
        // the initialized SDK starts reporting impressions.
        LevelPlay.addImpressionDataListener(impressionDataListener)
        val initRequest = LevelPlayInitRequest
            .Builder(initParameters.mediationKey)
            .withUserId(getUserId() ?: "")
            .build()
        // Completion of initialization is reported through IronSourceInitListener, not by the
        // return of this function.
        LevelPlay.init(context, initRequest, IronSourceInitListener())
    }

    override fun setMediationChildrenOnlinePrivacyProtection(status: Boolean) {
        // Sends the child-directed flag together with the policy currently held by the base
        // manager, so that policy should be set first.
        IronSourcePrivacyPolicy.setChildDirectedMetaData(status, getDataProtectionPolicy())
    }

    override fun setMediationContentRating(contentRating: ContentRating) {
        // The rating is applied only when children protection is not explicitly true; null and
        // false both pass. For example, with protection set to true, a call with ContentRating.MA
        // only returns.
        if (getChildrenOnlineProtectionPolicy() != true) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - IronSource - Setting Content Rating - ContentRating: ${contentRating.name} - Description: ${contentRating.description}"
            )
            // The when is exhaustive over the four ContentRating values, so adding an enum value
            // stops this from compiling until it is mapped here.
            val ratingValue = when (contentRating) {
                ContentRating.G -> "MAX_AD_CONTENT_RATING_G"
                ContentRating.PG -> "MAX_AD_CONTENT_RATING_PG"
                ContentRating.T -> "MAX_AD_CONTENT_RATING_T"
                ContentRating.MA -> "MAX_AD_CONTENT_RATING_MA"
            }
            LevelPlay.setMetaData(IronSourceMetaData.ADMOB_CONTENT_RATING.key, ratingValue)
        }
    }

    override fun setMediationDataProtectionPolicy(dataProtectionPolicy: DataProtectionPolicy) {
        // GDPR sets consent from optIn. DoNotSell is sent as a metadata string, so optOut true
        // becomes "true". Any other policy type changes nothing.
        when (dataProtectionPolicy) {
            is DataProtectionPolicyGDPR ->
                LevelPlay.setConsent(dataProtectionPolicy.optIn)

            is DataProtectionPolicyDoNotSell ->
                LevelPlay.setMetaData("do_not_sell", dataProtectionPolicy.optOut.toString())

            else -> {}
        }
    }

    override fun setMediationLoggingDebug(status: Boolean) {
        LevelPlay.setAdaptersDebug(status)
    }

    override fun setMediationSegments(
        segmentName: String,
        segmentData: Map<String, String>
    ) {
        // Returns only when both the name and the data are empty; either one alone is still sent.
        if (segmentName.isEmpty() && segmentData.isEmpty()) {
            return
        }
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - IronSource - Setting Segments - Name: $segmentName - Segments: $segmentData"
        )
        LevelPlaySegment().apply {
            if (segmentName.isNotEmpty()) setSegmentName(segmentName)
            if (segmentData.isNotEmpty()) {
                // Only the first five entries, in the map's iteration order, become custom values.
                // With seven entries, the last two are silently dropped.
                segmentData.entries
                    .take(5)
                    .forEach { entry ->
                        setCustom(entry.key, entry.value)
                    }
            }
        }.also { segment ->
            LevelPlay.setSegment(segment)
        }
    }

    override fun setMediationTestMode(deviceId: String) {
        // Test mode is enabled only through metadata; the deviceId argument is not passed on.
        LevelPlay.setMetaData("is_test_suite", "enable")
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - IronSource - Enabling Test Mode and Test Suite")
    }

    override fun setMediationUserId(userId: String) {
        LevelPlay.setDynamicUserId(userId)
    }

    override fun showMediationDebugger() {
        // Opens a new scope on the main thread with the base manager's exception handler and
        // returns at once, without waiting for the test suite to open.
        CoroutineScope(Dispatchers.Main + coroutineExceptionHandler).launch {
            IronSourceTestSuiteLauncher()
        }
    }

    /**
     * The mediation key being non-empty is the only check made.
     */
    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean =
        initParameters.mediationKey.isNotEmpty()
}
