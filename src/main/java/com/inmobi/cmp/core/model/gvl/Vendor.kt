/*
 * Each constructor id set becomes a same-named property. Only purposes and legIntPurposes stay
 * mutable, so callers can edit them in place.
 */
package com.inmobi.cmp.core.model.gvl

/** A vendor of the vendor list; the fields follow the IAB vendor-list JSON. */
class Vendor(
    val id: Int = 0,
    val name: String = "",
    purposeIds: MutableSet<Int> = mutableSetOf(),
    legIntPurposeIds: MutableSet<Int> = mutableSetOf(),
    specialPurposeIds: MutableSet<Int> = mutableSetOf(),
    featureIds: MutableSet<Int> = mutableSetOf(),
    specialFeatureIds: MutableSet<Int> = mutableSetOf(),
    val policyUrl: String? = null,
) {
    val purposes: MutableSet<Int> = purposeIds
    val legIntPurposes: MutableSet<Int> = legIntPurposeIds
    /**
     * Not a constructor parameter, so it stays empty unless deserialization writes the field;
     * PurposeRestrictionVector.vendorIds reads it.
     */
    val flexiblePurposes: Set<Int> = emptySet()
    val specialPurposes: Set<Int> = specialPurposeIds
    val features: Set<Int> = featureIds
    val specialFeatures: Set<Int> = specialFeatureIds
    val deletedDate: String? = null
}
