/*
 * Holds the consent state behind the consent dialog and decides whether the dialog must be shown.
 * Suspending loaders fetch the vendor list, approved CMP list, portal config, style sheet, Google
 * partners, translations and geo IP on the IO dispatcher, and the update methods push those
 * results into the shared TCModel and PortalConfig. setDefaultConsentValues first seeds defaults
 * from the vendor list and config, then overlays choices decoded from stored TC, AC and non-IAB
 * strings, so stored choices override defaults. setCmpInfoPreferences writes versions and hashes
 * to SharedStorage, and shouldShowCmp compares them with current values. Steps that read
 * tcModel.gvl do nothing until updateTcModel has supplied one.
 */
package com.inmobi.cmp

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.model.ACString
import com.inmobi.cmp.core.model.GoogleVendorList
import com.inmobi.cmp.core.model.IabApprovedCmpList
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.TCString
import com.inmobi.cmp.core.model.encoder.BinaryStringEncoder
import com.inmobi.cmp.core.model.geo.EUCountries
import com.inmobi.cmp.core.model.geo.GeoIP
import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.core.model.gvl.Vendor
import com.inmobi.cmp.core.model.portalconfig.DisplayUI
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.core.model.portalconfig.PrivacyAcceptance
import com.inmobi.cmp.core.model.portalconfig.PrivacyMode
import com.inmobi.cmp.core.util.DateUtil
import com.inmobi.cmp.core.util.getMd5
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.data.model.TranslationsText
import com.inmobi.cmp.data.repository.ChoiceStyleSheetRepository
import com.inmobi.cmp.data.repository.CmpRepository
import com.inmobi.cmp.data.repository.GeoIPRepository
import com.inmobi.cmp.data.repository.GoogleVendorsRepository
import com.inmobi.cmp.data.repository.GvlRepository
import com.inmobi.cmp.data.repository.PortalConfigRepository
import com.inmobi.cmp.data.repository.TranslationsTextRepository
import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.model.ChoiceConfig
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.model.NonIABData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Owns no network or storage logic itself; each repository does the I/O and this class combines
 * results with the values kept in SharedStorage.
 */
