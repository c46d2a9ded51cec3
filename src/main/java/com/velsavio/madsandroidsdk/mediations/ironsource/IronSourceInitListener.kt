/*
 * Relays the LevelPlay initialization outcome to IronSourceMediationManager. Success is reported
 * directly. Any failure is mapped to FailureReason.MediationInitializationFailure, with the
 * LevelPlay error message as the log text.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener

class IronSourceInitListener : LevelPlayInitListener {
    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        IronSourceMediationManager.mediationInitializationSuccess()
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        IronSourceMediationManager.mediationInitializationFailure(
            failureReason = FailureReason.MediationInitializationFailure,
            messageErrorLog = error.errorMessage,
        )
    }
}
