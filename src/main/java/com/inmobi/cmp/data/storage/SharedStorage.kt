/*
 * Typed getters and setters over one SharedPreferences, keyed by SharedStorageKeys.value. The
 * getters return "", 0 or 0L when a key is absent. The setters use apply, so a write is visible in
 * memory at once and reaches disk asynchronously.
 */
package com.inmobi.cmp.data.storage

import android.content.Context
import android.preference.PreferenceManager
import com.inmobi.cmp.core.model.portalconfig.PrivacyAcceptance

/** The app's default SharedPreferences, where ad SDKs read the IAB keys. */
class SharedStorage(context: Context) {
    /**
     * The suppression only silences the deprecation warning for PreferenceManager.
     */
    @Suppress("DEPRECATION")
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A missing key and a stored empty string both read as "".
     */
    fun getStringPreference(key: SharedStorageKeys) = preferences.getString(key.value, null) ?: ""

    fun getIntPreference(key: SharedStorageKeys) = preferences.getInt(key.value, 0)

    fun getLongPreference(key: SharedStorageKeys) = preferences.getLong(key.value, 0L)

    fun setStringPreference(key: SharedStorageKeys, value: String) =
        preferences.edit().putString(key.value, value).apply()

    fun setIntPreference(key: SharedStorageKeys, value: Int) = preferences.edit().putInt(key.value, value).apply()

    fun setLongPreference(key: SharedStorageKeys, value: Long) = preferences.edit().putLong(key.value, value).apply()

    fun setBooleanPreference(key: SharedStorageKeys, value: Boolean) =
        preferences.edit().putBoolean(key.value, value).apply()

    /** Stores the IAB US privacy string: version, notice, opt-out and LSPA covered, e.g. `1YNN`. */
    fun setUSPrivacyPreference(
        version: Int = 1,
        notice: PrivacyAcceptance = PrivacyAcceptance.YES,
        optOut: PrivacyAcceptance,
        lspact: PrivacyAcceptance,
    ) = setStringPreference(SharedStorageKeys.PRIVACY_STRING, "$version${notice.value}${optOut.value}${lspact.value}")
}
