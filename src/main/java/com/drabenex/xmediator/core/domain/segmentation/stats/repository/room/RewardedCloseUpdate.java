/*
 * Supplies the reusable SQL that records one rewarded close for a session by counting the close
 * and adding its duration to that session's running total.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

public final class RewardedCloseUpdate extends SharedSQLiteStatement {
    public RewardedCloseUpdate(SessionStatsDatabase_Impl sessionStatsDatabase_Impl) {
        super(sessionStatsDatabase_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // Placeholder 1 is the duration and placeholder 2 the session id; a session id with no row
        // updates nothing.
        return "\n        UPDATE segmentation_session_stats\n        SET rew_closes = rew_closes + 1,\n            sum_rew_duration = sum_rew_duration + ?\n        WHERE session_id = ?\n        ";
    }
}
