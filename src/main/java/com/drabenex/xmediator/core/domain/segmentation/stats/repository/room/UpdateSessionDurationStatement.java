/*
 * Holds the reusable SQL that overwrites a session's active and total durations; it binds the
 * active duration first, the total duration second and the session id third, and the values
 * replace the old ones instead of adding to them.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSessionDurationStatement extends SharedSQLiteStatement {
    public UpdateSessionDurationStatement(SessionStatsDatabase_Impl database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "\n            UPDATE segmentation_session_stats\n            SET active_duration = ?,\n                total_duration = ?\n            WHERE session_id = ?\n        ";
    }
}
