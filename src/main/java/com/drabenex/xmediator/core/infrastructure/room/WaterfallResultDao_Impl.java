/*
 * Runs each WaterfallResultDao query against the database as a suspend call. Most methods go
 * through read or write. read takes a pooled RoomSQLiteQuery, binds its arguments through bind,
 * and hands the cursor to a Reader inside a Room coroutine call. write compiles a statement and
 * runs it in a transaction. The insert uses WaterfallResultInsertionAdapter instead. The DAO keeps
 * no state beyond the database and that adapter, so one instance serves every caller.
 */
package com.drabenex.xmediator.core.infrastructure.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Hand-written in place of Room's generated DAO. Reads run outside a transaction; the insert and
 * the deletes each run in their own. Values are bound as parameters, in the order of the ? marks.
 */
public final class WaterfallResultDao_Impl implements WaterfallResultDao {
    private final XMediatorDatabase_Impl __db;
    /**
     * Built once with the database and reused for every insert.
     */
    private final WaterfallResultInsertionAdapter __insertionAdapter;

    /**
     * Maps an open cursor to a result. read closes the cursor right after, so the result must not
     * hold on to it.
     */
    private interface Reader<T> {
        T read(Cursor cursor);
    }

    /**
     * summaries reads these four columns by index 0 to 3, so their order here must not change.
     */
    private static final String SUMMARY_COLUMNS = "select ecpm, network, session_counter, timestamp from waterfall_results";

    public WaterfallResultDao_Impl(@NonNull XMediatorDatabase_Impl database) {
        this.__db = database;
        this.__insertionAdapter = new WaterfallResultInsertionAdapter(database);
    }

