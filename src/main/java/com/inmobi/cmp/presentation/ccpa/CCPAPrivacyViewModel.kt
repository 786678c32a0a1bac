/*
 * Backs the CCPA privacy screen by serving its title, body, back label, link labels, link URLs and
 * link visibility from the screen texts and the optional portal config. Missing config parts fall
 * back to empty strings or default visibility. Consent state is read from and written to the US
 * privacy string kept in shared storage. setIABUSPrivacyString must run before reads of that
 * string reflect a new choice; it then notifies the callback and sends a tracking log.
 */
package com.inmobi.cmp.presentation.ccpa

import androidx.lifecycle.ViewModel
import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.core.model.portalconfig.PrivacyAcceptance
import com.inmobi.cmp.core.model.tracking.Regulation
import com.inmobi.cmp.core.model.tracking.Tracking
import com.inmobi.cmp.data.model.CCPAScreen
import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CCPAPrivacyViewModel(
    private val sharedStorage: SharedStorage,
    private val callback: ChoiceCmpCallback?,
    private val screenTexts: CCPAScreen,
    private val portalConfig: PortalConfig?,
    private val tracking: Tracking
) : ViewModel() {
    companion object {
        /**
         * These bounds make substring select the single character at index 2, the opt-out position
         * of the IAB US privacy string.
         */
        private const val OPTED_OUT_START = 2
        private const val OPTED_OUT_END = 3
    }

    /**
     * True only when a stored string exists and its opt-out character matches the YES value; an
     * empty stored string gives false.
     */
    fun hasBeenConsentGiven(): Boolean {
        return getOptedOutValue() == PrivacyAcceptance.YES.value
    }

    fun getTitle(): String {
        return screenTexts.title
    }

    fun getBody(): String {
        // Only the first body paragraph is used; an empty list yields an empty string.
        return if (screenTexts.body.isNotEmpty()) {
            screenTexts.body.first()
        } else ""
    }

    fun getCCPAContainerLinksVisibility(): Boolean {
        // Links show unless the config explicitly sets suppression to true; a null config, core
        // config or flag keeps them visible.
        return !(portalConfig?.coreConfig?.suppressCcpaLinks == true)
    }

    fun getDeleteDataLinkText(): String {
        return portalConfig?.premiumUiLabels?.uspDeleteDataLinkText ?: ""
    }

    fun getAccessDataLinkText(): String {
        return portalConfig?.premiumUiLabels?.uspAccessDataLinkText ?: ""
    }

    fun getPrivacyPolicyLinkText(): String {
        return portalConfig?.premiumUiLabels?.uspPrivacyPolicyLinkText ?: ""
    }

    /**
     * A link shows only when both its label and its URL are non-empty, so a label without a URL
     * stays hidden.
     */
    fun getDeleteDataLinkVisibility(): Boolean =
        getDeleteDataLinkText().isNotEmpty() && !portalConfig?.coreConfig?.uspDeleteDataLink.isNullOrEmpty()

    fun getAccessDataLinkVisibility(): Boolean =
        getAccessDataLinkText().isNotEmpty() && !portalConfig?.coreConfig?.uspAccessDataLink.isNullOrEmpty()

    fun getPrivacyPolicyLinkVisibility(): Boolean =
        getPrivacyPolicyLinkText().isNotEmpty() && !portalConfig?.coreConfig?.uspPrivacyPolicyLink.isNullOrEmpty()

    fun getDeleteDataLink(): String {
        return portalConfig?.coreConfig?.uspDeleteDataLink ?: ""
    }

    fun getAccessDataLink(): String {
        return portalConfig?.coreConfig?.uspAccessDataLink ?: ""
    }

    fun getPrivacyPolicyLink(): String {
        return portalConfig?.coreConfig?.uspPrivacyPolicyLink ?: ""
    }

    fun setIABUSPrivacyString(chxConsent: Boolean) {
        // Version and notice keep their defaults; only the opt-out and LSPA flags are set
        sharedStorage.setUSPrivacyPreference(
            optOut = PrivacyAcceptance.fromValue(chxConsent),
            lspact = PrivacyAcceptance.fromValue(portalConfig?.coreConfig?.uspLspact)
        )
        // This runs after the storage write, so the callback receives the string that includes the
        // new choice.
        callback?.onCCPAConsentGiven(sharedStorage.getStringPreference(SharedStorageKeys.PRIVACY_STRING))
        // Tracking runs on the IO dispatcher in GlobalScope, so it does not block the caller and
        // is not cancelled when the view model is cleared.
        GlobalScope.launch(Dispatchers.IO) {
            tracking.sendDoneLog(
                chxConsent = chxConsent,
                overallDisclosure = null,
                portalVendorConsentStatuses = null,
                usPrivacyString = sharedStorage.getStringPreference(SharedStorageKeys.PRIVACY_STRING),
                regulation = Regulation.CCPA
            )
        }
    }

    fun getBackLabel(): String {
        return screenTexts.backLabel
    }

    private fun getOptedOutValue(): String {
        // For example, a stored "1YNN" yields "N" and an empty stored value yields "".
        val privacyString = sharedStorage.getStringPreference(SharedStorageKeys.PRIVACY_STRING)
        return if (privacyString.isNotEmpty()) {
            privacyString.substring(OPTED_OUT_START, OPTED_OUT_END)
        } else {
            ""
        }
    }
}
