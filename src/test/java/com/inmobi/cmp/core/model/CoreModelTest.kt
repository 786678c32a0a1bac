/*
 * Checks TCModel, CoreConfig and the string encoders on hand-built data, without a started flow.
 * model() puts a whitelisting portal config into ServiceLocator, builds three vendors, and unsets
 * each vector id the tests use, so every test starts from a known unset state.
 */
package com.inmobi.cmp.core.model

import com.inmobi.cmp.StubServerTest
import com.inmobi.cmp.core.model.encoder.BinaryStringEncoder
import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.core.model.gvl.Vendor
import com.inmobi.cmp.core.model.portalconfig.CoreConfig
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CoreModelTest : StubServerTest() {

    private fun model(): TCModel {
        // The whitelist allows purpose 1 for consent, purpose 2 for legitimate interest and
        // special purpose 1.
        ServiceLocator.portalConfig = PortalConfig(
            CoreConfig(vendorPurposeIds = listOf(1), vendorPurposeLegitimateInterestIds = listOf(2), vendorSpecialPurposesIds = listOf(1))
        )
        val vendors = listOf(
            Vendor(1, "consent and LI", purposeIds = mutableSetOf(1), legIntPurposeIds = mutableSetOf(2)),
            Vendor(2, "no whitelisted purpose", purposeIds = mutableSetOf(3)),
            Vendor(3, "special purposes only", specialPurposeIds = mutableSetOf(1)),
        )
        return TCModel(GVL(vendors.associateBy { it.id.toString() }.toMutableMap())).apply {
            // Unsetting vendors 1 to 3 records them as false, so the vectors know all three
            // vendors.
            listOf(vendorConsents, vendorLegitimateInterests).forEach { vector -> (1..3).forEach { vector.unset(it) } }
            purposeConsents.unset(1)
            purposeLegitimateInterests.unset(2)
            googleVendorConsents.unset(89)
        }
    }

    @Test
    fun setAllAndUnsetAllFollowTheWhitelistedPurposes() {
        val model = model().apply { setAll() }
        // setAll sets vendor 1 alone. Vendor 1 has the whitelisted consent purpose 1 and
        // legitimate-interest purpose 2, vendor 2's purpose 3 is not whitelisted, and vendor 3 has
        // only special purposes.
        assertEquals(setOf(1), model.vendorConsents.setIds)
        assertEquals(setOf(1), model.vendorLegitimateInterests.setIds)
        assertEquals(setOf(1), model.purposeConsents.setIds)
        // setAll also sets Google provider 89.
        assertEquals(setOf(89), model.googleVendorConsents.setIds)

        model.vendorConsents.set(2)
        model.unsetAll()
        // The expected sets show that unsetAll leaves vendor 2's hand-set consent alone.
        // Afterwards, legitimate interests for vendors 1 and 3 and for purpose 2 are set.
        assertEquals(setOf(2), model.vendorConsents.setIds)
        assertEquals(setOf(1, 3), model.vendorLegitimateInterests.setIds)
        assertEquals(setOf(2), model.purposeLegitimateInterests.setIds)
        assertEquals(emptySet<Int>(), model.purposeConsents.setIds + model.googleVendorConsents.setIds)
    }

    @Test
    fun rejectedSetterValuesKeepTheOldValueAndReachTheCallback() {
        // TCModel(null) has no GVL, and both setter calls here are rejected.
        val model = TCModel(null).apply {
            cmpId = -1
            publisherCountryCode = "ZZ"
        }
        // A rejected setter keeps the previous value, so cmpId stays 10 and the country stays AA.
        // Each rejection sends TC_MODEL_PROPERTY_ERROR to the callback.
        assertEquals(10, model.cmpId)
        assertEquals("AA", model.publisherCountryCode)
        // A valid lowercase code is accepted and stored in uppercase.
        model.publisherCountryCode = "de"
        assertEquals("DE", model.publisherCountryCode)
        assertEquals(listOf(ChoiceError.TC_MODEL_PROPERTY_ERROR, ChoiceError.TC_MODEL_PROPERTY_ERROR), errors)
    }

    @Test
    fun publisherVendorNeedsANameAndAPurpose() {
        // The publisher vendor gets id -1 and its purpose ids as a set, so the duplicate 1
        // collapses.
        val vendor = CoreConfig(publisherName = "News", publisherPurposeIds = listOf(1, 1, 2)).getPublisherVendor()!!
        assertEquals(-1, vendor.id)
        assertEquals(setOf(1, 2), vendor.purposes)
        // No vendor is built without a name, or with a name but no publisher purposes.
        assertNull(CoreConfig(publisherPurposeIds = listOf(1)).getPublisherVendor())
        assertNull(CoreConfig(publisherName = "News", publisherConsentRestrictionIds = listOf(1)).getPublisherVendor())
    }

    @Test
    fun consentStringsRoundTrip() {
        val model = model().apply {
            purposeConsents.set(1)
            specialFeatureOptions.set(1)
            vendorConsents.set(2)
            vendorLegitimateInterests.set(3)
            purposeLegitimateInterests.set(2)
        }
        // An encode and decode round trip must keep each vector's set ids.
        val decoded = TCString.decode(TCString.encode(model))
        listOf<(TCModel) -> Vector>(
            { it.purposeConsents }, { it.specialFeatureOptions }, { it.vendorConsents },
            { it.vendorLegitimateInterests }, { it.purposeLegitimateInterests },
        ).forEach { assertEquals(it(model).setIds, it(decoded).setIds) }

        // ACString writes the set ids after 1~, separated by dots, and leaves out the unset 7.
        assertEquals("1~89.1301", ACString.encode(Vector().apply { set(89); set(1301); unset(7) }))
        assertEquals(setOf(89, 1301), ACString.decode("1~89.1301"))
        assertEquals(emptySet<Int>(), ACString.decode(""))
        // Character i of a binary string maps to id i+1, so 0101 sets ids 2 and 4.
        val vector = BinaryStringEncoder.getVector("0101")
        assertEquals(mapOf(1 to false, 2 to true, 3 to false, 4 to true), vector.map)
        assertEquals("0101", BinaryStringEncoder.encode(vector))
    }
}
