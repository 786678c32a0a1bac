/*
 * A vendor-list stack: a named bundle of purpose and special-feature ids.
 */
package com.inmobi.cmp.core.model.gvl

data class Stack(
    val id: Int = 0,
    val name: String = "",
    val description: String = "",
    val purposes: List<Int> = emptyList(),
    val specialFeatures: List<Int> = emptyList(),
)
