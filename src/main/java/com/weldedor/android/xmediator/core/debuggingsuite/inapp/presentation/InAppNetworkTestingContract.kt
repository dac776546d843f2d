package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

/**
 * The in-app network testing screen: the testable networks, and where to go next.
 */
interface InAppNetworkTestingContract {
    val networks: Flow<List<NetworkUI>>
    val navigation: Flow<Navigation>

    fun onNetworkSelected(position: Int)

    fun stopTest()

    fun onCleared()
}

/**
 * One testable network row.
 */
data class NetworkUI(val name: String, val selected: Boolean)

/**
 * Where the testing screen sends the user.
 */
sealed interface Navigation {
    object Back : Navigation
}
