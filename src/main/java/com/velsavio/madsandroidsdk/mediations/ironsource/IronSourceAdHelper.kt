/*
 * Converts LevelPlay objects for the SDK. A null info gives a null network and unit name. An error
 * with code 7 and message "timeout" becomes "7 - timeout".
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.base.AMediationAd
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

object IronSourceAdHelper {
    fun createMediationAdInfo(baseAd: AMediationAd, info: LevelPlayAdInfo?) = MediationAdInfo(baseAd, info?.adNetwork, info?.adUnitName)

    fun formatError(error: LevelPlayAdError) = "${error.errorCode} - ${error.errorMessage}"
}
