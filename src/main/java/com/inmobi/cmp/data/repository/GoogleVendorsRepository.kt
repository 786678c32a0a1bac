/*
 * Fetches google-vendors.json and parses its vendors object into providers keyed by their id
 * strings.
 */
package com.inmobi.cmp.data.repository

import com.google.gson.Gson
import com.inmobi.cmp.core.model.GoogleVendorList
import com.inmobi.cmp.data.network.HttpClient

internal class GoogleVendorsRepository(private val baseUrl: String) {
    fun getGoogleVendorList(): GoogleVendorList =
        Gson().fromJson(HttpClient.get("${baseUrl}google-vendors.json"), GoogleVendorList::class.java)
}
