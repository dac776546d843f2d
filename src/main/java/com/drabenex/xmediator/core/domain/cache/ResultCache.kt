package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import java.util.concurrent.ConcurrentSkipListSet

class ResultCache<T>(val name: String, comparator: Comparator<in T>? = null) {

    /**
     * The set is kept sorted by the comparator (natural order without one), and items that compare
     * equal are stored once.
     */
    private val items = ConcurrentSkipListSet<T>(comparator)

    fun addAll(value: List<T>) = items.addAll(value)
    @Suppress("UNCHECKED_CAST")
    fun add(result: AdClosedResult) = items.add(result as T)
    fun size() = items.size

    fun poll(): T? = items.pollFirst()

    fun peek(): T? = items.firstOrNull()

    fun toList(): List<T> = items.toList()

    /**
     * Removes items from the sorted tail until maxSize remain and returns them. Five items trimmed
     * to 3 returns two.
     */
    fun trimTo(maxSize: Int): ArrayList<T> {
        return ArrayList<T>().apply {
            while (items.size > maxSize) {
                items.pollLast()?.let { this.add(it) }
            }
        }
    }
}
