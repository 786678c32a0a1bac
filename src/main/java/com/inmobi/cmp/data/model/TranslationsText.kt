package com.inmobi.cmp.data.model

/** The screens' texts in the configured language. */
data class TranslationsText(
    val titleText: String = "",
    val bodyText: String = "",
    val backLabel: String = "",
    val purposesLabel: String = "",
    val specialPurposesAndFeaturesLabel: String = "",
    val otherPreferencesText: String = "",
    val consentLabel: String = "",
    val legitimateInterestLink: String = "",
    val agreeToAllButtonText: String = "",
    val saveAndExitButtonText: String = "",
    val legalDescriptionTextLabel: String = "",
    val closeLabel: String = "",
    val ccpaScreen: CCPAScreen = CCPAScreen(),
)
