package com.inmobi.cmp.core.model.gvl

/** What a legal detail shows of a purpose or feature. */
interface LegalContent {
    /**
     * Purpose implements this for all four kinds of vendor-list item.
     */
    val id: Int
    val name: String
    val description: String
    val illustrations: List<String>
}
