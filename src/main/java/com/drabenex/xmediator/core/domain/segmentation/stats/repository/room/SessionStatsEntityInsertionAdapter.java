/*
 * Supplies the insert statement for a session stats row and binds a SessionStatsEntity into it.
 * The id, start time and both durations come from the entity, and every ad counter and sum starts
 * at zero.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SessionStatsEntityInsertionAdapter extends EntityInsertionAdapter {
    public SessionStatsEntityInsertionAdapter(SessionStatsDatabase_Impl database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        // OR ABORT makes a second row with an existing session_id fail with a constraint error
        // instead of replacing the first row.
        return "INSERT OR ABORT INTO `segmentation_session_stats` (`session_id`,`started_at`,`active_duration`,`total_duration`,`ban_imps`,`sum_ban_ecpm`,`itt_imps`,`sum_itt_ecpm`,`itt_closes`,`sum_itt_duration`,`rew_imps`,`sum_rew_ecpm`,`rew_closes`,`sum_rew_duration`,`apo_imps`,`sum_apo_ecpm`,`apo_closes`,`sum_apo_duration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull Object item) {
        // Positions 1 to 18 follow the column list in createQuery; any item that is not a
        // SessionStatsEntity throws ClassCastException.
        SessionStatsEntity entity = (SessionStatsEntity) item;
        statement.bindString(1, entity.getSessionId());
        statement.bindLong(2, entity.getStartedAt());
        statement.bindLong(3, entity.getActiveDuration());
        statement.bindLong(4, entity.getTotalDuration());
        // Positions 5 to 18 are bound as literal zeros, so these counters can grow only later,
        // through the DAO's increment updates.
        statement.bindLong(5, 0);
        statement.bindDouble(6, 0.0);
        statement.bindLong(7, 0);
        statement.bindDouble(8, 0.0);
        statement.bindLong(9, 0);
        statement.bindLong(10, 0);
        statement.bindLong(11, 0);
        statement.bindDouble(12, 0.0);
        statement.bindLong(13, 0);
        statement.bindLong(14, 0);
        statement.bindLong(15, 0);
        statement.bindDouble(16, 0.0);
        statement.bindLong(17, 0);
        statement.bindLong(18, 0);
    }
}
