/*
 * String helpers: a lowercase hex MD5 digest, and upper-casing the first character.
 */
package com.inmobi.cmp.core.util

import java.security.MessageDigest

fun String.getMd5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

fun String.capitalized() = replaceFirstChar { it.uppercase() }
