/*
 * Defines the data the debugging suite reads and writes. App details, initialization status and
 * user id are exposed as flows, while setters supply the app details, a DataStore, the
 * initialization request and its result. Whether the suite was opened is written by
 * setDebuggingSuiteOpened and read back by the suspending wasDebuggingSuiteOpened.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.domain.core.AppDetails;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse;
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest;
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface DebuggingSuiteRepository {

    @NotNull
    Flow<AppDetails> getAppDetails();

    @NotNull
    Flow<InitializationStatus> getInitializationStatus();

    @NotNull
    Flow<String> getUserId();

    void init();

    boolean isLoomitScope();

    void setAppDetails(@NotNull AppDetails appDetails);

    void setDataStore(@NotNull DataStore<Preferences> dataStore);

    void setDebuggingSuiteOpened();

    void setInitializationRequest(@NotNull InitializationRequest initRequest);

    /**
     * The result holds an InitResult.Error on failure or an InitResponse on success.
     */
    void setInitializationResult(@NotNull Either<? extends InitResult.Error, InitResponse> result);

    /**
     * It takes a Continuation, so Kotlin callers use it as a suspend function that yields a
     * Boolean.
     */
    Object wasDebuggingSuiteOpened(@NotNull Continuation<? super Boolean> $completion);
}
