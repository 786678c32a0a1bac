package com.inmobi.cmp.core.model

import com.inmobi.cmp.core.model.gvl.GVL

/**
 * The publisher's restrictions: purposes that must be based on consent, and purposes that must be
 * based on legitimate interest, for the GVL vendors that declare them flexible.
 */
class PurposeRestrictionVector(private var gvl: GVL?) {
    var consentRestrictionIds: List<Int> = emptyList()
    var liRestrictionIds: List<Int> = emptyList()

    /**
     * The GVL is read at each vendorIds call. A null GVL gives no vendors, so no restriction
     * entries get encoded.
     */
    fun setGvl(gvl: GVL?) {
        this.gvl = gvl
    }

    /** The ids of the GVL vendors whose flexible purposes include [purposeId]. */
    fun vendorIds(purposeId: Int): List<Int> =
        gvl?.vendors?.values?.filter { purposeId in it.flexiblePurposes }?.map { it.id }.orEmpty()
}
