/*
 * Texts of the US privacy screen, nested in TranslationsText: title, paragraphs, back label.
 */
package com.inmobi.cmp.data.model

data class CCPAScreen(
    val title: String = "",
    val body: List<String> = emptyList(),
    val backLabel: String = "",
)
