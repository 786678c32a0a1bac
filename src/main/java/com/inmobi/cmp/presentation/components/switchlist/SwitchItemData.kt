package com.inmobi.cmp.presentation.components.switchlist

/** One row of a switch list: a purpose, feature or vendor ([value]) and its switch state. */
internal data class SwitchItemData(
    val value: Any,
    val id: Int,
    val name: String,
    val itemType: SwitchItemType,
    var isChecked: Boolean = false,
)

/**
 * hasSwitch defaults to true. Only SPECIAL_PURPOSE and FEATURE are display-only, and updateTCModel
 * ignores them too.
 */
internal enum class SwitchItemType(val hasSwitch: Boolean = true) {
    PURPOSE,
    SPECIAL_FEATURE,
    SPECIAL_PURPOSE(hasSwitch = false),
    FEATURE(hasSwitch = false),
    VENDOR,
    PURPOSE_LEG_INT,
    VENDOR_LEG_INT,
}
