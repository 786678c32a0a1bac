/*
 * Country and region codes read from the geo-IP JSON; both default to empty.
 */
package com.inmobi.cmp.core.model.geo

data class GeoIP(
    val country: String = "",
    val region: String = "",
)
