/*
 * Fetches portal-config.json, stores the raw text under PORTAL_CONFIG, then parses it with Gson.
 */
package com.inmobi.cmp.data.repository

import com.google.gson.Gson
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.data.network.HttpClient
import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys

/** Fetches the portal config and caches its JSON in storage. */
internal class PortalConfigRepository(private val baseUrl: String, private val storage: SharedStorage) {
    fun getPortalConfig(): PortalConfig {
        val json = HttpClient.get("${baseUrl}portal-config.json")
        // Stored before parsing, so the raw text is kept even when Gson then fails on it; a failed
        // fetch throws first and leaves the previous cache.
        storage.setStringPreference(SharedStorageKeys.PORTAL_CONFIG, json)
        return Gson().fromJson(json, PortalConfig::class.java)
    }
}
