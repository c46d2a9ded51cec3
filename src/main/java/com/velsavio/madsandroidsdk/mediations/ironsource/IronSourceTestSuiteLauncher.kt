/*
 * Opens the LevelPlay test suite when MediationUtils supplies a context, and does nothing
 * otherwise.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.unity3d.mediation.LevelPlay

object IronSourceTestSuiteLauncher {
    fun launchTestSuite() {
        MediationUtils.getContext()?.let { LevelPlay.launchTestSuite(it) }
    }
}
