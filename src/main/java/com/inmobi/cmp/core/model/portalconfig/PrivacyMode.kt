/*
 * Privacy modes the portal config can name; USP is the only one.
 */
package com.inmobi.cmp.core.model.portalconfig

enum class PrivacyMode(val value: String) {
    USP("USP"),
}
