/*
 * Supplies the reusable SQL that records one app-open impression for a session by counting it and
 * adding its eCPM to that session's running sum.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

public final class AppOpenImpressionUpdate extends SharedSQLiteStatement {
    public AppOpenImpressionUpdate(SessionStatsDatabase_Impl sessionStatsDatabase_Impl) {
        super(sessionStatsDatabase_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // Placeholder 1 is the eCPM and placeholder 2 the session id; a session id with no row
        // updates nothing.
        return "\n        UPDATE segmentation_session_stats\n        SET apo_imps = apo_imps + 1,\n            sum_apo_ecpm = sum_apo_ecpm + ?\n        WHERE session_id = ?\n        ";
    }
}
