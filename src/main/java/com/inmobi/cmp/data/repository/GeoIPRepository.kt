/*
 * Fetches geo-ip.json from the config server and parses it into a GeoIP.
 */
package com.inmobi.cmp.data.repository

import com.google.gson.Gson
import com.inmobi.cmp.core.model.geo.GeoIP
import com.inmobi.cmp.data.network.HttpClient

internal class GeoIPRepository(private val baseUrl: String) {
    fun getGeoIP(): GeoIP = Gson().fromJson(HttpClient.get("${baseUrl}geo-ip.json"), GeoIP::class.java)
}
