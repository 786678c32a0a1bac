/*
 * Vendors outside the IAB list, with their consent and legitimate-interest purpose ids, plus the
 * list's hash.
 */
package com.inmobi.cmp.core.model.portalconfig

data class NonIabVendorsInfo(
    val nonIabVendorList: List<NonIabVendor> = emptyList(),
    val nonIabVendorsHash: String = "",
)

data class NonIabVendor(
    val vendorId: Int = 0,
    val nonIabPurposeConsentIds: List<Int> = emptyList(),
    val nonIabPurposeLegitimateInterestIds: List<Int> = emptyList(),
)
