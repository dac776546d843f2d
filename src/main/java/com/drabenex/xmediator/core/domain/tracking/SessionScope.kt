/*
 * Session-level snapshot that wraps the ad repository report.
 */
package com.drabenex.xmediator.core.domain.tracking

data class SessionScope(val adRepositoryReport: AdRepositoryReport)
