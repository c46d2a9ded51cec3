/*
 * Pushes children-privacy settings to LevelPlay as metadata key and value strings, and logs each
 * key at debug level. With the flag off, it writes only is_child_directed as "false". With the
 * flag on, it also sets the device-id opt-out and family self-certification keys, then every
 * IronSourceMetaData entry whose regulation fits the policy.
 */
package com.velsavio.madsandroidsdk.mediations.ironsource

import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.unity3d.mediation.LevelPlay

object IronSourcePrivacyPolicy {
    /**
     * For example, enabled = true with a DataProtectionPolicyGDPR sends is_child_directed "true",
     * then the two fixed keys, then each entry tagged ALL or GDPR in enum declaration order.
     */
    fun setChildDirectedMetaData(enabled: Boolean, dataProtection: DataProtectionPolicy) {
        // The Boolean is sent in its string form, "true" or "false".
        LevelPlay.setMetaData(
            "is_child_directed",
            "$enabled"
        )
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - IronSource - Setting Metadata - Key: is_child_directed - Value:  $enabled"
        )

        if (enabled) {
            LevelPlay.setMetaData(
                "is_deviceid_optout",
                "true"
            )
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - IronSource - Setting Metadata - Key: is_deviceid_optout - Value:  true"
            )

            LevelPlay.setMetaData(
                "Google_Family_Self_Certified_SDKS",
                "true"
            )
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - IronSource - Setting Metadata - Key: Google_Family_Self_Certified_SDKS - Value:  true"
            )

            // GDPR policies get the GDPR metadata, all others the COPPA metadata
            val regulations: List<IronSourceMetaData> = when (dataProtection) {
                is DataProtectionPolicyGDPR -> IronSourceMetaData.entries.filter { it.regulation in setOf(PrivacyRegulation.ALL, PrivacyRegulation.GDPR) }.toList()
                else -> IronSourceMetaData.entries.filter { it.regulation in setOf(PrivacyRegulation.ALL, PrivacyRegulation.COPPA) }.toList()
            }

            regulations.forEach { metadata ->
                LevelPlay.setMetaData(
                    metadata.meta_key,
                    metadata.meta_value
                )
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - IronSource - Setting Metadata - Key: ${metadata.meta_key} - Value:  ${metadata.meta_value}"
                )
            }
        }

        // This line is logged whatever the flag, after all metadata has been set.
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - IronSource - Children Privacy Protection Policy - Enabled: $enabled")
    }
}
