/*
 * Bounded FIFO queue over a concurrent queue that evicts its head when full.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class LruList<T>(
    val capacity: Int,
    private val delegate: Queue<T> = ConcurrentLinkedQueue()
) : Queue<T> by delegate {

    override val size: Int
        get() = delegate.size

    // Drops the oldest element once the capacity is reached
    @Synchronized
    override fun add(element: T): Boolean {
        // With capacity 2 holding a and b, adding c polls a and leaves b and c.
        if (size >= capacity) {
            poll()
        }
        return delegate.add(element)
    }
}
