/*
 * Non-IAB consent snapshot returned by ChoiceCmp.getNonIABData, keyed by vendor id.
 */
package com.inmobi.cmp.model

data class NonIABData(
    val gdprApplies: Boolean,
    val hasGlobalScope: Boolean,
    val hasGlobalConsent: Boolean,
    val nonIabConsentEncoded: String,
    val nonIabVendorConsents: Map<Int, Boolean>,
)
