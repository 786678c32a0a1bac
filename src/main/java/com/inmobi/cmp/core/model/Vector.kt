package com.inmobi.cmp.core.model

/**
 * Id to Boolean map; its keys are its owned items. Sorted, so that toString() is stable.
 */
class Vector {
    /**
     * Sorted by id, so keys, setIds and toString all run in ascending order.
     */
    val map: MutableMap<Int, Boolean> = sortedMapOf()

    val keys: Set<Int> get() = map.keys

    /** The ids whose value is true. */
    val setIds: Set<Int> get() = map.filterValues { it }.keys

    fun contains(id: Int) = map.containsKey(id)

    /**
     * Absent and false ids both read as false; contains tells them apart.
     */
    operator fun get(id: Int) = map[id] == true

    fun set(id: Int) {
        map[id] = true
    }

    fun unset(id: Int) {
        map[id] = false
    }

    /** Sets the ids that are set in [vector]. */
    fun set(vector: Vector) = vector.forEach { id, value -> if (value) set(id) }

    /**
     * Throws NumberFormatException on a non-numeric id.
     */
    fun set(ids: Collection<String>) = ids.forEach { set(it.toInt()) }

    fun unset(ids: Collection<Int>) = ids.forEach { unset(it) }

    /**
     * Copies false entries too, whereas set(vector) copies only true ones.
     */
    fun setOwnedItems(vector: Vector) = map.putAll(vector.map)

    fun setAllOwnedItems() = keys.forEach { set(it) }

    fun unsetAllOwnedItems() = keys.forEach { unset(it) }

    fun forEach(action: (Int, Boolean) -> Unit) = map.forEach(action)

    override fun toString() = map.toString()
}
