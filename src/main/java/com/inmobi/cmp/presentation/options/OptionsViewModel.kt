/*
 * Holds the options screen's state on top of one shared TCModel. It builds switch rows for
 * purposes, features, stacks, vendors and legitimate interests from the GVL, filtered by the
 * portal config's id lists. It applies switch changes back to the model's vectors and saves the
 * model to storage on exit. Rows built in property initializers are fixed when the view model is
 * created, while getter properties rebuild from the current model on every read. Saving writes
 * several encoded strings and then posts a done log on a background coroutine.
 */
package com.inmobi.cmp.presentation.options

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.inmobi.cmp.core.model.ACString
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.TCString
import com.inmobi.cmp.core.model.Vector
import com.inmobi.cmp.core.model.encoder.BinaryStringEncoder
import com.inmobi.cmp.core.model.gvl.Purpose
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.core.model.tracking.Regulation
import com.inmobi.cmp.core.model.tracking.Tracking
import com.inmobi.cmp.data.model.StackInfo
import com.inmobi.cmp.data.model.TranslationsText
import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.presentation.components.switchlist.SwitchItemData
import com.inmobi.cmp.presentation.components.switchlist.SwitchItemType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** State of the options screen and the screens it opens, over the one TCModel. */
internal class OptionsViewModel(
    private val tcModel: TCModel,
    private val portalConfig: PortalConfig,
    private val storage: SharedStorage,
    private val tracking: Tracking,
    val optionsScreenTexts: TranslationsText,
) : ViewModel() {

    /**
     * This is set to Unit after each model change so observers can redraw. Assigning value must
     * happen on the main thread.
     */
    val refreshScreen = MutableLiveData<Unit>()

    private val coreConfig get() = portalConfig.coreConfig

    /**
     * Falls back from the configured total to the GVL's vendor count, and then to 0 when there is
     * no GVL.
     */
    val totalVendors get() = coreConfig.totalVendors ?: tcModel.gvl?.vendors?.size ?: 0

    /**
     * Computed once at construction from the model's vectors. Purpose rows come first and
     * special-feature rows follow.
     */
    val purposesAndSpecialFeaturesList =
        items(tcModel.gvl?.purposes, coreConfig.vendorPurposeIds, SwitchItemType.PURPOSE, tcModel.purposeConsents) +
            items(tcModel.gvl?.specialFeatures, coreConfig.vendorSpecialFeaturesIds, SwitchItemType.SPECIAL_FEATURE, tcModel.specialFeatureOptions)

    /**
     * No vector is passed, so these rows are always unchecked. Both of their types have hasSwitch
     * set to false.
     */
    val specialPurposesAndFeatures =
        items(tcModel.gvl?.specialPurposes, coreConfig.vendorSpecialPurposesIds, SwitchItemType.SPECIAL_PURPOSE) +
            items(tcModel.gvl?.features, coreConfig.vendorFeaturesIds, SwitchItemType.FEATURE)

    /**
     * Config stack ids are looked up as string keys, and ids missing from the GVL are dropped. For
     * example, config stacks 1 and 99 with only stack 1 in the GVL give one StackInfo.
     */
    val stackInfoList
        get() = coreConfig.stacks.mapNotNull { tcModel.gvl?.stacks?.get(it.toString()) }
            .map { StackInfo(it.id, it.name, it.description) }

    val initScreenCustomLinks get() = portalConfig.premiumUiLabels.initScreenCustomLinks

    /**
     * Lists every GVL vendor with no config filter. Each row's state is read from vendorConsents
     * by vendor id.
     */
    val vendorConsentItems
        get() = tcModel.gvl?.vendors?.values.orEmpty()
            .map { SwitchItemData(it, it.id, it.name, SwitchItemType.VENDOR, tcModel.vendorConsents[it.id]) }

    /**
     * Purpose rows are filtered by the config's legitimate-interest ids. Vendor rows include only
     * vendors whose legIntPurposes set is non-empty.
     */
    val legitimateInterestItems
        get() = items(
            tcModel.gvl?.purposes,
            coreConfig.vendorPurposeLegitimateInterestIds,
            SwitchItemType.PURPOSE_LEG_INT,
            tcModel.purposeLegitimateInterests,
        ) + tcModel.gvl?.vendors?.values.orEmpty().filter { it.legIntPurposes.isNotEmpty() }.map {
            SwitchItemData(it, it.id, it.name, SwitchItemType.VENDOR_LEG_INT, tcModel.vendorLegitimateInterests[it.id])
        }

    /**
     * An unknown stack id, or no GVL, gives an empty list. For a known stack, its own purpose and
     * special-feature ids pick the rows, which are checked from the same vectors as the main list.
     */
    fun stackItems(stackId: Int) = tcModel.gvl?.stacks?.get(stackId.toString())?.let { stack ->
        items(tcModel.gvl?.purposes, stack.purposes, SwitchItemType.PURPOSE, tcModel.purposeConsents) +
            items(tcModel.gvl?.specialFeatures, stack.specialFeatures, SwitchItemType.SPECIAL_FEATURE, tcModel.specialFeatureOptions)
    }.orEmpty()

    /**
     * Keeps the entries whose id is in ids, in the map's order rather than the order of ids. A
     * null map gives no rows, and a null vector leaves every row unchecked. For example, ids 1 and
     * 3 against purposes 1 to 4 give rows for 1 and 3.
     */
    private fun items(contents: Map<String, Purpose>?, ids: List<Int>, type: SwitchItemType, vector: Vector? = null) =
        contents?.values.orEmpty().filter { it.id in ids }
            .map { SwitchItemData(it, it.id, it.name, type, vector?.get(it.id) == true) }

    /**
     * An empty section is taken out of the layout entirely instead of leaving blank space.
     */
    fun setSectionVisibility(items: List<SwitchItemData>) = if (items.isEmpty()) View.GONE else View.VISIBLE

    fun updateTCModel(item: SwitchItemData) {
        // Types without a vector, special purposes and features, return early and trigger no
        // refresh.
        val vector = when (item.itemType) {
            SwitchItemType.PURPOSE -> tcModel.purposeConsents
            SwitchItemType.SPECIAL_FEATURE -> tcModel.specialFeatureOptions
            SwitchItemType.VENDOR -> tcModel.vendorConsents
            SwitchItemType.PURPOSE_LEG_INT -> tcModel.purposeLegitimateInterests
            SwitchItemType.VENDOR_LEG_INT -> tcModel.vendorLegitimateInterests
            else -> return
        }
        // item.isChecked already holds the new choice, because SwitchAdapter writes it before
        // notifying.
        if (item.isChecked) vector.set(item.id) else vector.unset(item.id)
        refreshScreen.value = Unit
    }

    fun trackNavigation() {
        // The log runs on the IO dispatcher in GlobalScope, so clearing the view model does not
        // cancel it.
        GlobalScope.launch(Dispatchers.IO) { tracking.sendNavigationLog(OPTIONS_SCREEN) }
    }

    fun agreeToAllButtonClick(): LiveData<Boolean> {
        // setAll updates the model before the save. CoreModelTest shows that it follows the
        // whitelisted purposes.
        tcModel.setAll()
        return saveAndExitButtonClick()
    }

    /** Stores the current choices under the keys the start reads back, then posts the done log. */
    fun saveAndExitButtonClick(): LiveData<Boolean> {
        // The TC string is encoded once and reused for both storage and the done log.
        val tcString = TCString.encode(tcModel)
        // The same non-IAB consent encoding is stored under two keys, NON_IAB_VENDOR_CONSENTS and
        // NON_IAB_CONSENT_ENCODED.
        val nonIabConsents = BinaryStringEncoder.encode(tcModel.nonIabVendorConsents)
        storage.setStringPreference(SharedStorageKeys.TC_STRING, tcString)
        storage.setStringPreference(SharedStorageKeys.ADDTL_CONSENT, ACString.encode(tcModel.googleVendorConsents))
        storage.setStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS, nonIabConsents)
        storage.setStringPreference(
            SharedStorageKeys.NON_IAB_VENDOR_LEG_INTERESTS,
            BinaryStringEncoder.encode(tcModel.nonIabVendorLegitimateInterests),
        )
        storage.setStringPreference(SharedStorageKeys.NON_IAB_CONSENT_ENCODED, nonIabConsents)
        // toMap copies the statuses before the coroutine starts, so the log sends them as they
        // were at save time.
        val nonIabStatuses = tcModel.nonIabVendorConsents.map.toMap()
        GlobalScope.launch(Dispatchers.IO) {
            tracking.sendDoneLog(
                chxConsent = null,
                overallDisclosure = tcString,
                portalVendorConsentStatuses = nonIabStatuses,
                usPrivacyString = null,
                regulation = Regulation.GDPR,
            )
        }
        // The result is true as soon as it is returned, and the background log does not change it.
        return MutableLiveData(true)
    }

    private companion object {
        const val OPTIONS_SCREEN = "options"
    }
}
