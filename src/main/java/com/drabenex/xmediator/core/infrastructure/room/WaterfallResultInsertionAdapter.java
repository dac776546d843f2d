/*
 * Supplies Room with the insert SQL for waterfall_results and binds each WaterfallResultEntity's
 * eight fields into it, in column order.
 */
package com.drabenex.xmediator.core.infrastructure.room;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class WaterfallResultInsertionAdapter extends EntityInsertionAdapter {
    public WaterfallResultInsertionAdapter(XMediatorDatabase_Impl database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        // nullif stores an id of 0 as NULL rather than 0. OR ABORT cancels the statement on a
        // constraint failure.
        return "INSERT OR ABORT INTO `waterfall_results` (`id`,`ad_unit`,`ad_type`,`network`,`session_counter`,`ecpm`,`latency`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull Object entity) {
        // Bind indices 1 to 8 follow the column list in createQuery; reordering either side puts
        // values in the wrong columns.
        WaterfallResultEntity result = (WaterfallResultEntity) entity;
        statement.bindLong(1, result.id);
        statement.bindString(2, result.adUnit);
        statement.bindString(3, result.adType);
        statement.bindString(4, result.network);
        statement.bindLong(5, result.sessionCounter);
        statement.bindDouble(6, result.ecpm);
        statement.bindLong(7, result.latency);
        statement.bindLong(8, result.timestamp);
    }
}
