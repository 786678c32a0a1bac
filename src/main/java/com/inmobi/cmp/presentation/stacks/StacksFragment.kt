/*
 * Shows the switch list of one stack, identified by the id that newInstance stores in the
 * arguments.
 */
package com.inmobi.cmp.presentation.stacks

import android.os.Bundle
import com.inmobi.cmp.presentation.components.switchlist.SwitchListFragment

/** The purposes and special features of one stack, with their consent switches. */
internal class StacksFragment : SwitchListFragment() {
    /**
     * Read from the arguments on every access. A missing key gives 0.
     */
    private val stackId get() = requireArguments().getInt(STACK_ID)

    /**
     * The title is the stack's name from stackInfoList, or empty when the id is not among the
     * config's stacks.
     */
    override fun title() = viewModel.stackInfoList.firstOrNull { it.id == stackId }?.name.orEmpty()

    override fun items() = viewModel.stackItems(stackId)

    companion object {
        val TAG: String = StacksFragment::class.java.name
        private const val STACK_ID = "stack_id"

        fun newInstance(stackId: Int) = StacksFragment().apply {
            arguments = Bundle().apply { putInt(STACK_ID, stackId) }
        }
    }
}
