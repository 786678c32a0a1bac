package com.inmobi.cmp.core.model.gvl

/** The Global Vendor List; the fields follow the IAB vendor-list JSON. */
class GVL(
    var vendors: MutableMap<String, Vendor> = mutableMapOf(),
    val purposes: Map<String, Purpose> = emptyMap(),
    val specialPurposes: Map<String, Purpose> = emptyMap(),
    val features: Map<String, Purpose> = emptyMap(),
    val specialFeatures: Map<String, Purpose> = emptyMap(),
    val stacks: Map<String, Stack> = emptyMap(),
    val vendorListVersion: Int = 0,
    val tcfPolicyVersion: Int = 0,
)
