package com.inmobi.cmp.core.model.encoder

import com.inmobi.cmp.core.model.Vector

/** Maps a Vector to a string of 0 and 1, one character an id from 1 up, and back. */
object BinaryStringEncoder {

    /**
     * Character n stands for id n: ids 2 and 4 set give 0101.
     */
    fun encode(vector: Vector) = (1..(vector.keys.maxOrNull() ?: 0)).joinToString("") { if (vector[it]) "1" else "0" }

    fun getVector(binaryString: String) = Vector().apply {
        // Zeros become owned false entries.
        binaryString.forEachIndexed { index, bit -> if (bit == '1') set(index + 1) else unset(index + 1) }
    }
}
