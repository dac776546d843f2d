/*
 * Turns a domain BatchRequest into a BatchRequestDTO and sends it with EventsApi.postEvents. The
 * two toDto extensions copy each event and the app, SDK and session stats blocks field by field.
 * sendBatchRequest maps the HTTP outcome to Either, so callers get failures as HttpError values.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEvent
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequest
import com.drabenex.xmediator.core.infrastructure.api.EventsApi
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.BatchRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.DiscardedBidInstance
import com.drabenex.xmediator.core.infrastructure.dto.EventDto
import com.drabenex.xmediator.core.infrastructure.dto.SegmentStatsDto.SegmentStatsMapper.toSegmentStatsList
import com.drabenex.xmediator.core.infrastructure.dto.ShowDetailsDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkVersionDto
import java.net.SocketTimeoutException

/**
 * Posts event batches to xmediator/events; any 2xx answer counts as sent.
 */
internal class ApiBatchEventsRepository(private val eventsApi: EventsApi) : NotifierRepository {

    /**
     * Timeouts are caught before the general Exception so they keep their own HttpError. Anything
     * else thrown, including errors while the DTO is built, becomes Unexpected with the
     * exception's text.
     */
    override suspend fun sendBatchRequest(batchRequest: BatchRequest): Either<HttpError, Unit> = try {
        val response = eventsApi.postEvents(batchRequest.toDto())
        if (response.isSuccessful) {
            Either.Success(Unit)
        } else {
            // A non-2xx answer keeps only its status code; for example, a 503 gives
            // Unexpected("HTTP 503").
            Either.Error(HttpError.Unexpected("HTTP ${response.code()}"))
        }
    } catch (e: SocketTimeoutException) {
        Either.Error(HttpError.SocketTimeout)
    } catch (e: Exception) {
        Either.Error(HttpError.Unexpected(e.toString()))
    }

    /**
     * The four appDetails fields are passed by position, so their order must follow AppDto's
     * constructor.
     */
    private fun BatchRequest.toDto() = BatchRequestDTO(
        events = events.map { it.toDto() },
        app = AppDto(appDetails.appKey, appDetails.platform, appDetails.bundleId, appDetails.appVersion),
        sdk = appDetails.toSdkVersionDto(),
        sessionStatsReportTimeSeries = sessionStatsReportTimeSeries.toSegmentStatsList(),
    )

    /**
     * Fields that depend on a winner are null when winnerInstance is null. ecpm values are widened
     * to Double. A missing showDetails or discarded list stays null and does not become empty.
     */
    private fun BatchEvent.toDto() = EventDto(
        id = id,
        event = event.value,
        timestamp = timestamp,
        sessionId = sessionId,
        placementId = placementId,
        type = type.value,
        waterfallId = result.waterfallId,
        network = winnerInstance?.instanceResolution?.network,
        ecpm = winnerInstance?.ecpm?.toDouble(),
        userProperties = UserPropertiesDto(userProperties.userId, userProperties.customProperties.all),
        stats = stats,
        consent = ConsentDTO.from(consent),
        showDetails = showDetails?.let { ShowDetailsDto(it.elapsedTime, it.lastTime, it.showError?.message) },
        device = DeviceDto(device.osVersion, device.manufacturer, device.model, device.language),
        discardedBidInstances = discardedCachedInstances?.map { DiscardedBidInstance(it.id, it.lossEcpm.toDouble()) },
        adSpace = adSpace,
    )
}
