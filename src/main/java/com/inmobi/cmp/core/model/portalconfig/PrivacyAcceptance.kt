package com.inmobi.cmp.core.model.portalconfig

/** A yes or no flag of the IAB US privacy string. */
enum class PrivacyAcceptance(val value: String) {
    YES("Y"),
    NO("N");

    companion object {
        /**
         * Anything but y or Y, null included, maps to NO.
         */
        fun fromValue(value: String?) = if (value.equals(YES.value, ignoreCase = true)) YES else NO

        fun fromValue(value: Boolean) = if (value) YES else NO
    }
}
