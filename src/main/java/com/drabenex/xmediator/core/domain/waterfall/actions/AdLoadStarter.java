/*
 * Declares a suspending start of one adapter load. Given the adapter loader, its configuration,
 * the Application and a weak reference to an Activity, it resumes with an Either that holds an
 * AdapterLoadError or a Loadable.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import android.app.Activity;
import android.app.Application;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.AdapterLoader;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration;

import java.lang.ref.WeakReference;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface AdLoadStarter {
    /**
     * The return type is Object because Java sees a Kotlin suspend function, which may return a
     * suspension marker instead of the result.
     */
    Object startLoad(@NotNull AdapterLoader adapterLoader, @NotNull AdapterConfiguration adapterConfiguration, @NotNull Application application, @NotNull WeakReference<Activity> weakReference, @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends Loadable>> continuation);
}
