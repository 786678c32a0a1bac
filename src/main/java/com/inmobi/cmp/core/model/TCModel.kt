/*
 * Holds one user's TCF consent state: scalar header fields checked by property setters, and a set
 * of `Vector` bitfields for purposes, vendors, publisher and non-IAB choices, plus publisher
 * restrictions tied to the same `GVL`. Bulk `setAll`/`unsetAll` helpers drive the per-vector
 * set/unset methods, and vendor-level choices are filtered against the `GVL` vendor map and id
 * lists read from `ServiceLocator.portalConfig.coreConfig`. `updateGvl` is the way to swap the
 * `GVL`, because it also updates `publisherRestrictions`, which keeps its own reference.
 */
package com.inmobi.cmp.core.model

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.error.ErrorLoggerLevel
import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.core.model.gvl.Purpose
import com.inmobi.cmp.core.model.gvl.Vendor
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError
import java.util.Locale

internal data class TCModel(
    var gvl: GVL?,
) {
    companion object {
        /**
         * The class name is used as the log tag for every property validation error below.
         */
        val TAG = TCModel::class.java.name
    }

    var consentScreen = 0
        set(value) {
            // Zero and above are stored; for example, -1 leaves the previous value in place and
            // reports a `TCModelError` through `ErrorLogger`.
            if (value > -1) {
                field = value
            } else {
                val error = TCModelError("consentScreen", value.toString())
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message.orEmpty(),
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error,
                )
            }
        }

    var created: Long = 0L

    var numCustomPurposes: Int = 0

    var purposeOneTreatment: Boolean = false

    var updated: Long = 0L

    var useNonStandardStacks: Boolean = false

    /**
     * While `gvl` is present and reports a version, the getter returns that version, so the stored
     * field is only read when no GVL version is available.
     */
    var vendorListVersion: Int = 0
        get() = gvl?.vendorListVersion ?: field
        set(value) {
            // A negative value is still stored before the error is logged, unlike `consentScreen`,
            // `cmpId` and `cmpVersion`, which reject it.
            field = value
            if (value < 0) {
                val error = TCModelError("vendorListVersion", value.toString())
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message.orEmpty(),
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error,
                )
            }
        }

    var isServiceSpecific: Boolean = true

    var supportOOB: Boolean = true

    var publisherCountryCode = "AA"
        set(value) {
            // Input is upper-cased with `Locale.ROOT` and checked against the two-letter ISO
            // country list: "de" is stored as "DE", while an unknown code keeps the old value and
            // logs the error with the input as given.
            val valueToSet: String = value.uppercase(Locale.ROOT)
            if (Locale.getISOCountries().contains(valueToSet)) {
                field = valueToSet
            } else {
                val error = TCModelError("publisherCountryCode", value)
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message.orEmpty(),
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error,
                )
            }
        }

    var version = 2

    /**
     * Like `vendorListVersion`, the GVL value wins over the stored one when present, and a
     * negative value is stored and then logged.
     */
    var policyVersion = 2
        get() = gvl?.tcfPolicyVersion ?: field
        set(value) {
            field = value
            if (value < 0) {
                val error = TCModelError("policyVersion", value.toString())

                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message.orEmpty(),
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error,
                )
            }
        }

    var consentLanguage = "EN"

    var cmpId = 10
        set(value) {
            if (value > -1) {
                field = value
            } else {
                val error = TCModelError("cmpId", value.toString())

                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message.orEmpty(),
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error,
                )
            }
        }

    var cmpVersion: Int = 2021
        set(value) {
            if (value > -1) {
                field = value
            } else {
                val error = TCModelError("cmpVersion", value.toString())

                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message.orEmpty(),
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error,
                )
            }
        }

    var specialFeatureOptions = Vector()

    var purposeConsents = Vector()

    var purposeLegitimateInterests = Vector()

    var publisherVendorConsent = Vector()

    var publisherVendorLIConsent = Vector()

    var publisherConsents = Vector()

    var publisherLegitimateInterests = Vector()

    var publisherCustomConsents = Vector()

    var publisherCustomLegitimateInterests = Vector()

    var customPurposes = mutableSetOf<Purpose>()

    // Signals Related
    var vendorConsents = Vector()

    var nonIabVendorConsents = Vector()

    var googleVendorConsents = Vector()

    var vendorLegitimateInterests = Vector()

    var nonIabVendorLegitimateInterests = Vector()

    var vendorsDisclosed = Vector()

    var vendorsAllowed = Vector()

    /**
     * Built with the `gvl` from the constructor, so it only follows later GVL changes when they go
     * through `updateGvl`.
     */
    var publisherRestrictions = PurposeRestrictionVector(gvl)

    /**
     * Assigning `gvl` directly would leave `publisherRestrictions` on the old list.
     */
    fun updateGvl(gvl: GVL?) {
        this.gvl = gvl
        publisherRestrictions.setGvl(gvl)
    }

    // #region set all methods
    fun setAllVendorConsents() {
        // Only vendor ids that already have an entry in `vendorConsents` are visited; an id is set
        // only if the GVL knows it (looked up by string key) and it declares a configured purpose.
        // With no `gvl`, nothing changes.
        vendorConsents.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            // to send vendor consent only for vendors that have purpose
            if (vendor != null && hasAtLeastOnePurpose(vendor)) {
                vendorConsents.set(key)
            }
        }
    }

    fun unsetAllVendorConsents() {
        // Uses the same filter as `setAllVendorConsents`, so vendors without a configured purpose
        // keep whatever state they had.
        vendorConsents.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            if (vendor != null && hasAtLeastOnePurpose(vendor)) {
                vendorConsents.unset(key)
            }
        }
    }

    /**
     * Marks every vendor key in the GVL; it returns null and does nothing when `gvl` is null.
     */
    fun setAllVendorsDisclosed() = gvl?.let {
        vendorsDisclosed.set(it.vendors.keys)
    }

    fun unsetAllVendorsDisclosed() {
        vendorsDisclosed.unsetAllOwnedItems()
    }

    fun setAllVendorsAllowed() = gvl?.let {
        vendorsAllowed.set(it.vendors.keys)
    }

    fun unsetAllVendorsAllowed() {
        vendorsAllowed.unsetAllOwnedItems()
    }

    fun setAllVendorLegitimateInterests() {
        // Visits only ids already in `vendorLegitimateInterests` and sets those whose GVL entry
        // has a configured legitimate-interest purpose.
        vendorLegitimateInterests.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            // to send LI consent only for vendors that have at least one legitimate interest purpose
            if (vendor != null && hasAtLeastOneLegitimateInterest(vendor)) {
                vendorLegitimateInterests.set(key)
            }
        }
    }

    fun unsetAllVendorLegitimateInterests() {
        vendorLegitimateInterests.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            // to unset LI consent only for vendors that have at least one legitimate interest purpose
            if (vendor != null && hasAtLeastOneLegitimateInterest(vendor)) {
                vendorLegitimateInterests.unset(key)
            }
        }
    }

    /**
     * Vendors with no configured purpose and no configured legitimate interest, but with a
     * configured special purpose, get their legitimate-interest bit set.
     */
    fun setAllVendorSpecialPurposesOnly() {
        // Vendors that have no legInt and purpose, but just have special purpose, then legInt must be marked as true.
        vendorLegitimateInterests.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            if (vendor != null) {
                if (
                    !hasAtLeastOnePurpose(vendor) &&
                    !hasAtLeastOneLegitimateInterest(vendor) &&
                    hasAtLeastOneSpecialPurpose(vendor)
                ) {
                    vendorLegitimateInterests.set(key)
                }
            }
        }
    }

    fun setAllPurposeConsents() {
        purposeConsents.setAllOwnedItems()
    }

    fun unsetAllPurposeConsents() {
        purposeConsents.unsetAllOwnedItems()
    }

    fun setAllPurposeLegitimateInterests() {
        purposeLegitimateInterests.setAllOwnedItems()
    }

    fun unsetAllPurposeLegitimateInterests() {
        purposeLegitimateInterests.unsetAllOwnedItems()
    }

    fun setAllSpecialFeatureOptions() {
        specialFeatureOptions.setAllOwnedItems()
    }

    fun unsetAllSpecialFeatureOptions() {
        specialFeatureOptions.unsetAllOwnedItems()
    }

    fun setAllGoogleVendorConsents() {
        googleVendorConsents.setAllOwnedItems()
    }

    fun unsetAllGoogleVendorConsents() {
        // unset all the set google vendor ids
        googleVendorConsents.unset(googleVendorConsents.keys)
    }

    fun setAllNonIabVendorConsents() {
        nonIabVendorConsents.setAllOwnedItems()
    }

    fun unsetAllNonIabVendorConsents() {
        nonIabVendorConsents.unsetAllOwnedItems()
    }

    fun setAllNonIabVendorLegitimateInterests() {
        nonIabVendorLegitimateInterests.setAllOwnedItems()
    }

    fun unsetAllNonIabVendorLegitimateInterests() {
        nonIabVendorLegitimateInterests.unsetAllOwnedItems()
    }

    fun hasAtLeastOnePurpose(vendor: Vendor): Boolean {
        // The allowed ids are read from the config on every call; for example, a vendor with
        // purposes [1, 3] and configured ids [2, 3] matches through 3. An empty config list makes
        // every vendor fail.
        val vendorPurposeIds = ServiceLocator.portalConfig.coreConfig.vendorPurposeIds
        return vendor.purposes.any {
            vendorPurposeIds.contains(it)
        }
    }

    /**
     * Same check as `hasAtLeastOnePurpose`, applied to the vendor's `legIntPurposes` and the
     * configured legitimate-interest ids.
     */
    fun hasAtLeastOneLegitimateInterest(vendor: Vendor): Boolean {
        val vendorPurposeLegitimateInterestIds =
            ServiceLocator.portalConfig.coreConfig.vendorPurposeLegitimateInterestIds
        return vendor.legIntPurposes.any {
            vendorPurposeLegitimateInterestIds.contains(it)
        }
    }

    /**
     * Same check, applied to the vendor's `specialPurposes` and the configured special-purpose
     * ids.
     */
    fun hasAtLeastOneSpecialPurpose(vendor: Vendor): Boolean {
        val vendorSpecialPurposesIds = ServiceLocator.portalConfig.coreConfig.vendorSpecialPurposesIds
        return vendor.specialPurposes.any {
            vendorSpecialPurposesIds.contains(it)
        }
    }

    /**
     * Covers consents, legitimate interests and special features, but not `vendorsDisclosed`,
     * `vendorsAllowed` or the publisher vectors.
     */
    fun setAll() {
        setAllGoogleVendorConsents()
        setAllVendorConsents()
        setAllPurposeConsents()
        setAllPurposeLegitimateInterests()
        setAllSpecialFeatureOptions()
        setAllVendorLegitimateInterests()
        setAllNonIabVendorConsents()
        setAllNonIabVendorLegitimateInterests()
    }

    /**
     * Removes consents, Google, non-IAB and special-feature choices, but sets vendor and purpose
     * legitimate interests. The special-purpose-only pass then marks vendors that the earlier
     * legitimate-interest filter skipped.
     */
    fun unsetAll() {
        unsetAllVendorConsents()
        setAllVendorLegitimateInterests()
        unsetAllGoogleVendorConsents()
        unsetAllNonIabVendorConsents()
        unsetAllSpecialFeatureOptions()
        unsetAllPurposeConsents()
        setAllPurposeLegitimateInterests()
        setAllVendorSpecialPurposesOnly()
    }
}
