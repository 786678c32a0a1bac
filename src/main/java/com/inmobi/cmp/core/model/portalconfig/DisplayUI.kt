/*
 * When to show the consent screen: always, or only inside the EU.
 */
package com.inmobi.cmp.core.model.portalconfig

enum class DisplayUI(val value: String) {
    ALWAYS("always"),
    IN_EU("inEU"),
}
