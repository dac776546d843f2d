/*
 * Runs the aggregated session stats query against the DAO's database and maps its result row into
 * a SessionStatsReportEntity, reading the columns by position. The cursor and the query object are
 * both released when call finishes, so the query must not be used again after call returns.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class QuerySessionStatsCallable implements Callable<Object> {
    public final SessionStatsDao_Impl dao;
    public final RoomSQLiteQuery query;

    public QuerySessionStatsCallable(SessionStatsDao_Impl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @NonNull
    @Override
    public final Object call() {
        SessionStatsReportEntity result = null;
        Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // COUNT and SUM without GROUP BY always produce exactly one row, even when no session
            // matches, so this branch runs in that case too. When nothing matches, COUNT gives 0
            // and each SUM gives NULL rather than zero.
            if (cursor.moveToFirst()) {
                // Indexes 0 to 16 follow the order of the SELECT list, so reordering the query's
                // columns breaks this mapping.
                int sessionCount = cursor.getInt(0);
                long activeTime = cursor.getLong(1);
                long totalTime = cursor.getLong(2);
                int bannerImpressions = cursor.getInt(3);
                int interstitialImpressions = cursor.getInt(4);
                int rewardedImpressions = cursor.getInt(5);
                int appOpenImpressions = cursor.getInt(6);
                double sumBannerEcpm = cursor.getDouble(7);
                double sumInterstitialEcpm = cursor.getDouble(8);
                double sumRewardedEcpm = cursor.getDouble(9);
                double sumAppOpenEcpm = cursor.getDouble(10);
                int interstitialCloses = cursor.getInt(11);
                int rewardedCloses = cursor.getInt(12);
                int appOpenCloses = cursor.getInt(13);
                long sumInterstitialDuration = cursor.getLong(14);
                long sumRewardedDuration = cursor.getLong(15);
                long sumAppOpenDuration = cursor.getLong(16);
                result = new SessionStatsReportEntity(
                        sessionCount, activeTime, totalTime,
                        bannerImpressions, interstitialImpressions, rewardedImpressions, appOpenImpressions,
                        sumBannerEcpm, sumInterstitialEcpm, sumRewardedEcpm, sumAppOpenEcpm,
                        interstitialCloses, rewardedCloses, appOpenCloses,
                        sumInterstitialDuration, sumRewardedDuration, sumAppOpenDuration
                );
            }
        } finally {
            // Both steps run even if reading the cursor throws, and release returns the query
            // object to Room's shared pool.
            cursor.close();
            query.release();
        }
        return result;
    }
}
