package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

/**
 * The errors already reported in this process, by key, so one error is stored once.
 */
internal class ErrorRepository {
    private val reported = mutableSetOf<String>()

    /**
     * False when the key was already marked.
     */
    @Synchronized
    fun markReported(key: String): Boolean = reported.add(key)
}
