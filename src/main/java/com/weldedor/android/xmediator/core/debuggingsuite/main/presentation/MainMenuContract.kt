package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow

/**
 * The suite's main menu: the network under test (null when none) and whether testing tools show.
 */
interface MainMenuContract {
    val selectedNetwork: Flow<String?>
    val showTestingTools: Flow<Boolean>

    fun onCleared()

    fun onFinishTestClicked()
}

/**
 * The A/B test group forced on this device, shown on the main menu.
 */
data class ForcedABTestUI(val id: Int, val name: String, val group: String)
