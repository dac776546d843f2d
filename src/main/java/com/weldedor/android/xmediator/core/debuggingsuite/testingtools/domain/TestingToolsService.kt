package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository

/**
 * The suite's testing tools over the session's network partners. Only built by the SDK's
 * dependencies; no screen in the tree calls it.
 */
class TestingToolsService(
    @Suppress("unused") private val x3mNetworkRepository: X3MInMemoryNetworkRepository,
    @Suppress("unused") private val testingToolsRepository: DefaultTestingToolsRepository,
)
