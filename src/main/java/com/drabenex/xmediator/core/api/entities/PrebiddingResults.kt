/*
 * Wraps a list of prebid outcomes in one value.
 */
package com.drabenex.xmediator.core.api.entities

data class PrebiddingResults(val results: List<PrebidResult>)
