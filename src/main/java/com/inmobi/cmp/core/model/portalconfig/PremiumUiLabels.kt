package com.inmobi.cmp.core.model.portalconfig

/**
 * Each label is empty when the config gives none.
 */
data class PremiumUiLabels(
    val uspDeleteDataLinkText: String = "",
    val uspAccessDataLinkText: String = "",
    val uspPrivacyPolicyLinkText: String = "",
    /** The publisher's links on the options screen: label to URL. */
    val initScreenCustomLinks: Map<String, String> = emptyMap(),
)
