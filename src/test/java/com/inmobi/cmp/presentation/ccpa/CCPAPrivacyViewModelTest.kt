/*
 * Checks the US privacy flow: the CCPA view model's texts and links from the served config, how
 * the stored privacy string follows the user's choice, and when ChoiceCmpViewModel writes a
 * default string. privacyString is read fresh from storage on every access.
 */
package com.inmobi.cmp.presentation.ccpa

import com.inmobi.cmp.StubServerTest
import com.inmobi.cmp.core.model.geo.GeoIP
import com.inmobi.cmp.core.model.portalconfig.CoreConfig
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CCPAPrivacyViewModelTest : StubServerTest() {

    private val privacyString get() = ServiceLocator.sharedStorage.getStringPreference(SharedStorageKeys.PRIVACY_STRING)

    @Test
    fun usPrivacyChoiceIsStoredAndReported() {
        start()
        val viewModel = with(ServiceLocator) {
            CCPAPrivacyViewModel(sharedStorage, callback, translationsText.ccpaScreen, portalConfig, tracking)
        }
        assertEquals("Do not sell my data", viewModel.getTitle())
        assertEquals("We sell data to our partners.", viewModel.getBody())
        assertTrue(viewModel.getCCPAContainerLinksVisibility())
        assertEquals("Delete my data", viewModel.getDeleteDataLinkText())
        assertEquals("https://example.com/access", viewModel.getAccessDataLink())
        assertTrue(viewModel.getDeleteDataLinkVisibility() && viewModel.getAccessDataLinkVisibility())
        assertFalse(viewModel.getPrivacyPolicyLinkVisibility())
        // After the start, the stored string is 1YNN and counts as no consent given yet.
        assertEquals("1YNN", privacyString)
        assertFalse(viewModel.hasBeenConsentGiven())

        // Choosing true sets the third character to Y, stores the string, passes it to the
        // callback, and posts a CCPA log that the server must receive.
        viewModel.setIABUSPrivacyString(true)
        assertEquals("1YYN", privacyString)
        assertTrue(viewModel.hasBeenConsentGiven())
        assertEquals(listOf("1YYN"), usPrivacyStrings)
        assertNotNull(server.awaitLog { it.contains("\"CCPA\"") && it.contains("1YYN") })
        // Choosing false puts N back in that position.
        viewModel.setIABUSPrivacyString(false)
        assertEquals("1YNN", privacyString)
    }

    @Test
    fun defaultUsPrivacyStringOnlyInTheJurisdictionAndOnlyOnce() {
        // Initialises ServiceLocator without a start, so the portal config and geo data are set by
        // hand.
        ServiceLocator.init(app, callback)
        val viewModel = ServiceLocator.choiceCmpViewModel
        viewModel.updatePortalConfig(
            PortalConfig(CoreConfig(privacyMode = listOf("USP"), uspJurisdiction = listOf("CA"), uspLspact = "Y"))
        )
        // A US region outside the configured jurisdiction CA writes nothing and leaves the string
        // empty.
        viewModel.updateGeoIp(GeoIP("US", "NY"))
        viewModel.setDefaultCCPAPreference()
        assertEquals("", privacyString)

        // The country U gives GEO_IP_UNEXPECTED_ERROR and writes no string.
        viewModel.updateGeoIp(GeoIP("U", "CA"))
        viewModel.setDefaultCCPAPreference()
        assertEquals(listOf(ChoiceError.GEO_IP_UNEXPECTED_ERROR), errors)

        // Lowercase us with the full state name still matches CA, and the default string ends in
        // Y, taken from uspLspact.
        viewModel.updateGeoIp(GeoIP("us", "california"))
        viewModel.setDefaultCCPAPreference()
        assertEquals("1YNY", privacyString)
        // A later default does not overwrite a string that is already stored.
        ServiceLocator.sharedStorage.setStringPreference(SharedStorageKeys.PRIVACY_STRING, "1YYY")
        viewModel.setDefaultCCPAPreference()
        assertEquals("1YYY", privacyString)
    }
}
