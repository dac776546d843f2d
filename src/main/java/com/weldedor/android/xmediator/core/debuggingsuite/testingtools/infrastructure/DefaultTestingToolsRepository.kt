package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure

/**
 * Store of the suite's testing tools. Nothing in the tree reads or writes it yet; it is built
 * for TestingToolsService.
 */
class DefaultTestingToolsRepository
