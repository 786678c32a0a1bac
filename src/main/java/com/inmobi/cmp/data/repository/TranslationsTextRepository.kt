/*
 * Downloads the screen texts for one language, caches the raw JSON and parses it into
 * TranslationsText. setPortalConfig must run before getTextTranslations, or English is fetched.
 */
package com.inmobi.cmp.data.repository

import com.google.gson.Gson
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.data.model.TranslationsText
import com.inmobi.cmp.data.network.HttpClient
import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys

/** Fetches the texts in the portal config's language and caches their JSON in storage. */
internal class TranslationsTextRepository(private val baseUrl: String, private val storage: SharedStorage) {
    private var language = DEFAULT_LANGUAGE

    fun setPortalConfig(portalConfig: PortalConfig) {
        // An empty lang_ falls back to English: "" reads translations-en.json, and "de" reads
        // translations-de.json.
        language = portalConfig.coreConfig.lang_.ifEmpty { DEFAULT_LANGUAGE }
    }

    fun getTextTranslations(): TranslationsText {
        val json = HttpClient.get("${baseUrl}translations-$language.json")
        // Stored before parsing, as PortalConfigRepository does, so bad JSON is still cached.
        storage.setStringPreference(SharedStorageKeys.TRANSLATIONS_TEXT, json)
        return Gson().fromJson(json, TranslationsText::class.java)
    }

    private companion object {
        const val DEFAULT_LANGUAGE = "en"
    }
}
