/*
 * Exception naming the rejected value and field, e.g. "Invalid value 12 for cmpId".
 */
package com.inmobi.cmp.core.model

class TCModelError(field: String, value: String) : Exception("Invalid value $value for $field")
