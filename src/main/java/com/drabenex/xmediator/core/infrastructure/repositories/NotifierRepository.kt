package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequest

/**
 * Sends a batch of tracked events to the back end.
 */
internal interface NotifierRepository {
    suspend fun sendBatchRequest(batchRequest: BatchRequest): Either<HttpError, Unit>
}
