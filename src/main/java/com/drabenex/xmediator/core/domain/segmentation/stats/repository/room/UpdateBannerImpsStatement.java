/*
 * Holds the reusable SQL that increments a session's banner impression count and adds an eCPM to
 * its banner sum; the placeholders take the eCPM first and the session id second.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

public final class UpdateBannerImpsStatement extends SharedSQLiteStatement {
    public UpdateBannerImpsStatement(SessionStatsDatabase_Impl database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "\n        UPDATE segmentation_session_stats\n        SET ban_imps = ban_imps + 1,\n            sum_ban_ecpm = sum_ban_ecpm + ?\n        WHERE session_id = ?\n        ";
    }
}