internal class ChoiceCmpViewModel(
    private var storage: SharedStorage,
    val tcModel: TCModel,
    val portalConfig: PortalConfig,
    private val gvlRepository: GvlRepository,
    private val cmpRepository: CmpRepository,
    private val portalConfigRepository: PortalConfigRepository,
    private var translationsTextRepository: TranslationsTextRepository,
    private val geoIPRepository: GeoIPRepository,
    private val googleVendorsRepository: GoogleVendorsRepository,
    private val choiceStyleSheetRepository: ChoiceStyleSheetRepository,
) {

    private var iabApprovedCmpList = IabApprovedCmpList()
    var geoIP: GeoIP? = null
    var isStarted = false
    var googleVendorList: GoogleVendorList = GoogleVendorList()
    /**
     * Read once at construction; hasTcfChanged compares this value with the current GVL policy
     * version, and later writes of POLICY_VERSION do not refresh it.
     */
    var lastPolicyVersion = storage.getIntPreference(SharedStorageKeys.POLICY_VERSION)

    /**
     * The version requested comes from portalConfig.coreConfig, so calling updatePortalConfig
     * first changes which vendor list is fetched.
     */
    suspend fun getGvl(): GVL {
        return withContext(Dispatchers.IO) {
            gvlRepository.getGvl(portalConfig.coreConfig.gvlVersion)
        }
    }

    suspend fun getCmpList(): IabApprovedCmpList {
        return withContext(Dispatchers.IO) {
            cmpRepository.getCmpList()
        }
    }

    suspend fun getPortalConfig(): PortalConfig {
        return withContext(Dispatchers.IO) {
            portalConfigRepository.getPortalConfig()
        }
    }

    suspend fun loadChoiceStyleSheet(): ChoiceStyleSheet {
        return withContext(Dispatchers.IO) {
            choiceStyleSheetRepository.getStyleSheet()
        }
    }

    /**
     * When Google is disabled in the core config no repository call is made and an empty list is
     * returned.
     */
    suspend fun loadGooglePartners(): GoogleVendorList {
        return if (portalConfig.coreConfig.googleEnabled) {
            withContext(Dispatchers.IO) {
                googleVendorsRepository.getGoogleVendorList()
            }
        } else {
            GoogleVendorList()
        }
    }

    suspend fun loadTranslationsText(): TranslationsText {
        return withContext(Dispatchers.IO) {
            translationsTextRepository.getTextTranslations()
        }
    }

    suspend fun loadGeoIP(): GeoIP {
        return withContext(Dispatchers.IO) {
            geoIPRepository.getGeoIP()
        }
    }

    /**
     * Replaces the vendor list and then copies the publisher country code from the portal config
     * into the model.
     */
    fun updateTcModel(gvl: GVL) {
        tcModel.updateGvl(gvl)
        setPublisherCountryCode()
    }

    /**
     * A vendor gets legitimate interest set if it declares legitimate-interest purposes, or if it
     * has only special purposes; ids already present are left alone.
     */
    private fun setDefaultLegIntConsents() {
        tcModel.gvl?.vendors?.forEach {
            if ((it.value.legIntPurposes.isNotEmpty() || isSpecialPurposesLegInt(it.value)) && !tcModel.vendorLegitimateInterests.contains(
                    it.value.id
                )
            ) {
                tcModel.vendorLegitimateInterests.set(it.value.id)
            }
        }
    }

    /**
     * Example: purposes {}, legIntPurposes {}, specialPurposes {1} gives true; any declared
     * purpose gives false.
     */
    private fun isSpecialPurposesLegInt(vendor: Vendor) =
        vendor.purposes.isEmpty() && vendor.legIntPurposes.isEmpty() && vendor.specialPurposes.isNotEmpty()

    /**
     * Vendors with a deletedDate are skipped; ids not yet present get an unset entry, and existing
     * entries keep their value.
     */
    private fun setDefaultPartnersConsents() {
        val vendorList =
            tcModel.gvl?.vendors?.filter { vendor -> vendor.value.deletedDate == null }

        vendorList?.forEach {
            if (!tcModel.vendorConsents.contains(it.value.id)) {
                tcModel.vendorConsents.unset(it.value.id)
            }
        }
    }

    /**
     * True if any of the given purposes is in vendorPurposeIds; an empty set gives false.
     */
    private fun hasVendorPurposes(vendorPurposes: Set<Int>): Boolean {
        val whitelistPurposes = portalConfig.coreConfig.vendorPurposeIds
        return vendorPurposes.any { purpose ->
            whitelistPurposes.contains(purpose)
        }
    }

    /**
     * Purposes used by any GVL or non-IAB vendor are intersected with the GVL purposes and the
     * vendorPurposeIds whitelist. Example: vendors use {1,2,3} and the whitelist is {2,3,4}, so
     * only 2 and 3 get an unset entry when absent.
     */
    private fun setDefaultPurposesConsents() {
        val purposes = mutableSetOf<Int>()
        tcModel.gvl?.vendors?.forEach { vendor ->
            purposes.addAll(vendor.value.purposes)
        }
        portalConfig.nonIabVendorsInfo.nonIabVendorList.forEach { nonIabVendor ->
            purposes.addAll(nonIabVendor.nonIabPurposeConsentIds)
        }

        tcModel.gvl?.purposes?.filter {
            purposes.contains(it.value.id)
        }?.filter {
            portalConfig.coreConfig.vendorPurposeIds.contains(it.value.id)
        }?.forEach {
            if (!tcModel.purposeConsents.contains(it.value.id)) {
                tcModel.purposeConsents.unset(it.value.id)
            }
        }
    }

    /**
     * Unlike purpose consents, purposes in vendorPurposeLegitimateInterestIds are set on by
     * default, and vendor usage is not checked.
     */
    private fun setDefaultPurposesLegitimateInterest() {
        tcModel.gvl?.purposes?.filter {
            portalConfig.coreConfig.vendorPurposeLegitimateInterestIds.contains(it.value.id)
        }?.forEach {
            if (!tcModel.purposeLegitimateInterests.contains(it.value.id)) {
                tcModel.purposeLegitimateInterests.set(it.value.id)
            }
        }
    }

    /**
     * Same pattern as purpose consents: only special features used by some vendor and listed in
     * vendorSpecialFeaturesIds get an unset entry when absent.
     */
    private fun setDefaultSpecialFeaturesConsents() {
        val specialFeatures = mutableSetOf<Int>()
        tcModel.gvl?.vendors?.forEach { vendor ->
            specialFeatures.addAll(vendor.value.specialFeatures)
        }

        tcModel.gvl?.specialFeatures?.filter {
            specialFeatures.contains(it.value.id)
        }?.filter {
            portalConfig.coreConfig.vendorSpecialFeaturesIds.contains(it.value.id)
        }?.forEach {
            if (!tcModel.specialFeatureOptions.contains(it.value.id)) {
                tcModel.specialFeatureOptions.unset(it.value.id)
            }
        }
    }

    fun updateCmpList(cmpIab: IabApprovedCmpList) {
        this.iabApprovedCmpList = cmpIab
    }

    /**
     * Copies fields into the existing PortalConfig object instead of swapping the reference, so
     * anything holding portalConfig sees the new values. It also updates publisher restriction
     * ids, the translations repository and the stored Google and language settings.
     */
    fun updatePortalConfig(config: PortalConfig) {
        this.portalConfig.premiumProperties = config.premiumProperties
        this.portalConfig.coreConfig = config.coreConfig
        this.portalConfig.nonIabVendorsInfo = config.nonIabVendorsInfo
        this.portalConfig.coreUiLabels = config.coreUiLabels
        this.portalConfig.premiumUiLabels = config.premiumUiLabels

        with(tcModel.publisherRestrictions) {
            consentRestrictionIds = config.coreConfig.publisherConsentRestrictionIds
            liRestrictionIds = config.coreConfig.publisherLIRestrictionIds
        }

        translationsTextRepository.setPortalConfig(config)
        storage.setBooleanPreference(
            SharedStorageKeys.GOOGLE_ENABLED,
            config.coreConfig.googleEnabled
        )
        storage.setStringPreference(
            SharedStorageKeys.PORTAL_CHOICE_LANG,
            config.coreConfig.lang_
        )
    }

    /**
     * A non-IAB vendor gets an unset consent entry when any of its consent purposes is
     * whitelisted, and legitimate interest set whenever it declares any legitimate-interest
     * purpose.
     */
    private fun setDefaultNonIabConsents() {
        for (vendor in portalConfig.nonIabVendorsInfo.nonIabVendorList) {
            if (hasVendorPurposes(vendor.nonIabPurposeConsentIds.toSet())) {
                tcModel.nonIabVendorConsents.unset(vendor.vendorId)
            }
            if (vendor.nonIabPurposeLegitimateInterestIds.isNotEmpty()) {
                tcModel.nonIabVendorLegitimateInterests.set(vendor.vendorId)
            }
        }
    }

    fun updateGeoIp(geoIP: GeoIP?) {
        this.geoIP = geoIP
    }

    /**
     * Order matters: the Google whitelist is applied before consents are derived, then the GVL
     * vendor blacklist or whitelist, and finally publisher restrictions. These last steps rewrite
     * tcModel.gvl vendors even though this method is about Google vendors.
     */
    fun updateGoogleVendorList(googleVendorList: GoogleVendorList) {
        this.googleVendorList = googleVendorList

        applyGoogleVendorWhitelistFilter()
        // A Google vendor is on only if the stored AC string lists it and at least one of its
        // mapped purposes is whitelisted; otherwise it is explicitly unset.
        this.googleVendorList.googleVendorsInfoList.values.forEach { googleVendor ->
            if (getGoogleConsentsPref().contains(googleVendor.provider_id) &&
                hasVendorPurposes(googleVendor.mapToVendor().purposes)
            ) {
                tcModel.googleVendorConsents.set(googleVendor.provider_id)
            } else {
                tcModel.googleVendorConsents.unset(googleVendor.provider_id)
            }
        }

        applyVendorBlacklistFilter()

        applyPublisherRestrictions()
    }

    /**
     * Version and hash values are written only when stale, while the CMP identity, policy version,
     * GDPR flag and other flags are rewritten on every call.
     */
    fun setCmpInfoPreferences() {
        setGvlVersionPreference()
        setOptionHashPreference()

        storage.setIntPreference(
            SharedStorageKeys.CMP_SDK_ID,
            tcModel.cmpId
        )
        storage.setIntPreference(
            SharedStorageKeys.CMP_SDK_VERSION,
            tcModel.cmpVersion
        )
        storage.setIntPreference(
            SharedStorageKeys.POLICY_VERSION, tcModel.policyVersion
        )
        storage.setIntPreference(
            SharedStorageKeys.GDPR_APPLIES, if (gdprApplies()) 1 else 0
        )
        storage.setStringPreference(
            SharedStorageKeys.PUBLISHER_CC,
            portalConfig.coreConfig.publisherCountryCode
        )
        storage.setIntPreference(
            SharedStorageKeys.PURPOSE_ONE_TREATMENT,
            if (tcModel.purposeOneTreatment) 1 else 0
        )
        storage.setIntPreference(
            SharedStorageKeys.USE_NON_STANDARD_STACKS,
            if (tcModel.useNonStandardStacks) 1 else 0
        )
    }

    /**
     * Writing only when stale keeps VENDOR_LIST_LAST_UPDATED as the time of the last refresh,
     * which isGvlUpdated measures against.
     */
    private fun setGvlVersionPreference() {
        if (!isGvlUpdated()) {
            storage.setIntPreference(
                SharedStorageKeys.VENDOR_LIST_VERSION, getVendorListVersion()
            )
            storage.setLongPreference(
                SharedStorageKeys.VENDOR_LIST_LAST_UPDATED, System.currentTimeMillis()
            )
        }
    }

    /**
     * The non-IAB consent hash is written only when none is stored yet, and OPTION_HASH is built
     * the same way isOptionHashUpdated rebuilds it, so both match right after this runs.
     */
    private fun setOptionHashPreference() {
        if (!isOptionHashUpdated()) {
            if (storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH) == "") {
                storage.setStringPreference(
                    SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH,
                    tcModel.nonIabVendorConsents.toString().getMd5()
                )
            }
            storage.setStringPreference(
                SharedStorageKeys.PORTAL_CONFIG_HASH,
                generatePortalConfigHash()
            )
            storage.setStringPreference(
                SharedStorageKeys.OPTION_HASH,
                storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH) +
                    generatePortalConfigHash()
            )
            storage.setStringPreference(
                SharedStorageKeys.PORTAL_NON_HASH,
                portalConfig.coreConfig.publisherFeaturesIds.toString()
            )
        }
    }

    /**
     * Needs cached translations and portal config and GDPR applying; then any one of these
     * triggers display: unapproved CMP id, stale vendor list, changed option hash, changed policy
     * version, or no stored TC string.
     */
    fun shouldShowCmp() = storage.getStringPreference(
        SharedStorageKeys.TRANSLATIONS_TEXT
    ).isNotEmpty() &&
        storage.getStringPreference(SharedStorageKeys.PORTAL_CONFIG).isNotEmpty() &&
        gdprApplies() && (
        !isCmpApproved() ||
            !isGvlUpdated() ||
            !isOptionHashUpdated() ||
            hasTcfChanged() ||
            storage.getStringPreference(SharedStorageKeys.TC_STRING).isEmpty()
        )

    fun hasTcfChanged() = lastPolicyVersion != getTcfPolicyVersion()

    /**
     * ALWAYS shows everywhere, IN_EU depends on the geo IP country (null when geoIP is unset), and
     * any other displayUi value gives false.
     */
    fun gdprApplies(): Boolean {
        val displayUi = portalConfig.coreConfig.displayUi
        return when {
            displayUi == DisplayUI.ALWAYS.value -> true
            displayUi == DisplayUI.IN_EU.value -> EUCountries.isEUCountry(geoIP?.country)
            else -> false
        }
    }

    /**
     * The approved list is keyed by the CMP id as a string; before updateCmpList runs the list is
     * empty, so this returns false.
     */
    private fun isCmpApproved() =
        iabApprovedCmpList.cmpInfoMap.containsKey(tcModel.cmpId.toString())

    /**
     * Counts as up to date if fewer than vendorListUpdateFreq days have passed, or the current
     * version is not newer than the stored one. Example: frequency 7, last update 10 days ago,
     * current version 120, stored 119 gives false.
     */
    private fun isGvlUpdated(): Boolean {
        val daysDiff = DateUtil.getDaysDifference(
            storage.getLongPreference(SharedStorageKeys.VENDOR_LIST_LAST_UPDATED),
            System.currentTimeMillis()
        )
        return (daysDiff < portalConfig.coreConfig.vendorListUpdateFreq) ||
            getVendorListVersion() <=
            storage.getIntPreference(
                SharedStorageKeys.VENDOR_LIST_VERSION
            )
    }

    /**
     * Compares the stored option hash with the stored non-IAB hash plus a freshly computed portal
     * config hash.
     */
    private fun isOptionHashUpdated() = (
        storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH) +
            generatePortalConfigHash()
        ) ==
        storage.getStringPreference(SharedStorageKeys.OPTION_HASH)

    /**
     * Concatenates the string forms of these config fields and hashes the result with MD5, so a
     * change in any of them changes the hash and makes isOptionHashUpdated false.
     */
    private fun generatePortalConfigHash(): String {
        return (
            portalConfig.nonIabVendorsInfo.nonIabVendorsHash +
                portalConfig.coreConfig.stacks +
                portalConfig.coreConfig.publisherFeaturesIds +
                portalConfig.coreConfig.publisherSpecialFeaturesIds +
                portalConfig.coreConfig.publisherSpecialPurposesIds +
                portalConfig.coreConfig.publisherPurposeIds +
                portalConfig.coreConfig.publisherPurposeLegitimateInterestIds
            ).getMd5()
    }

    /**
     * Falls back to the stored version when no vendor list is loaded.
     */
    fun getVendorListVersion() =
        tcModel.gvl?.vendorListVersion ?: storage.getIntPreference(SharedStorageKeys.VENDOR_LIST_VERSION)

    fun getTcfPolicyVersion() = tcModel.gvl?.tcfPolicyVersion ?: storage.getIntPreference(SharedStorageKeys.TCF_POLICY_VERSION)

    private fun setPublisherCountryCode() {
        tcModel.publisherCountryCode = portalConfig.coreConfig.publisherCountryCode
    }

    /**
     * Decodes the stored AC string into the set of consented Google provider ids.
     */
    private fun getGoogleConsentsPref(): Set<Int> {
        return ACString.decode(storage.getStringPreference(SharedStorageKeys.ADDTL_CONSENT))
    }

    /**
     * An empty whitelist or a first element of 1 keeps every Google vendor, -1 removes all of
     * them, and any other list keeps only the listed provider ids.
     */
    private fun applyGoogleVendorWhitelistFilter() {
        val googleWhitelist = portalConfig.premiumProperties.googleWhitelist

        if (googleWhitelist.isNotEmpty() && googleWhitelist.first() != 1) {
            if (googleWhitelist.isNotEmpty() && googleWhitelist.first() == -1) {
                googleVendorList.googleVendorsInfoList.clear()
            } else {
                googleVendorList.googleVendorsInfoList =
                    googleVendorList.googleVendorsInfoList.filter { vendorInfo ->
                        googleWhitelist.contains(vendorInfo.value.provider_id)
                    }.toMutableMap()
            }
        }
    }

    /**
     * An empty whitelist keeps every vendor; when gvl is null the safe-call assignment is skipped.
     */
    private fun applyVendorWhitelistFilter() {
        val vendorWhitelist = portalConfig.premiumProperties.vendorWhitelist

        if (vendorWhitelist.isNotEmpty()) {
            tcModel.gvl?.vendors =
                tcModel.gvl?.vendors?.filter { vendorInfo ->
                    vendorWhitelist.contains(vendorInfo.value.id)
                }?.toMutableMap() ?: mutableMapOf()
        }
    }

    /**
     * The blacklist takes precedence: the whitelist is applied only when the blacklist is empty.
     */
    private fun applyVendorBlacklistFilter() {
        val vendorBlackList = portalConfig.premiumProperties.vendorBlacklist
        if (vendorBlackList.isNotEmpty()) {
            tcModel.gvl?.vendors =
                tcModel.gvl?.vendors?.filter {
                    !vendorBlackList.contains(it.value.id)
                }?.toMutableMap() ?: mutableMapOf()
        } else {
            applyVendorWhitelistFilter()
        }
    }

    /**
     * Defaults must run before the loaders, so values decoded from stored strings overwrite them.
     */
    fun setDefaultConsentValues() {
        setDefaultLegIntConsents()
        setDefaultPartnersConsents()
        setDefaultPurposesConsents()
        setDefaultPurposesLegitimateInterest()
        setDefaultSpecialFeaturesConsents()
        setDefaultNonIabConsents()
        loadTCStringConsents()
        loadACStringConsents()
        loadNonIabConsents()
    }

    /**
     * Purpose consents and special feature options are set from the decoded string without
     * clearing first, while legitimate interests and vendor entries are cleared and then replaced.
     */
    private fun loadTCStringConsents() {
        storage.getStringPreference(SharedStorageKeys.TC_STRING).takeIf { it.isNotEmpty() }
            ?.let { tcString ->
                val decoded = TCString.decode(tcString)
                tcModel.purposeConsents.set(decoded.purposeConsents)
                tcModel.purposeLegitimateInterests.apply {
                    unsetAllOwnedItems()
                    set(decoded.purposeLegitimateInterests)
                }
                tcModel.specialFeatureOptions.set(decoded.specialFeatureOptions)
                tcModel.vendorConsents.apply {
                    unsetAllOwnedItems()
                    setOwnedItems(decoded.vendorConsents)
                }
                tcModel.vendorLegitimateInterests.apply {
                    unsetAllOwnedItems()
                    setOwnedItems(decoded.vendorLegitimateInterests)
                }
            }
    }

    /**
     * Only sets Google consents for listed providers; it never unsets any.
     */
    private fun loadACStringConsents() {
        storage.getStringPreference(SharedStorageKeys.ADDTL_CONSENT).takeIf { it.isNotEmpty() }
            ?.let { acString ->
                val googleVendorsConsentsList = ACString.decode(acString)

                for (consent in googleVendorsConsentsList) {
                    tcModel.googleVendorConsents.set(consent)
                }
            }
    }

    /**
     * Both vectors are loaded only when the stored consent string is non-empty; the
     * legitimate-interest string is read whatever its content.
     */
    private fun loadNonIabConsents() {
        if (storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS).isNotEmpty()) {
            tcModel.nonIabVendorConsents.setOwnedItems(
                BinaryStringEncoder.getVector(
                    storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS)
                )
            )
            tcModel.nonIabVendorLegitimateInterests.setOwnedItems(
                BinaryStringEncoder.getVector(
                    storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_LEG_INTERESTS)
                )
            )
        }
    }

    /**
     * For each flexible purpose, a consent restriction moves it into purposes and a
     * legitimate-interest restriction moves it into legIntPurposes. A purpose in both lists ends
     * in legIntPurposes because that check runs second.
     */
    private fun applyPublisherRestrictions() {
        tcModel.gvl?.vendors?.forEach { (_, vendor) ->
            // Ensuring the vendor allows flexible purposes
            vendor.flexiblePurposes.forEach { purpose ->
                if (portalConfig.coreConfig.publisherConsentRestrictionIds.contains(purpose)) {
                    vendor.purposes.add(purpose)
                    vendor.legIntPurposes.remove(purpose)
                }
                if (portalConfig.coreConfig.publisherLIRestrictionIds.contains(purpose)) {
                    vendor.legIntPurposes.add(purpose)
                    vendor.purposes.remove(purpose)
                }
            }
        }
    }

    /**
     * Runs only when no privacy string is stored and USP mode is configured; the first two
     * characters of country or region, uppercased, are matched against uspJurisdiction, so "us"
     * becomes "US".
     */
    fun setDefaultCCPAPreference() {
        with(portalConfig.coreConfig) {
            if (storage.getStringPreference(SharedStorageKeys.PRIVACY_STRING).isEmpty()) {
                if (privacyMode.contains(PrivacyMode.USP.value)) {
                    try {
                        geoIP?.let { geoIP ->
                            val country = geoIP.country.substring(0, 2).uppercase()
                            if (uspJurisdiction.contains(country) ||
                                uspJurisdiction.contains(geoIP.region.substring(0, 2).uppercase())
                            ) {
                                storage.setUSPrivacyPreference(
                                    optOut = PrivacyAcceptance.NO,
                                    lspact = PrivacyAcceptance.fromValue(uspLspact)
                                )
                            }
                        }
                    } catch (e: StringIndexOutOfBoundsException) {
                        ErrorLogger.log(ChoiceError.GEO_IP_UNEXPECTED_ERROR)
                    }
                }
            }
        }
    }

    fun getChoiceConfig() = ChoiceConfig(
        storage.getStringPreference(SharedStorageKeys.PORTAL_CONFIG)
    )

    /**
     * gdprApplies is read from the value stored by setCmpInfoPreferences, not recomputed; a null
     * vendorIds returns every non-IAB consent entry, otherwise only matching keys.
     */
    fun getNonIABData(vendorIds: Set<Int>? = null): NonIABData {
        val gdprApplies = storage.getIntPreference(SharedStorageKeys.GDPR_APPLIES) == 1
        val nonIabConsents = storage.getStringPreference(SharedStorageKeys.NON_IAB_CONSENT_ENCODED)

        val nonIabVendorList = if (vendorIds != null) {
            tcModel.nonIabVendorConsents.map.filter { (k) -> k in vendorIds }
        } else {
            tcModel.nonIabVendorConsents.map
        }

        return NonIABData(
            gdprApplies,
            false,
            false,
            nonIabConsents,
            nonIabVendorList
        )
    }
}
