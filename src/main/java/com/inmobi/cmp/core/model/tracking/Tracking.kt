package com.inmobi.cmp.core.model.tracking

import com.google.gson.Gson
import com.inmobi.cmp.data.network.HttpClient

/** Posts the library's logs to the config server. */
class Tracking internal constructor(private val baseUrl: String) {

    /**
     * Gson's default settings leave null map values out of the JSON, so null arguments are sent as
     * absent keys.
     */
    fun sendDoneLog(
        chxConsent: Boolean?,
        overallDisclosure: String?,
        portalVendorConsentStatuses: Map<Int, Boolean>?,
        usPrivacyString: String?,
        regulation: Regulation,
    ) = post(
        mapOf(
            "event" to "done",
            "chxConsent" to chxConsent,
            "overallDisclosure" to overallDisclosure,
            "portalVendorConsentStatuses" to portalVendorConsentStatuses,
            "usPrivacyString" to usPrivacyString,
            "regulation" to regulation.name,
        )
    )

    /**
     * Posts on the calling thread, which therefore must not be the main thread.
     */
    internal fun sendNavigationLog(screen: String) = post(mapOf("event" to "navigation", "screen" to screen))

    /** Logs are best effort: one that can't be posted is dropped rather than failing the caller. */
    private fun post(log: Map<String, Any?>) {
        // Connection and serialization errors are swallowed too, and the response code is ignored.
        runCatching { HttpClient.post(baseUrl + LOG_PATH, Gson().toJson(log)) }
    }

    private companion object {
        /**
         * This is appended with no slash, so baseUrl must end in one.
         */
        const val LOG_PATH = "log"
    }
}
