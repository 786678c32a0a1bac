package com.inmobi.cmp.model

/** The portal configuration JSON as cached by the last start. */
data class ChoiceConfig(val portalConfigJson: String)
