/*
 * Records one rewarded close for a session and adds the time to close to its duration sum, by
 * running the DAO's shared statement inside a transaction.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateRewardedClosesCallable implements Callable<Object> {
    public final SessionStatsDao_Impl dao;
    public final long timeToClose;
    public final String sessionId;

    public UpdateRewardedClosesCallable(SessionStatsDao_Impl dao, long timeToClose, String sessionId) {
        this.dao = dao;
        this.timeToClose = timeToClose;
        this.sessionId = sessionId;
    }

    @NonNull
    @Override
    public final Object call() {
        SupportSQLiteStatement statement = dao.__rewardedCloseUpdate.acquire();
        // The time to close binds first and the session id second, following the DAO's rewarded
        // close query.
        statement.bindLong(1, timeToClose);
        statement.bindString(2, sessionId);
        try {
            dao.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                dao.__db.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                dao.__db.endTransaction();
            }
        } finally {
            // The statement goes back to the DAO in the outer finally, even when the update fails.
            dao.__rewardedCloseUpdate.release(statement);
        }
    }
}
