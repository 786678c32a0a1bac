package com.inmobi.cmp.core.model

import com.google.gson.annotations.SerializedName

/** The IAB list of approved CMPs, keyed by CMP id. */
class IabApprovedCmpList(
    @SerializedName("cmps")
    val cmpInfoMap: Map<String, Any> = emptyMap(),
)
