/*
 * Binds a replaceable list of StackInfo to item_stack rows and hands each row's more-info tap,
 * with its stack, to the listener. updateStacksItems swaps the whole list and redraws every row.
 * Styling is applied once per created holder, so every row bound to that holder keeps it.
 */
package com.inmobi.cmp.presentation.components

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.R
import com.inmobi.cmp.data.model.StackInfo

/** Rows of a stack's name, description and a "more info" link. */
internal class StacksAdapter(
    private var stacks: List<StackInfo>,
    private val listener: OnStacksAdapterListener,
    private val bodyTextColor: Int?,
    private val regularFont: Typeface?,
) : RecyclerView.Adapter<StacksAdapter.ViewHolder>() {

    interface OnStacksAdapterListener {
        fun onMoreInfoClick(item: StackInfo)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout that lacks any of these ids fail when the holder is built, not
         * later when a row is bound.
         */
        val name: TextView = view.findViewById(R.id.tv_stack_name)!!
        val description: TextView = view.findViewById(R.id.tv_stack_description)!!
        val moreInfo: TextView = view.findViewById(R.id.tv_stack_more_info)!!
    }

    fun updateStacksItems(stacks: List<StackInfo>) {
        this.stacks = stacks
        // notifyDataSetChanged rebinds every row, since the old and new lists are never compared.
        notifyDataSetChanged()
    }

    override fun getItemCount() = stacks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stack, parent, false))
        // Only the name and description get the body color and font. The more-info link keeps the
        // style set in its layout.
        listOf(holder.name, holder.description).forEach { text ->
            bodyTextColor?.let { text.setTextColor(it) }
            regularFont?.let { text.typeface = it }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stack = stacks[position]
        holder.name.text = stack.name
        holder.description.text = stack.description
        // The listener captures this row's stack, so rebinding a recycled holder replaces it with
        // the new item's stack.
        holder.moreInfo.setOnClickListener { listener.onMoreInfoClick(stack) }
    }
}
