package com.inmobi.cmp.core.model

/** Google's Additional Consent string: `1~` followed by the consented provider ids joined by dots. */
object ACString {

    /**
     * Only ids set true are written, in ascending order: ids 3 and 17 give 1~3.17.
     */
    fun encode(vector: Vector) = "1~" + vector.setIds.joinToString(".")

    /**
     * Reads between the first and second ~ and drops non-numeric pieces.
     */
    fun decode(acString: String): Set<Int> =
        acString.substringAfter('~').substringBefore('~').split('.').mapNotNull { it.toIntOrNull() }.toSet()
}
