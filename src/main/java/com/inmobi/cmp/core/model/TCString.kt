/*
 * Converts between TCModel and the IAB TCF v2 consent string. Encoding copies the model's header
 * fields, its five purpose and vendor vectors, and its publisher restrictions into the IAB
 * encoder. Decoding brings back only those five vectors.
 */
package com.inmobi.cmp.core.model

import com.iabtcf.encoder.PublisherRestrictionEntry
import com.iabtcf.encoder.TCStringEncoder
import com.iabtcf.utils.BitSetIntIterable
import com.iabtcf.utils.IntIterable
import com.iabtcf.v2.RestrictionType
import java.time.Instant
import com.iabtcf.decoder.TCString as IabTCString

/** IAB TCF v2 consent string, encoded and decoded by the IAB's own libraries. */
internal object TCString {

    fun decode(encoded: String): TCModel {
        val decoded = IabTCString.decode(encoded)
        // Only the five vectors are copied back; every other field of the returned model stays as
        // TCModel(null) builds it.
        return TCModel(null).apply {
            purposeConsents = decoded.purposesConsent.toVector()
            purposeLegitimateInterests = decoded.purposesLITransparency.toVector()
            specialFeatureOptions = decoded.specialFeatureOptIns.toVector()
            vendorConsents = decoded.vendorConsent.toVector()
            vendorLegitimateInterests = decoded.vendorLegitimateInterest.toVector()
        }
    }

    fun encode(tcModel: TCModel): String = with(tcModel) {
        // Created and last updated share one timestamp, taken fresh on each encode, so two encodes
        // of the same model differ.
        val now = Instant.now()
        TCStringEncoder.newBuilder()
            .version(version)
            .created(now)
            .lastUpdated(now)
            .cmpId(cmpId)
            .cmpVersion(cmpVersion)
            .consentScreen(consentScreen)
            .consentLanguage(consentLanguage)
            .vendorListVersion(vendorListVersion)
            .tcfPolicyVersion(policyVersion)
            .isServiceSpecific(isServiceSpecific)
            .useNonStandardStacks(useNonStandardStacks)
            .purposeOneTreatment(purposeOneTreatment)
            .publisherCC(publisherCountryCode)
            .addPurposesConsent(purposeConsents.bits())
            .addPurposesLITransparency(purposeLegitimateInterests.bits())
            .addSpecialFeatureOptIns(specialFeatureOptions.bits())
            .addVendorConsent(vendorConsents.bits())
            .addVendorLegitimateInterest(vendorLegitimateInterests.bits())
            .addPublisherRestrictionEntry(
                publisherRestrictions.entries(RestrictionType.REQUIRE_CONSENT) +
                    publisherRestrictions.entries(RestrictionType.REQUIRE_LEGITIMATE_INTEREST)
            )
            .encode()
    }

    /**
     * Pairs each restricted purpose id with the GVL vendors whose flexible purposes include it,
     * and drops purposes with no such vendor. Example: consentRestrictionIds [2, 7] with vendor 10
     * flexible on {2} gives one REQUIRE_CONSENT entry, for purpose 2 and vendor 10; purpose 7
     * yields nothing.
     */
    private fun PurposeRestrictionVector.entries(type: RestrictionType) =
        (if (type == RestrictionType.REQUIRE_LEGITIMATE_INTEREST) liRestrictionIds else consentRestrictionIds)
            .map { it to vendorIds(it) }
            .filter { (_, vendors) -> vendors.isNotEmpty() }
            .map { (purposeId, vendors) ->
                PublisherRestrictionEntry.Builder().purposeId(purposeId).restrictionType(type)
                    .addVendor(*vendors.toIntArray()).build()
            }

    /**
     * Only ids whose value is true are encoded, so an unset id and an absent id give the same
     * string.
     */
    private fun Vector.bits() = BitSetIntIterable.from(setIds)

    /**
     * Each id in the iterable is set to true and no others are added, so a decoded vector holds
     * only true entries.
     */
    private fun IntIterable.toVector() = Vector().also { vector -> forEach { vector.set(it) } }
}
