/*
 * Fills the switch list with every GVL vendor and its consent state from OptionsViewModel. The
 * title is the consent label text.
 */
package com.inmobi.cmp.presentation.partners

import com.inmobi.cmp.presentation.components.switchlist.SwitchListFragment

/** The vendors with their consent switches. */
internal class PartnersFragment : SwitchListFragment() {
    override fun title() = viewModel.optionsScreenTexts.consentLabel

    override fun items() = viewModel.vendorConsentItems

    companion object {
        val TAG: String = PartnersFragment::class.java.name
    }
}
