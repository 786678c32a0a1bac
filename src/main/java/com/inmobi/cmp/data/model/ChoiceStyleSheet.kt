package com.inmobi.cmp.data.model

/** The screens' colours as ARGB values; null keeps the layout's own. */
data class ChoiceStyleSheet(
    val globalBackgroundColor: Int? = null,
    val bodyTextColor: Int? = null,
    val dividerColor: Int? = null,
    val buttonTextColor: Int? = null,
    val buttonBackgroundColor: Int? = null,
    val toggleActiveColor: Int? = null,
    val toggleInactiveColor: Int? = null,
)