    @Override
    public Object insert(final WaterfallResultEntity result, Continuation<? super Unit> continuation) {
        // true marks the call as a write. setTransactionSuccessful is reached only if the insert
        // returns, so an exception rolls the row back when endTransaction runs.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            public Unit call() {
                __db.beginTransaction();
                try {
                    __insertionAdapter.insert(result);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPreviousSessionResults(String placementId, long currentSession, int maxSessions,
            Continuation<? super List<WaterfallResultSummary>> continuation) {
        // The four ? marks take placementId, currentSession, maxSessions and currentSession again,
        // which is why currentSession appears twice. maxSessions is widened to long because bind
        // handles only String and Long.
        return read(SUMMARY_COLUMNS + " where ad_unit = ? and session_counter >= (? - ?) and session_counter < ? order by timestamp asc",
                new Object[]{placementId, currentSession, (long) maxSessions, currentSession}, WaterfallResultDao_Impl::summaries, continuation);
    }

    @Override
    public Object getRecentResults(String placementId, int maxResults,
            Continuation<? super List<WaterfallResultSummary>> continuation) {
        // The limit is bound as a long like every other number.
        return read(SUMMARY_COLUMNS + " where ad_unit = ? order by timestamp desc limit ?",
                new Object[]{placementId, (long) maxResults}, WaterfallResultDao_Impl::summaries, continuation);
    }

    @Override
    public Object getResultsForSession(String placementId, long currentSession, int maxResults,
            Continuation<? super List<WaterfallResultSummary>> continuation) {
        return read(SUMMARY_COLUMNS + " where ad_unit = ? and session_counter = ? order by timestamp asc limit ?",
                new Object[]{placementId, currentSession, (long) maxResults}, WaterfallResultDao_Impl::summaries, continuation);
    }

    @Override
    public Object getRecentEcpms(String placementId, long epochLimit, Continuation<? super List<Float>> continuation) {
        return read("select ecpm from waterfall_results where ad_unit = ? and timestamp >= ? order by timestamp asc",
                new Object[]{placementId, epochLimit}, cursor -> {
                    // The list is presized from the cursor's row count, and each row adds column 0
                    // as a float.
                    List<Float> ecpms = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ecpms.add(cursor.getFloat(0));
                    }
                    return ecpms;
                }, continuation);
    }

    @Override
    public Object countSessionResults(long currentSession, String placementId, Continuation<? super Long> continuation) {
        // count(*) always yields one row, so 0L is only the fallback for a cursor with no first
        // row.
        return read("select count(*) from waterfall_results where session_counter = ? and ad_unit = ?",
                new Object[]{currentSession, placementId}, cursor -> cursor.moveToFirst() ? cursor.getLong(0) : 0L, continuation);
    }

    @Override
    public Object getLatestTimestamp(String placementId, Continuation<? super Long> continuation) {
        // firstLong gives null when the placement has no rows, which matches the Long? of the
        // interface.
        return read("select timestamp from waterfall_results where ad_unit = ? order by timestamp desc limit 1",
                new Object[]{placementId}, WaterfallResultDao_Impl::firstLong, continuation);
    }

    @Override
    public Object trimWaterfallResults(int rowsLimit, long epochLimit, Continuation<? super Unit> continuation) {
        // epochLimit is bound before rowsLimit, following the ? marks in the subquery. For
        // example, epochLimit 1000 and rowsLimit 2 with rows at 900, 1100, 1200 and 1300 keeps
        // 1200 and 1300.
        return write("delete from waterfall_results where id NOT IN (select id from waterfall_results where timestamp >= ? order by timestamp desc limit ?)",
                new Object[]{epochLimit, (long) rowsLimit}, continuation);
    }

    @Override
    public Object trimImpressionDetails(int rowsLimit, long epochLimit, Continuation<? super Unit> continuation) {
        return write("delete from impression_details where id NOT IN (select id from impression_details where timestamp >= ? order by timestamp desc limit ?)",
                new Object[]{epochLimit, (long) rowsLimit}, continuation);
    }

    @Override
    public Object getLatestSessionCounter(Continuation<? super Long> continuation) {
        // With no arguments, the empty array leaves bind nothing to do.
        return read("select session_counter from waterfall_results order by timestamp desc limit 1",
                new Object[0], WaterfallResultDao_Impl::firstLong, continuation);
    }

    /**
     * The capacity comes from getCount. Each row becomes one summary, with columns read by
     * position in the order of SUMMARY_COLUMNS.
     */
    private static List<WaterfallResultSummary> summaries(Cursor cursor) {
        List<WaterfallResultSummary> results = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            results.add(new WaterfallResultSummary(cursor.getFloat(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
        }
        return results;
    }

    private static Long firstLong(Cursor cursor) {
        // moveToFirst fails on an empty cursor and isNull catches a stored NULL; both give null,
        // not 0.
        return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
    }

    /**
     * SQLite parameter indexes start at 1, hence i + 1. Any argument that is not a String is cast
     * to Long, so callers pass every number as a boxed long.
     */
    private static void bind(SupportSQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                program.bindString(i + 1, (String) args[i]);
            } else {
                program.bindLong(i + 1, (Long) args[i]);
            }
        }
    }

    private <T> Object read(String sql, Object[] args, Reader<T> reader, Continuation<? super T> continuation) {
        // The query comes from Room's shared pool, sized for args.length, and is bound before
        // dispatch. It returns to the pool in the finally after the cursor closes.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        bind(query, args);
        // false keeps the read out of a transaction. The cancellation signal lets a cancelled
        // coroutine stop the running query.
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<T>() {
            public T call() {
                Cursor cursor = DBUtil.query(__db, query, false, null);
                try {
                    return reader.read(cursor);
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    private Object write(String sql, Object[] args, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                // The statement is compiled and bound before the transaction begins and closed
                // after it ends, on both the success and exception paths. The deleted-row count
                // from executeUpdateDelete is ignored.
                SupportSQLiteStatement statement = __db.compileStatement(sql);
                try {
                    bind(statement, args);
                    __db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    statement.close();
                }
            }
        }, continuation);
    }
}
