/*
 * Fills the switch list with the legitimate-interest items from OptionsViewModel: purposes first,
 * then the vendors that have any legitimate-interest purpose. The title is the legitimate-interest
 * link text.
 */
package com.inmobi.cmp.presentation.leginterest

import com.inmobi.cmp.presentation.components.switchlist.SwitchListFragment

/** The purposes and vendors with their legitimate-interest switches. */
internal class LegInterestFragment : SwitchListFragment() {
    override fun title() = viewModel.optionsScreenTexts.legitimateInterestLink

    override fun items() = viewModel.legitimateInterestItems

    companion object {
        val TAG: String = LegInterestFragment::class.java.name
    }
}
