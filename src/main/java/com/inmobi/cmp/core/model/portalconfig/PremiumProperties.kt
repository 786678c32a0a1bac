/*
 * Id lists from the portal config's premium properties: Google, allowed and blocked vendors.
 */
package com.inmobi.cmp.core.model.portalconfig

data class PremiumProperties(
    val googleWhitelist: List<Int> = emptyList(),
    val vendorWhitelist: List<Int> = emptyList(),
    val vendorBlacklist: List<Int> = emptyList(),
)
