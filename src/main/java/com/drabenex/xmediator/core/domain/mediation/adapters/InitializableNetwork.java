package com.drabenex.xmediator.core.domain.mediation.adapters;

import android.app.Activity;
import android.content.Context;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a (client or server) mediation network that can be initialized and check if it was already initialized.
 */
public interface InitializableNetwork {

    /**
     * Initialize the network.
     */
    Object initialize(@NotNull Map<String, ?> extraParameters, @NotNull Context context, @NotNull WeakReference<Activity> activity, @NotNull Continuation<? super Either<? extends AdapterLoadError, Unit>> continuation);
    
    /**
     * Check if the network is already initialized.
     */
    Object isInitialized(@NotNull Map<String, ?> adapterConfiguration, @NotNull Context context, @NotNull Continuation<? super Either<? extends AdapterLoadError, Boolean>> continuation);

}
