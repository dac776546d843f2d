/*
 * Contract of the debugging suite's store: callers pass in app details, the DataStore, the
 * initialization request and its result through setters, and read app details, initialization
 * status and user id back as Flows.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

interface DebuggingSuiteRepository {

    fun getAppDetails(): Flow<AppDetails>

    fun getInitializationStatus(): Flow<InitializationStatus>

    fun getUserId(): Flow<String>

    fun init()

    fun isLoomitScope(): Boolean

    fun setAppDetails(appDetails: AppDetails)

    /**
     * The caller supplies the Preferences DataStore through this setter.
     */
    fun setDataStore(dataStore: DataStore<Preferences>)

    fun setDebuggingSuiteOpened()

    fun setInitializationRequest(initRequest: InitializationRequest)

    /**
     * The result comes as an Either that holds either an InitResult.Error or an InitResponse.
     */
    fun setInitializationResult(result: Either<InitResult.Error, InitResponse>)

    /**
     * A suspending call that resumes with the opened flag.
     */
    suspend fun wasDebuggingSuiteOpened(): Boolean
}
