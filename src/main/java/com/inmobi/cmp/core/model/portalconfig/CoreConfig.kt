/*
 * Holds a portal configuration as a set of settings with empty, false or zero defaults, so a
 * partly filled config still builds. Its one method turns the publisher's own purpose and feature
 * lists into a Vendor record. Only publisherLogo can be reassigned after construction.
 */
package com.inmobi.cmp.core.model.portalconfig

import com.inmobi.cmp.core.model.gvl.Vendor

/**
 * Every field has a default, so any subset can be passed by name: lists and strings default to
 * empty, gvlVersion to 2, initScreenRejectButtonShowing to true and totalVendors to null. As a
 * data class, equality and copy cover all these constructor fields.
 */
data class CoreConfig(
    val inmobiAccountId: String = "",
    val privacyMode: List<String> = emptyList(),
    val uspJurisdiction: List<String> = emptyList(),
    val uspLspact: String = "",
    val hashCode: String = "",
    val publisherCountryCode: String = "",
    val publisherName: String = "",
    val vendorPurposeIds: List<Int> = emptyList(),
    val vendorFeaturesIds: List<Int> = emptyList(),
    val vendorPurposeLegitimateInterestIds: List<Int> = emptyList(),
    val vendorSpecialFeaturesIds: List<Int> = emptyList(),
    val vendorSpecialPurposesIds: List<Int> = emptyList(),
    val googleEnabled: Boolean = false,
    val consentScope: String = "",
    val lang_: String = "",
    val displayUi: String = "",
    val initScreenRejectButtonShowing: Boolean = true,
    var publisherLogo: String = "",
    val publisherPurposeIds: List<Int> = emptyList(),
    val publisherPurposeLegitimateInterestIds: List<Int> = emptyList(),
    val publisherSpecialPurposesIds: List<Int> = emptyList(),
    val publisherFeaturesIds: List<Int> = emptyList(),
    val publisherSpecialFeaturesIds: List<Int> = emptyList(),
    val publisherConsentRestrictionIds: List<Int> = emptyList(),
    val publisherLIRestrictionIds: List<Int> = emptyList(),
    val stacks: List<Int> = emptyList(),
    val vendorListUpdateFreq: Int = 0,
    val thirdPartyStorageType: String = "",
    val suppressCcpaLinks: Boolean = false,
    val uspDeleteDataLink: String = "",
    val uspAccessDataLink: String = "",
    val uspPrivacyPolicyLink: String = "",
    val gvlVersion: Int = 2,
    val totalVendors: Int? = null,
) {

    /**
     * Builds a pseudo vendor (id -1) for the publisher when a publisher name is set
     * and at least one publisher purpose, feature or special purpose/feature is configured.
     */
    fun getPublisherVendor(): Vendor? {
        // The consent and legitimate-interest restriction ids and the stacks do not count toward
        // the condition, so a name "X" with only publisherConsentRestrictionIds = [1] gives null.
        // Each list becomes a new mutable set, so duplicate ids collapse ([1, 1, 3] becomes {1,
        // 3}), and changing the sets leaves this config's lists untouched. policyUrl is always
        // null.
        return if (publisherName.isNotEmpty() && (publisherPurposeIds.isNotEmpty() || publisherPurposeLegitimateInterestIds.isNotEmpty() ||
                    publisherFeaturesIds.isNotEmpty() || publisherSpecialFeaturesIds.isNotEmpty() ||
                    publisherSpecialPurposesIds.isNotEmpty())
        ) Vendor(
            id = -1,
            name = publisherName,
            purposeIds = publisherPurposeIds.toMutableSet(),
            legIntPurposeIds = publisherPurposeLegitimateInterestIds.toMutableSet(),
            specialPurposeIds = publisherSpecialPurposesIds.toMutableSet(),
            featureIds = publisherFeaturesIds.toMutableSet(),
            specialFeatureIds = publisherSpecialFeaturesIds.toMutableSet(),
            policyUrl = null
        ) else null
    }
}
