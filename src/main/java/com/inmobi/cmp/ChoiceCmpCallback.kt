package com.inmobi.cmp

import com.inmobi.cmp.model.ChoiceError

/** Handed in by the host app to hear about the US privacy choice and library errors. */
interface ChoiceCmpCallback {
    /**
     * Receives the US privacy string, such as 1YNN.
     */
    fun onCCPAConsentGiven(usPrivacyString: String)

    fun onCmpError(error: ChoiceError)
}
