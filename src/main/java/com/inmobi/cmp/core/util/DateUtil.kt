package com.inmobi.cmp.core.util

import java.util.concurrent.TimeUnit

/**
 * Counts truncate toward zero: 47 hours gives 1, and to before from gives a negative count.
 */
object DateUtil {
    /** Whole days from [from] to [to], both in epoch milliseconds. */
    fun getDaysDifference(from: Long, to: Long) = TimeUnit.MILLISECONDS.toDays(to - from)
}
