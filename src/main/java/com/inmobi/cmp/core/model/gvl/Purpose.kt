package com.inmobi.cmp.core.model.gvl

/** A purpose, special purpose, feature or special feature of the vendor list. */
data class Purpose(
    override val id: Int = 0,
    override val name: String = "",
    override val description: String = "",
    override val illustrations: List<String> = emptyList(),
) : LegalContent
