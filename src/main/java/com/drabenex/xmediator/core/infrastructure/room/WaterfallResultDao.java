/*
 * Declares the Room queries over the waterfall_results table, each a suspend function that takes a
 * Kotlin Continuation and returns Object. Results are written through insert and read back per ad
 * unit as ecpm, network, session counter and timestamp summaries, filtered by session window, row
 * count or age. The two trim queries cap table sizes by age and row count.
 */
package com.drabenex.xmediator.core.infrastructure.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

@Dao
public interface WaterfallResultDao {
    
    @Insert
    Object insert(@NotNull WaterfallResultEntity result, @NotNull Continuation<? super Unit> continuation);
    
    /**
     * Covers the maxSessions sessions before the current one and excludes the current one, oldest
     * first: currentSession 10 with maxSessions 3 selects counters 7, 8 and 9.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :placementId and session_counter >= (:currentSession - :maxSessions) and session_counter < :currentSession order by timestamp asc")
    Object getPreviousSessionResults(@NotNull String placementId, long currentSession, int maxSessions,
            @NotNull Continuation<? super List<WaterfallResultSummary>> continuation);
    
    /**
     * Ordered newest first, so the limit keeps the latest maxResults rows.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :placementId order by timestamp desc limit :maxResults")
    Object getRecentResults(@NotNull String placementId, int maxResults,
            @NotNull Continuation<? super List<WaterfallResultSummary>> continuation);
    
    /**
     * Ordered oldest first within the session, so the limit keeps the session's earliest results.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :placementId and session_counter = :currentSession order by timestamp asc limit :maxResults")
    Object getResultsForSession(@NotNull String placementId, long currentSession, int maxResults,
            @NotNull Continuation<? super List<WaterfallResultSummary>> continuation);
    
    @Query("select ecpm from waterfall_results where ad_unit = :placementId and timestamp >= :epochLimit order by timestamp asc")
    Object getRecentEcpms(@NotNull String placementId, long epochLimit,
            @NotNull Continuation<? super List<Float>> continuation);
    
    @Query("select count(*) from waterfall_results where session_counter = :currentSession and ad_unit = :placementId")
    Object countSessionResults(long currentSession, @NotNull String placementId,
            @NotNull Continuation<? super Long> continuation);

    @Query("select timestamp from waterfall_results where ad_unit = :placementId order by timestamp desc limit 1")
    Object getLatestTimestamp(@NotNull String placementId,
                                 @NotNull Continuation<? super Long> continuation);

    /**
     * Keeps only the rowsLimit newest rows whose timestamp is at or after epochLimit, across every
     * ad unit. Every older row and every row past the limit is deleted.
     */
    @Query("delete from  waterfall_results \n                        where id NOT IN (\n                            select id from waterfall_results \n                            where timestamp >= :epochLimit\n                            order by timestamp desc limit :rowsLimit)")
    Object trimWaterfallResults(int rowsLimit, long epochLimit,
            @NotNull Continuation<? super Unit> continuation);

    /**
     * Applies the same age and count rule to the impression_details table.
     */
    @Query("delete from  impression_details \n                        where id NOT IN (\n                            select id from impression_details \n                            where timestamp >= :epochLimit\n                            order by timestamp desc limit :rowsLimit)")
    Object trimImpressionDetails(int rowsLimit, long epochLimit,
                                 @NotNull Continuation<? super Unit> continuation);

    /**
     * Takes the counter of the most recent row by timestamp over all ad units, which is not
     * necessarily the highest counter.
     */
    @Query("select session_counter from waterfall_results order by timestamp desc limit 1")
    Object getLatestSessionCounter(@NotNull Continuation<? super Long> continuation);
}
