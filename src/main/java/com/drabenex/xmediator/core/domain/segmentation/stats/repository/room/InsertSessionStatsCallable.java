/*
 * Inserts one session stats row inside a database transaction, using the insertion adapter and
 * database held by the DAO it is given; call returns Unit once the row is committed.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertSessionStatsCallable implements Callable<Object> {
    public final SessionStatsDao_Impl dao;
    public final SessionStatsEntity entity;

    public InsertSessionStatsCallable(SessionStatsDao_Impl dao, SessionStatsEntity entity) {
        this.dao = dao;
        this.entity = entity;
    }

    @NonNull
    @Override
    public final Object call() {
        dao.__db.beginTransaction();
        try {
            // A duplicate session id makes the insert throw, which skips setTransactionSuccessful,
            // so endTransaction rolls the transaction back.
            dao.__sessionStatsEntityInsertionAdapter.insert(entity);
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
        }
    }
}
