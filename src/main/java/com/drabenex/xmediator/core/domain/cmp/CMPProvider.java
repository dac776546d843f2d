/*
 * Defines the contract for a consent-management provider. It reports its name and version, says
 * whether a privacy form is available, and can reset its state for a context. It can gather
 * consent, refresh consent information, show the privacy options form, and say whether ads may be
 * requested. The consent operations take a weak activity reference plus the application, so an
 * implementation does not keep the activity alive. They report the outcome as an Either holding
 * either a CMPError or Unit.
 */
package com.drabenex.xmediator.core.domain.cmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drabenex.xmediator.core.domain.core.Either;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CompletableDeferred;

import org.jetbrains.annotations.NotNull;

public interface CMPProvider {

    @NotNull
    String getCMPName();

    @NotNull
    String getCMPVersion();

    boolean isPrivacyFormAvailable(@NotNull Context context);

    void reset(@NotNull Context context);

    /**
     * Kotlin suspending signature: the Continuation receives the Either result, and the returned
     * Object is either that result or the coroutine-suspended marker.
     */
    Object gatherConsentIfRequired(
            @NotNull WeakReference<Activity> activityRef,
            @NotNull Application applicationContext,
            @NotNull Continuation<? super Either<? extends CMPError, Unit>> $completion);

    /**
     * Unlike the suspending methods, this returns a CompletableDeferred at once; callers await or
     * poll it for the Either outcome.
     */
    @NotNull
    CompletableDeferred<Either<CMPError, Unit>> requestConsentInfoUpdate(
            @NotNull WeakReference<Activity> activityRef, @NotNull Application applicationContext, @NotNull CMPParams cmpParams
    );

    Object showPrivacyOptionsForm(
            @NotNull WeakReference<Activity> activityRef,
            @NotNull Application applicationContext,
            @NotNull Continuation<? super Either<? extends CMPError, Unit>> $completion);

    boolean canRequestAds(@NotNull WeakReference<Activity> activityRef, @NotNull Application applicationContext);
}
