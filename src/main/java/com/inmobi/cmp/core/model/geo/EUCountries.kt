package com.inmobi.cmp.core.model.geo

/** Countries where the GDPR applies: the EU, the rest of the EEA and the United Kingdom. */
object EUCountries {
    private val countries = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB",
    )

    /**
     * The match ignores case, and null never matches.
     */
    fun isEUCountry(country: String?) = country?.uppercase() in countries
}
