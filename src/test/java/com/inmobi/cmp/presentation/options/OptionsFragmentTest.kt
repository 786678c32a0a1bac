/*
 * Robolectric tests that open the consent options screen against the stub config server and check
 * what it shows, which screens its taps open, and what it stores when saved. Every test first
 * calls openOptions, which starts the library and sets the activity; fragment and savedAndClosed
 * read that activity, so they only work after it. The rows helper forces a RecyclerView to lay out
 * so each row can be read or tapped. The save tests wait for the server to receive a posted log
 * before reading the stored strings.
 */
package com.inmobi.cmp.presentation.options

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.ChoiceCmpActivity
import com.inmobi.cmp.R
import com.inmobi.cmp.StubServerTest
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.TCString
import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.presentation.components.LegalDetailDialog
import com.inmobi.cmp.presentation.leginterest.LegInterestFragment
import com.inmobi.cmp.presentation.partners.PartnersFragment
import com.inmobi.cmp.presentation.stacks.StacksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class OptionsFragmentTest : StubServerTest() {

    /**
     * Left unset until openOptions runs, so any helper that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: ChoiceCmpActivity

    /** Starts the library and opens the activity it asked for, as Android would. */
    private fun openOptions(): View {
        start()
        // nextStartedActivity is the intent the library launched during start(), so the activity
        // gets exactly what the library put in it; setup() takes it through create, start and
        // resume.
        activity = Robolectric.buildActivity(ChoiceCmpActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return fragment(OptionsFragment.TAG).requireView()
    }

    private fun fragment(tag: String): DialogFragment {
        // Fragment transactions are only carried out once the main looper is idled; without this
        // findFragmentByTag can return null and the cast throws.
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Under Robolectric a RecyclerView has no size until it is measured. A fixed 1000px width and
     * an unbounded height let it bind a row for every adapter position, so the non-null assertion
     * below holds for each row.
     */
    private fun View.rows(id: Int): List<View> = findViewById<RecyclerView>(id)!!.run {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1000, measuredHeight)
        (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun List<View>.names() = map { it.text(R.id.tv_switch_name) }

    private fun View.switch() = findViewById<SwitchCompat>(R.id.sw_switch)!!

    @Test
    fun optionsScreenShowsTheConfiguredContent() {
        val view = openOptions()
        // The description and all the labels checked below come from the config files the stub
        // server serves.
        assertEquals("We and our 3 partners use data for the purposes below.", view.text(R.id.tv_options_description))
        val purposes = view.rows(R.id.rv_purposes_list)
        assertEquals(5, purposes.size)
        assertEquals("Use precise geolocation", purposes.last().text(R.id.tv_switch_name))
        assertTrue(purposes.all { it.switch().visibility == View.VISIBLE })
        val special = view.rows(R.id.rv_special_features_list)
        assertEquals(listOf("Ensure security", "Match data sources"), special.names())
        // Special features show no switch, unlike the purposes above.
        assertTrue(special.all { it.switch().visibility == View.GONE })
        assertEquals("Storage and limited ads", view.rows(R.id.rv_stacks_list)[0].text(R.id.tv_stack_name))
        assertEquals("Our privacy policy", (view.rows(R.id.rv_privacy_policy)[0] as TextView).text)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.privacy_policy_divider)!!.visibility)
    }

    @Test
    fun emptySectionsHideTheirLabelAndTheDivider() {
        // Each pair swaps a literal snippet of portal-config.json for another. It is called before
        // openOptions so that start() loads the edited file.
        override(
            "portal-config.json",
            "\"Our privacy policy\": \"https://example.com/privacy\"" to "",
            "\"vendorFeaturesIds\": [1]" to "\"vendorFeaturesIds\": []",
            "\"vendorSpecialPurposesIds\": [1]" to "\"vendorSpecialPurposesIds\": []",
        )
        val view = openOptions()
        // This label hides only when both vendor feature and special purpose lists are empty, as
        // both were emptied above.
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_special_purposes_and_features_label)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.privacy_policy_divider)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_purposes_label)!!.visibility)
    }

    private fun stored(key: SharedStorageKeys) = ServiceLocator.sharedStorage.getStringPreference(key)

    /** The saved TC string, once the done log has reached the server and the CMP has closed. */
    private fun savedAndClosed(): TCModel {
        // awaitLog polls for up to five seconds, because the POST arrives on the server's own
        // thread. A null result means no body containing "GDPR" was received.
        assertNotNull(server.awaitLog { it.contains("\"GDPR\"") })
        assertTrue(activity.isFinishing)
        return TCString.decode(stored(SharedStorageKeys.TC_STRING))
    }

    @Test
    fun saveAndExitStoresTheToggledChoices() {
        val view = openOptions()
        // Row 2 carries purpose id 3, as the next line shows. The toggle changes the shared
        // tcModel at once, before anything is saved.
        view.rows(R.id.rv_purposes_list)[2].switch().performClick()
        assertEquals(true, ServiceLocator.tcModel.purposeConsents[3])
        view.findViewById<View>(R.id.btn_save_and_exit)!!.performClick()
        // Only the toggled purpose appears in the decoded map, so an untouched purpose is stored
        // as absent rather than false.
        assertEquals(mapOf(3 to true), savedAndClosed().purposeConsents.map)
        // Compare these with the values stored after agree-to-all: no extra vendors here.
        assertEquals("1~", stored(SharedStorageKeys.ADDTL_CONSENT))
        assertEquals("00", stored(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS))
    }

    @Test
    fun agreeToAllStoresEveryConsent() {
        openOptions().findViewById<View>(R.id.btn_agree_to_all)!!.performClick()
        val saved = savedAndClosed()
        assertEquals(setOf(1, 2), saved.purposeConsents.keys)
        assertEquals(setOf(1, 2), saved.vendorConsents.keys)
        assertEquals("1~89.1301", stored(SharedStorageKeys.ADDTL_CONSENT))
        assertEquals("11", stored(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS))
        assertEquals("1", stored(SharedStorageKeys.NON_IAB_VENDOR_LEG_INTERESTS))
    }

    @Test
    fun tappingAPurposeOpensOneLegalDetail() {
        val name = openOptions().rows(R.id.rv_purposes_list)[0].findViewById<View>(R.id.tv_switch_name)!!
        // The second tap, made after the first dialog is shown, checks that a repeat tap does not
        // stack a second LegalDetailDialog; the count below must stay 1.
        name.performClick()
        ShadowLooper.idleMainLooper()
        name.performClick()
        val detail = fragment(LegalDetailDialog.TAG).requireView()
        assertEquals("Store information on a device", detail.text(R.id.tv_legal_name))
        assertEquals("A site stores a cookie.", detail.text(R.id.tv_legal_illustrations))
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is LegalDetailDialog })
        // Closing removes the dialog once the looper runs, bringing the count back to 0.
        detail.findViewById<View>(R.id.btn_close)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, activity.supportFragmentManager.fragments.count { it is LegalDetailDialog })
    }

    @Test
    fun moreInfoOpensTheStackWithItsPurposes() {
        // Row 1 is the second stack; its more-info link opens StacksFragment titled with that
        // stack's name.
        openOptions().rows(R.id.rv_stacks_list)[1].findViewById<View>(R.id.tv_stack_more_info)!!.performClick()
        val stack = fragment(StacksFragment.TAG).requireView()
        assertEquals("Personalised ads", stack.text(R.id.tv_toolbar_title))
        assertEquals(
            listOf("Create profiles for ads", "Use profiles to select ads", "Use precise geolocation"),
            stack.rows(R.id.rv_list).names(),
        )
    }

    @Test
    fun partnersAndLegitimateInterestScreensChangeTheModel() {
        val view = openOptions()
        view.findViewById<View>(R.id.section_partners)!!.performClick()
        val partners = fragment(PartnersFragment.TAG).requireView().rows(R.id.rv_list)
        assertEquals(listOf("Vendor One", "Vendor Two", "Vendor Four"), partners.names())
        // Row 1 is "Vendor Two", so switching it sets consent for vendor id 2.
        partners[1].switch().performClick()
        assertEquals(true, ServiceLocator.tcModel.vendorConsents[2])

        view.findViewById<View>(R.id.section_legitimate_int)!!.performClick()
        val legInt = fragment(LegInterestFragment.TAG).requireView().rows(R.id.rv_list)
        assertEquals(listOf("Use limited data to select ads", "Create profiles for ads", "Vendor One"), legInt.names())
        // Vendor One's legitimate-interest switch starts on, so one click turns it off in the
        // model.
        assertTrue(legInt[2].switch().isChecked)
        legInt[2].switch().performClick()
        assertEquals(false, ServiceLocator.tcModel.vendorLegitimateInterests[1])
    }

    @Test
    fun backIconDismissesTheOptionsScreen() {
        // The toolbar icon dismisses the options dialog, which leaves the fragment manager only
        // after the looper is idled.
        openOptions().findViewById<View>(R.id.iv_toolbar_icon)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.supportFragmentManager.fragments.any { it is OptionsFragment })
    }
}
