/*
 * Room access to the waterfall_results table: one insert, reads of past winners per ad unit (the
 * "placementId" argument matches the ad_unit column) filtered by session counter, timestamp or row
 * count, and deletes that trim old rows. The session filters compare against a current session
 * counter that the caller supplies. The query columns map onto WaterfallResultSummary by name.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Each method is a suspend function and must be called from a coroutine.
 */
@Dao
interface WaterfallResultDao {

    /**
     * No conflict strategy is given, so Room's default ABORT applies: inserting an id that already
     * exists throws.
     */
    @Insert
    suspend fun insert(result: WaterfallResultEntity)

    /**
     * The session window is half-open and excludes the current session: with currentSession 10 and
     * maxSessions 3 it returns sessions 7, 8 and 9, oldest first.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :placementId and session_counter >= (:currentSession - :maxSessions) and session_counter < :currentSession order by timestamp asc")
    suspend fun getPreviousSessionResults(placementId: String, currentSession: Long, maxSessions: Int): List<WaterfallResultSummary>

    /**
     * Newest first, unlike the other reads, and at most maxResults rows.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :placementId order by timestamp desc limit :maxResults")
    suspend fun getRecentResults(placementId: String, maxResults: Int): List<WaterfallResultSummary>

    /**
     * Oldest first, so the limit keeps the earliest maxResults rows of the session.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :placementId and session_counter = :currentSession order by timestamp asc limit :maxResults")
    suspend fun getResultsForSession(placementId: String, currentSession: Long, maxResults: Int): List<WaterfallResultSummary>

    /**
     * epochLimit is inclusive and must be in the same unit as the stored timestamp.
     */
    @Query("select ecpm from waterfall_results where ad_unit = :placementId and timestamp >= :epochLimit order by timestamp asc")
    suspend fun getRecentEcpms(placementId: String, epochLimit: Long): List<Float>

    /**
     * Gives 0 when the ad unit has no rows in that session.
     */
    @Query("select count(*) from waterfall_results where session_counter = :currentSession and ad_unit = :placementId")
    suspend fun countSessionResults(currentSession: Long, placementId: String): Long

    /**
     * Null when the ad unit has no rows.
     */
    @Query("select timestamp from waterfall_results where ad_unit = :placementId order by timestamp desc limit 1")
    suspend fun getLatestTimestamp(placementId: String): Long?

    @Query("delete from  waterfall_results \n                        where id NOT IN (\n                            select id from waterfall_results \n                            where timestamp >= :epochLimit\n                            order by timestamp desc limit :rowsLimit)")
    suspend fun trimWaterfallResults(rowsLimit: Int, epochLimit: Long)

    /**
     * A row is kept only if it is among the rowsLimit newest rows whose timestamp is at least
     * epochLimit, so a rowsLimit of 0 deletes every row.
     */
    @Query("delete from  impression_details \n                        where id NOT IN (\n                            select id from impression_details \n                            where timestamp >= :epochLimit\n                            order by timestamp desc limit :rowsLimit)")
    suspend fun trimImpressionDetails(rowsLimit: Int, epochLimit: Long)

    /**
     * This is not filtered by ad unit, so the newest row of any placement decides the result.
     * Null when nothing is stored yet.
     */
    @Query("select session_counter from waterfall_results order by timestamp desc limit 1")
    suspend fun getLatestSessionCounter(): Long?
}
