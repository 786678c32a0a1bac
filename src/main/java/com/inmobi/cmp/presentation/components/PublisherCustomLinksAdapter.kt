/*
 * Lists the publisher's links as plain TextViews built in code, one row per map entry. A tap on a
 * row starts a VIEW intent on that row's URL. Text color and font are applied once when a row is
 * created, and only when they are given.
 */
package com.inmobi.cmp.presentation.components

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The publisher's links (label to URL); a tap opens the URL in the browser. */
internal class PublisherCustomLinksAdapter(
    links: Map<String, String>,
    private val context: Context,
    private val bodyTextColor: Int?,
    private val regularFont: Typeface?,
) : RecyclerView.Adapter<PublisherCustomLinksAdapter.ViewHolder>() {

    /**
     * The map is turned into a list of pairs once, so each position indexes a fixed label and URL
     * pair in the map's iteration order.
     */
    private val links = links.toList()

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = links.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        TextView(parent.context).apply {
            // The padding is 32 raw pixels on every side and is not scaled by screen density.
            setPadding(LINK_PADDING, LINK_PADDING, LINK_PADDING, LINK_PADDING)
            bodyTextColor?.let { setTextColor(it) }
            regularFont?.let { typeface = it }
        }
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (label, url) = links[position]
        holder.text.text = label
        holder.text.setOnClickListener {
            // The URL is passed as given, and the system picks the app that handles the VIEW
            // action.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    private companion object {
        const val LINK_PADDING = 32
    }
}
