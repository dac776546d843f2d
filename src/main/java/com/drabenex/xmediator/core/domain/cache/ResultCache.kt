/*
 * Keeps a named, thread-safe sorted set of results. The lowest item is taken by poll, and the
 * highest are dropped by trimTo.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import java.util.concurrent.ConcurrentSkipListSet

class ResultCache<T>(val name: String) {

    /**
     * With no comparator the skip-list set orders by natural order, so items must be Comparable;
     * duplicates by that order are kept once.
     */
    internal val items = ConcurrentSkipListSet<T>()

    fun addAll(value: List<T>) = items.addAll(value)
    @Suppress("UNCHECKED_CAST")
    fun add(result: AdClosedResult) = items.add(result as T)
    fun size() = items.size

    fun poll() = items.pollFirst()

    /**
     * Removes the highest items until at most maxSize remain and returns them highest first; five
     * items trimmed to 3 return the two largest.
     */
    fun trimTo(maxSize: Int): ArrayList<T> {
        return ArrayList<T>().apply {
            while (items.size > maxSize) {
                items.pollLast()?.let { this.add(it) }
            }
        }
    }
}
