/*
 * Fetches the vendor list for one version, e.g. version 3 reads vendor-list-v3.json.
 */
package com.inmobi.cmp.data.repository

import com.google.gson.Gson
import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.data.network.HttpClient

internal class GvlRepository(private val baseUrl: String) {
    fun getGvl(gvlVersion: Int): GVL =
        Gson().fromJson(HttpClient.get("${baseUrl}vendor-list-v$gvlVersion.json"), GVL::class.java)
}
