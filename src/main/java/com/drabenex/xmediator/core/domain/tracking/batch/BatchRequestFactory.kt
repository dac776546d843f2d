package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.core.AppDetails

/**
 * Gives each batch request the app it is sent for.
 */
internal class BatchRequestFactory(val appDetails: AppDetails)
