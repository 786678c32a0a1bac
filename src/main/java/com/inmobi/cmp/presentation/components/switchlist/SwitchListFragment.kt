/*
 * Base for screens that show one list of switches. Subclasses supply title() and items(), and this
 * class builds the RecyclerView and sends each switch change to OptionsViewModel.updateTCModel.
 * The view model comes from the activity's ViewModelStore, so every such screen in one activity
 * shares a single instance and its TCModel.
 */
package com.inmobi.cmp.presentation.components.switchlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.R
import com.inmobi.cmp.presentation.components.BaseFragment
import com.inmobi.cmp.presentation.options.OptionsViewModel
import com.inmobi.cmp.presentation.options.OptionsViewModelFactory

/** A full-screen list of switches whose changes go to the activity's OptionsViewModel. */
internal abstract class SwitchListFragment : BaseFragment(), SwitchAdapter.OnSwitchAdapterListener {

    /**
     * This is lazy so requireActivity runs only after the fragment is attached. Scoping to the
     * activity shares the instance with any other fragment of that activity that asks for
     * OptionsViewModel.
     */
    protected val viewModel by lazy {
        ViewModelProvider(requireActivity().viewModelStore, OptionsViewModelFactory())[OptionsViewModel::class.java]
    }

    abstract fun title(): String

    abstract fun items(): List<SwitchItemData>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // toolbarTitle, styles and regularFont come from BaseFragment, and any of them may be
        // null. A null style leaves the adapter's defaults in place.
        toolbarTitle?.text = title()
        view.findViewById<RecyclerView>(R.id.rv_list)?.apply {
            layoutManager = LinearLayoutManager(context)
            // items() is read once here, so later model changes do not rebuild this list.
            adapter = SwitchAdapter(
                switchItems = items(),
                listener = this@SwitchListFragment,
                bodyTextColor = styles?.bodyTextColor,
                toggleActiveColor = styles?.toggleActiveColor,
                toggleInactiveColor = styles?.toggleInactiveColor,
                regularFont = regularFont,
            )
        }
    }

    override fun onChangeStateNotify(item: SwitchItemData) = viewModel.updateTCModel(item)

    /**
     * Name taps do nothing here, and subclasses may override this.
     */
    override fun onItemClick(item: SwitchItemData) = Unit
}
