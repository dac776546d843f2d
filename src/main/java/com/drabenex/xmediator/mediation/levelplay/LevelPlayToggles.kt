/*
 * Holds the debug-log and test-suite switches, which stay false until readFrom runs during
 * initialization.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context

object LevelPlayToggles {

    val enableDebugLogs: Boolean
        get() = enableDebugLogsInitValue

    val enableIntegrationTestSuite: Boolean
        get() = enableIntegrationTestSuiteInitValue

    private var enableDebugLogsInitValue: Boolean = false

    private var enableIntegrationTestSuiteInitValue: Boolean = false

    fun readFrom(initParams: LevelPlayInitParams, context: Context) {
        // The test suite turns on if the init params ask for it or the saved preference flag is
        // set.
        enableIntegrationTestSuiteInitValue =
            initParams.enableIntegrationTestSuite || LevelPlayAdapterPrefs.isTestSuiteFlagSet(context)
        enableDebugLogsInitValue = initParams.enableDebugLogs
    }

}
