/*
 * Implements the session stats DAO over the segmentation_session_stats table. It inserts one row
 * per session, raises per-format impression and close counters with running eCPM and duration
 * sums, writes session durations, and reads one aggregate report over other sessions. The suspend
 * methods hand a callable to CoroutinesRoom.execute, which runs it off the caller's thread and
 * resumes the continuation with the result or the thrown exception. updateDurations is the one
 * blocking method. Every write follows the same order: acquire a shared statement, bind, begin a
 * transaction, execute, mark success, end the transaction, then release the statement.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SessionStatsDao_Impl implements SessionStatsDao {
    /**
     * Database every statement below is bound to; it opens and ends the transactions in each write
     * and is passed to CoroutinesRoom.execute, which picks the executor that runs the callable.
     */
    public final SessionStatsDatabase_Impl __db;
    /**
     * Each statement field is a SharedSQLiteStatement: acquire hands out the cached compiled
     * statement when it is free and a new one when it is in use, so every acquire must be paired
     * with release.
     */
    public final InterstitialCloseUpdate __interstitialCloseUpdate;
    public final InterstitialImpressionUpdate __interstitialImpressionUpdate;
    public final RewardedCloseUpdate __rewardedCloseUpdate;
    public final RewardedImpressionUpdate __rewardedImpressionUpdate;
    /**
     * Writes a whole SessionStatsEntity row; its conflict handling is defined in that adapter, not
     * here.
     */
    public final SessionStatsEntityInsertionAdapter __sessionStatsEntityInsertionAdapter;
    public final UpdateBannerImpsStatement __updateBannerImpsStatement;
    public final UpdateSessionDurationStatement __updateSessionDurationStatement;

    /**
     * Builds every statement against the same database, so acquire, the transactions and release
     * all refer to one database object.
     */
    public SessionStatsDao_Impl(@NonNull SessionStatsDatabase_Impl sessionStatsDatabase_Impl) {
        this.__db = sessionStatsDatabase_Impl;
        this.__sessionStatsEntityInsertionAdapter = new SessionStatsEntityInsertionAdapter(sessionStatsDatabase_Impl);
        this.__updateSessionDurationStatement = new UpdateSessionDurationStatement(sessionStatsDatabase_Impl);
        this.__updateBannerImpsStatement = new UpdateBannerImpsStatement(sessionStatsDatabase_Impl);
        this.__interstitialImpressionUpdate = new InterstitialImpressionUpdate(sessionStatsDatabase_Impl);
        this.__rewardedImpressionUpdate = new RewardedImpressionUpdate(sessionStatsDatabase_Impl);
        new AppOpenImpressionUpdate(sessionStatsDatabase_Impl);
        this.__interstitialCloseUpdate = new InterstitialCloseUpdate(sessionStatsDatabase_Impl);
        this.__rewardedCloseUpdate = new RewardedCloseUpdate(sessionStatsDatabase_Impl);
        new AppOpenCloseUpdate(sessionStatsDatabase_Impl);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public Object insert(final SessionStatsEntity sessionStatsEntity, Continuation<? super Unit> addSessionContinuation) {
        // true makes Room run the callable inside a transaction and resume the continuation with
        // Unit once the insert has finished, or with the exception if it fails.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                SessionStatsDao_Impl.this.__sessionStatsEntityInsertionAdapter.insert(sessionStatsEntity);
                return Unit.INSTANCE;
            }
        }, addSessionContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public Object incrementBannerImpressions(final String sessionId, final double ecpm, Continuation<? super Unit> trackImpressionContinuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                // Binding happens before the transaction begins; the indexes follow the banner
                // statement's placeholders, with eCPM at 1 and the session id at 2.
                SupportSQLiteStatement acquire = SessionStatsDao_Impl.this.__updateBannerImpsStatement.acquire();
                acquire.bindDouble(1, ecpm);
                acquire.bindString(2, sessionId);
                try {
                    // This transaction is nested inside the one CoroutinesRoom.execute opened, so
                    // the change is committed only when that outer transaction ends.
                    SessionStatsDao_Impl.this.__db.beginTransaction();
                    try {
                        // The returned count of changed rows is not checked, so an unknown session
                        // id changes nothing and raises no error.
                        acquire.executeUpdateDelete();
                        // If executeUpdateDelete throws, this line is skipped and endTransaction
                        // rolls the change back.
                        SessionStatsDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SessionStatsDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    // Release sits in the outer finally so the statement goes back to its cache
                    // even when the transaction fails.
                    SessionStatsDao_Impl.this.__updateBannerImpsStatement.release(acquire);
                }
            }
        }, trackImpressionContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public Object incrementInterstitialImpressions(final String sessionId, final double ecpm, Continuation<? super Unit> trackImpressionContinuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = SessionStatsDao_Impl.this.__interstitialImpressionUpdate.acquire();
                // For example, a row with itt_imps 3 and sum_itt_ecpm 4.5 that receives ecpm 1.2
                // ends at 4 and 5.7, so the sum divided by the count gives the average eCPM.
                acquire.bindDouble(1, ecpm);
                acquire.bindString(2, sessionId);
                try {
                    SessionStatsDao_Impl.this.__db.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        SessionStatsDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SessionStatsDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    SessionStatsDao_Impl.this.__interstitialImpressionUpdate.release(acquire);
                }
            }
        }, trackImpressionContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public Object incrementRewardedImpressions(final String sessionId, final double ecpm, Continuation<? super Unit> trackImpressionContinuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                // Same binding and transaction shape as the interstitial path, applied to rew_imps
                // and sum_rew_ecpm.
                SupportSQLiteStatement acquire = SessionStatsDao_Impl.this.__rewardedImpressionUpdate.acquire();
                acquire.bindDouble(1, ecpm);
                acquire.bindString(2, sessionId);
                try {
                    SessionStatsDao_Impl.this.__db.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        SessionStatsDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SessionStatsDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    SessionStatsDao_Impl.this.__rewardedImpressionUpdate.release(acquire);
                }
            }
        }, trackImpressionContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public void updateDurations(String sessionId, long activeDuration, long totalDuration) {
        // This method blocks on the caller's thread; Room's check throws if it is called from a
        // coroutine context inherited from a suspending transaction while running off that
        // transaction's thread.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__updateSessionDurationStatement.acquire();
        // Binds active duration at 1, total duration at 2 and the session id at 3; this order must
        // match the placeholders in UpdateSessionDurationStatement.
        acquire.bindLong(1, activeDuration);
        acquire.bindLong(2, totalDuration);
        acquire.bindString(3, sessionId);
        try {
            // No outer transaction wraps this one, so marking success commits the update when
            // endTransaction runs.
            this.__db.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__updateSessionDurationStatement.release(acquire);
        }
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public Object incrementInterstitialCloses(final String sessionId, final long duration, Continuation<? super Unit> closeEventContinuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = SessionStatsDao_Impl.this.__interstitialCloseUpdate.acquire();
                // itt_closes rises by one and the duration is added to sum_itt_duration; for
                // example, 2 closes with a sum of 30000 and a duration of 5000 become 3 and 35000.
                acquire.bindLong(1, duration);
                acquire.bindString(2, sessionId);
                try {
                    SessionStatsDao_Impl.this.__db.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        SessionStatsDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SessionStatsDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    SessionStatsDao_Impl.this.__interstitialCloseUpdate.release(acquire);
                }
            }
        }, closeEventContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public Object incrementRewardedCloses(final String sessionId, final long duration, Continuation<? super Unit> closeEventContinuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = SessionStatsDao_Impl.this.__rewardedCloseUpdate.acquire();
                // Same shape as the interstitial close, updating rew_closes and sum_rew_duration.
                acquire.bindLong(1, duration);
                acquire.bindString(2, sessionId);
                try {
                    SessionStatsDao_Impl.this.__db.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        SessionStatsDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SessionStatsDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    SessionStatsDao_Impl.this.__rewardedCloseUpdate.release(acquire);
                }
            }
        }, closeEventContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDao
    public Object getSessionStatsReport(final String sessionId, final long since, Continuation<? super SessionStatsReportEntity> generateReportContinuation) {
        // Pooled query with two arguments: the current session id, which the != excludes, and
        // since, an inclusive lower bound on started_at.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("\n        SELECT\n            COUNT(session_id)       AS sessionCount,\n            SUM(active_duration)    AS activeTime,\n            SUM(total_duration)     AS totalTime,\n            SUM(ban_imps)           AS bannerImpressions,\n            SUM(itt_imps)           AS interstitialImpressions,\n            SUM(rew_imps)           AS rewardedImpressions,\n            SUM(apo_imps)           AS appOpenImpressions,\n            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n            SUM(itt_closes)         AS interstitialCloses,\n            SUM(rew_closes)         AS rewardedCloses,\n            SUM(apo_closes)         AS appOpenCloses,\n            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n            SUM(sum_rew_duration)   AS sumRewardedDuration,\n            SUM(sum_apo_duration)   AS sumAppOpenDuration\n        FROM segmentation_session_stats\n        WHERE session_id != ?\n            AND started_at >= ?\n        ", 2);
        acquire.bindString(1, sessionId);
        acquire.bindLong(2, since);
        // false means no transaction is opened; the cancellation signal lets Room abort the read
        // if the coroutine is cancelled.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<SessionStatsReportEntity>() {
            public SessionStatsReportEntity call() throws Exception {
                SessionStatsReportEntity sessionStatsReport;
                // The cursor is closed in finally whether the row is read or a column lookup
                // throws.
                Cursor query = DBUtil.query(SessionStatsDao_Impl.this.__db, acquire, false, null);
                try {
                    // Each name must equal an AS alias in the SQL above; a renamed alias makes
                    // getColumnIndexOrThrow throw.
                    int indexOfSessionCount = CursorUtil.getColumnIndexOrThrow(query, "sessionCount");
                    int indexOfActiveTime = CursorUtil.getColumnIndexOrThrow(query, "activeTime");
                    int indexOfTotalTime = CursorUtil.getColumnIndexOrThrow(query, "totalTime");
                    int indexOfBannerImpressions = CursorUtil.getColumnIndexOrThrow(query, "bannerImpressions");
                    int indexOfInterstitialImpressions = CursorUtil.getColumnIndexOrThrow(query, "interstitialImpressions");
                    int indexOfRewardedImpressions = CursorUtil.getColumnIndexOrThrow(query, "rewardedImpressions");
                    int indexOfAppOpenImpressions = CursorUtil.getColumnIndexOrThrow(query, "appOpenImpressions");
                    int indexOfSumBannerEcpm = CursorUtil.getColumnIndexOrThrow(query, "sumBannerEcpm");
                    int indexOfSumInterstitialEcpm = CursorUtil.getColumnIndexOrThrow(query, "sumInterstitialEcpm");
                    int indexOfSumRewardedEcpm = CursorUtil.getColumnIndexOrThrow(query, "sumRewardedEcpm");
                    int indexOfSumAppOpenEcpm = CursorUtil.getColumnIndexOrThrow(query, "sumAppOpenEcpm");
                    int indexOfInterstitialCloses = CursorUtil.getColumnIndexOrThrow(query, "interstitialCloses");
                    int indexOfRewardedCloses = CursorUtil.getColumnIndexOrThrow(query, "rewardedCloses");
                    int indexOfAppOpenCloses = CursorUtil.getColumnIndexOrThrow(query, "appOpenCloses");
                    int indexOfSumInterstitialDuration = CursorUtil.getColumnIndexOrThrow(query, "sumInterstitialDuration");
                    int indexOfSumRewardedDuration = CursorUtil.getColumnIndexOrThrow(query, "sumRewardedDuration");
                    int indexOfSumAppOpenDuration = CursorUtil.getColumnIndexOrThrow(query, "sumAppOpenDuration");
                    // An aggregate with no GROUP BY yields one row even when no session matches,
                    // with sessionCount 0 and NULL sums. For example, two matching sessions with
                    // itt_imps of 2 and 5 give interstitialImpressions 7.
                    if (query.moveToFirst()) {
                        // Argument order must match SessionStatsReportEntity's constructor: count,
                        // active, total, four impression counts, four eCPM sums, three close
                        // counts, then three duration sums.
                        sessionStatsReport = new SessionStatsReportEntity(query.getInt(indexOfSessionCount), query.getLong(indexOfActiveTime), query.getLong(indexOfTotalTime), query.getLong(indexOfBannerImpressions), query.getLong(indexOfInterstitialImpressions), query.getLong(indexOfRewardedImpressions), query.getLong(indexOfAppOpenImpressions), query.getDouble(indexOfSumBannerEcpm), query.getDouble(indexOfSumInterstitialEcpm), query.getDouble(indexOfSumRewardedEcpm), query.getDouble(indexOfSumAppOpenEcpm), query.getLong(indexOfInterstitialCloses), query.getLong(indexOfRewardedCloses), query.getLong(indexOfAppOpenCloses), query.getLong(indexOfSumInterstitialDuration), query.getLong(indexOfSumRewardedDuration), query.getLong(indexOfSumAppOpenDuration));
                    } else {
                        // Reached only when the cursor holds no row at all.
                        sessionStatsReport = null;
                    }
                    return sessionStatsReport;
                } finally {
                    query.close();
                }
            }

            // The pooled query goes back to Room's pool only when this callable is finalized, not
            // when call returns.
            protected void finalize() {
                acquire.release();
            }
        }, generateReportContinuation);
    }
}
