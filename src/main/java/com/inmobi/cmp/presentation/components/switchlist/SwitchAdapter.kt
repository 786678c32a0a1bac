/*
 * Binds SwitchItemData rows to item_switch and shows a switch only for types whose hasSwitch is
 * true. Name taps and switch changes are reported to the listener. A switch change first writes
 * the new state into the item itself and then notifies, so the item list holds the current
 * choices. The list is fixed at construction.
 */
package com.inmobi.cmp.presentation.components.switchlist

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.R

/** Rows of a name and a switch; special purposes and features get no switch. */
internal class SwitchAdapter(
    private val switchItems: List<SwitchItemData>,
    private val listener: OnSwitchAdapterListener,
    private val bodyTextColor: Int?,
    private val toggleActiveColor: Int?,
    private val toggleInactiveColor: Int?,
    private val regularFont: Typeface?,
) : RecyclerView.Adapter<SwitchAdapter.ViewHolder>() {

    interface OnSwitchAdapterListener {
        fun onChangeStateNotify(item: SwitchItemData)

        fun onItemClick(item: SwitchItemData)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_switch_name)!!
        val switch: SwitchCompat = view.findViewById(R.id.sw_switch)!!
    }

    override fun getItemCount() = switchItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_switch, parent, false))
        bodyTextColor?.let { holder.name.setTextColor(it) }
        regularFont?.let { holder.name.typeface = it }
        // Both colors are needed. The tint gives checked switches the active color, and the empty
        // state set matches every other state, which gets the inactive color.
        if (toggleActiveColor != null && toggleInactiveColor != null) {
            holder.switch.thumbTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(toggleActiveColor, toggleInactiveColor),
            )
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = switchItems[position]
        holder.name.text = item.name
        holder.name.setOnClickListener { listener.onItemClick(item) }
        // The old listener is removed before isChecked is set. Otherwise, on a recycled holder,
        // setting the bound state would fire the previous row's listener and report a change the
        // user never made.
        holder.switch.setOnCheckedChangeListener(null)
        // Hidden switches still get isChecked and a listener, but a GONE view receives no taps.
        holder.switch.visibility = if (item.itemType.hasSwitch) View.VISIBLE else View.GONE
        holder.switch.isChecked = item.isChecked
        holder.switch.setOnCheckedChangeListener { _, isChecked ->
            item.isChecked = isChecked
            listener.onChangeStateNotify(item)
        }
    }
}
