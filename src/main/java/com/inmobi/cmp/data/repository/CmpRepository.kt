/*
 * Fetches cmp-list.json from the config server and parses it with Gson into IabApprovedCmpList.
 */
package com.inmobi.cmp.data.repository

import com.google.gson.Gson
import com.inmobi.cmp.core.model.IabApprovedCmpList
import com.inmobi.cmp.data.network.HttpClient

internal class CmpRepository(private val baseUrl: String) {
    fun getCmpList(): IabApprovedCmpList =
        Gson().fromJson(HttpClient.get("${baseUrl}cmp-list.json"), IabApprovedCmpList::class.java)
}
