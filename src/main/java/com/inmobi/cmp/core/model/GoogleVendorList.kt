package com.inmobi.cmp.core.model

import com.google.gson.annotations.SerializedName
import com.inmobi.cmp.core.model.gvl.Vendor

/** Google's Additional Consent providers, keyed by provider id. */
class GoogleVendorList(
    @SerializedName("vendors")
    var googleVendorsInfoList: MutableMap<String, GoogleVendor> = mutableMapOf(),
)

/**
 * Field names keep the JSON's snake case, since Gson matches them by name.
 */
class GoogleVendor(
    val provider_id: Int = 0,
    val provider_name: String = "",
    val policy_url: String? = null,
) {
    /** Providers carry no purpose list: they are taken as needing consent for every TCF purpose. */
    fun mapToVendor() = Vendor(
        id = provider_id,
        name = provider_name,
        purposeIds = (1..TCF_PURPOSES).toMutableSet(),
        policyUrl = policy_url,
    )

    private companion object {
        // With this value, mapToVendor gives every provider purposes 1 to 11.
        const val TCF_PURPOSES = 11
    }
}
