package com.inmobi.cmp.data.storage

/**
 * Preference keys; the IAB ones under the names the IAB gives them. The TCF policy version is read
 * under two names and stored under one.
 */
enum class SharedStorageKeys(iabName: String? = null) {
    /**
     * These exact strings are what other SDKs look up, so they must not change.
     */
    TC_STRING("IABTCF_TCString"),
    ADDTL_CONSENT("IABTCF_AddtlConsent"),
    GDPR_APPLIES("IABTCF_gdprApplies"),
    CMP_SDK_ID("IABTCF_CmpSdkID"),
    CMP_SDK_VERSION("IABTCF_CmpSdkVersion"),
    POLICY_VERSION("IABTCF_PolicyVersion"),
    PUBLISHER_CC("IABTCF_PublisherCC"),
    PURPOSE_ONE_TREATMENT("IABTCF_PurposeOneTreatment"),
    USE_NON_STANDARD_STACKS("IABTCF_UseNonStandardStacks"),
    PRIVACY_STRING("IABUSPrivacy_String"),
    TCF_POLICY_VERSION("IABTCF_PolicyVersion"),
    VENDOR_LIST_VERSION,
    VENDOR_LIST_LAST_UPDATED,
    GOOGLE_ENABLED,
    PORTAL_CHOICE_LANG,
    PORTAL_CONFIG,
    PORTAL_CONFIG_HASH,
    PORTAL_NON_HASH,
    TRANSLATIONS_TEXT,
    OPTION_HASH,
    NON_IAB_VENDOR_CONSENT_HASH,
    NON_IAB_VENDOR_CONSENTS,
    NON_IAB_VENDOR_LEG_INTERESTS,
    NON_IAB_CONSENT_ENCODED;

    /**
     * Keys without an IAB name are stored under the constant's own name, e.g. PORTAL_CONFIG.
     */
    val value = iabName ?: name
}
