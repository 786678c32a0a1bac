/*
 * Runs the full start against the stub server and checks what it stores, which screen it opens and
 * how saved choices come back on the next start. The first test chains two starts: it saves
 * through OptionsViewModel.saveAndExitButtonClick between them, so it relies on storage persisting
 * within the test.
 */
package com.inmobi.cmp

import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.presentation.options.OptionsViewModel
import com.inmobi.cmp.presentation.options.OptionsViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartFlowTest : StubServerTest() {

    private val storage get() = ServiceLocator.sharedStorage

    /**
     * Each call takes the next recorded activity intent off the queue. A null therefore means no
     * screen was launched since the last check.
     */
    private fun startedActivity() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun firstStartOpensTheScreenAndASecondRestoresTheSavedChoices() {
        start()
        assertEquals(ChoiceCmpActivity::class.java.name, startedActivity())
        // These are the values the first start writes to storage before any choice is made.
        assertEquals(10, storage.getIntPreference(SharedStorageKeys.CMP_SDK_ID))
        assertEquals(1, storage.getIntPreference(SharedStorageKeys.GDPR_APPLIES))
        assertEquals(4, storage.getIntPreference(SharedStorageKeys.POLICY_VERSION))
        assertEquals("DE", storage.getStringPreference(SharedStorageKeys.PUBLISHER_CC))

        ServiceLocator.tcModel.purposeConsents.set(3)
        ServiceLocator.tcModel.vendorConsents.set(1)
        // Saving encodes the model, with purpose 3 and vendor 1 set, into the stored TC string.
        OptionsViewModelFactory().create(OptionsViewModel::class.java).saveAndExitButtonClick()

        start()
        // With a stored TC string, the second start opens no screen and decodes the saved choices
        // back into the model.
        assertNull(startedActivity())
        assertEquals(true, ServiceLocator.tcModel.purposeConsents[3])
        assertEquals(false, ServiceLocator.tcModel.purposeConsents[1])
        // The vendor map covers vendors 1, 2 and 4, the ones left after the blacklist, with only
        // vendor 1 set.
        assertEquals(mapOf(1 to true, 2 to false, 4 to false), ServiceLocator.tcModel.vendorConsents.map)
    }

    @Test
    fun inEuModeOpensNoScreenOutsideTheEu() {
        // Replacing always with inEU in the served config makes the start depend on the region.
        // Outside the EU, GDPR_APPLIES is stored as 0.
        override("portal-config.json", "\"always\"" to "\"inEU\"")
        start()
        assertNull(startedActivity())
        assertEquals(0, storage.getIntPreference(SharedStorageKeys.GDPR_APPLIES))
    }

    @Test
    fun vendorListsFollowTheWhitelistsBlacklistAndRestrictions() {
        start()
        val gvl = ServiceLocator.tcModel.gvl!!
        // Vendor 3 is blacklisted; vendor 4 stays, as the whitelist is ignored beside a blacklist.
        assertEquals(setOf("1", "2", "4"), gvl.vendors.keys)
        // Google providers 89 and 1301 are listed, and both start unset.
        assertEquals(mapOf(89 to false, 1301 to false), ServiceLocator.tcModel.googleVendorConsents.map)
        assertEquals(setOf(1, 2), gvl.vendors["1"]!!.purposes)
        assertEquals(setOf(3), gvl.vendors["1"]!!.legIntPurposes)
    }

    @Test
    fun storedAdditionalConsentIsRestoredForListedProviders() {
        // Stored before the start, the additional-consent string 1~89 sets provider 89 on restore,
        // while 1301 stays unset.
        SharedStorage(app).setStringPreference(SharedStorageKeys.ADDTL_CONSENT, "1~89")
        start()
        assertEquals(mapOf(89 to true, 1301 to false), ServiceLocator.tcModel.googleVendorConsents.map)
    }

    @Test
    fun storedNonIabLegitimateInterestsAreRestored() {
        // The strings hold one character per vendor id, starting at 1, so 01 restores vendor 2 as
        // set and vendor 1 as unset.
        SharedStorage(app).setStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS, "10")
        SharedStorage(app).setStringPreference(SharedStorageKeys.NON_IAB_VENDOR_LEG_INTERESTS, "01")
        start()
        assertEquals(mapOf(1 to false, 2 to true), ServiceLocator.tcModel.nonIabVendorLegitimateInterests.map)
    }

    @Test
    fun hostQueriesReadTheStartedState() {
        start()
        // getNonIABData keeps only the requested ids. With no argument it returns every known
        // non-IAB vendor.
        assertEquals(mapOf(1 to false), ChoiceCmp.getNonIABData(setOf(1)).nonIabVendorConsents)
        assertEquals(mapOf(1 to false, 2 to false), ChoiceCmp.getNonIABData().nonIabVendorConsents)
        assertEquals(true, ChoiceCmp.getNonIABData().gdprApplies)
        // The raw config JSON that was served is returned unchanged.
        assertEquals(server.file("portal-config.json"), ChoiceCmp.getChoiceConfig().portalConfigJson)
    }
}
