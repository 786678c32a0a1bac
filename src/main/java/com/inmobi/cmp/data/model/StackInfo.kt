/*
 * Id, name and description of a stack, without its purpose lists.
 */
package com.inmobi.cmp.data.model

data class StackInfo(
    val id: Int,
    val name: String,
    val description: String,
)
