/*
 * Supplies the fallback behavior for MediationNetwork's three adapter factories, for banner,
 * rewarded and interstitial ads. Each fallback returns an error Either carrying
 * AdapterLoadError.UnsupportedType right away. The $default$ entry points take raw-typed arguments
 * and forward them unchanged to the matching typed suspendImpl method.
 * MediationNetwork.DefaultImpls calls these entry points, so a network gets the unsupported result
 * by delegating there.
 */
package com.drabenex.xmediator.core.domain.mediation;

import android.app.Activity;
import android.app.Application;

import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.banner.BannerSize;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class MediationNetwork$_CC {

    // Default implementations: a network that doesn't override an adapter factory reports the type as unsupported.

    public static Object createBannerAdapter$suspendImpl(MediationNetwork network, BannerSize size, Map<String, ? extends Object> adConfig, Application applicationContext, WeakReference<Activity> activityRef, Continuation<? super Either<? extends AdapterLoadError, ? extends BannerAdapter>> $completion) {
        // The result is returned directly instead of the suspended marker, so the call completes
        // synchronously and the Continuation is never resumed later.
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    public static Object createRewardedAdapter$suspendImpl(MediationNetwork network, Map<String, ? extends Object> adConfig, Application applicationContext, WeakReference<Activity> activityRef, Continuation<? super Either<? extends AdapterLoadError, ? extends RewardedAdapter>> $completion) {
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    public static Object createInterstitialAdapter$suspendImpl(MediationNetwork network, Map<String, ? extends Object> adConfig, Application applicationContext, WeakReference<Activity> activityRef, Continuation<? super Either<? extends AdapterLoadError, ? extends InterstitialAdapter>> $completion) {
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }

    /**
     * Raw Map and WeakReference parameters pass straight into the generic suspendImpl signature as
     * unchecked conversions; the arguments are not inspected.
     */
    public static Object $default$createBannerAdapter(MediationNetwork $this, @NotNull BannerSize size, @NotNull Map adConfig, @NotNull Application applicationContext, @NotNull WeakReference activityRef, @NotNull Continuation $completion) {
        return createBannerAdapter$suspendImpl($this, size, adConfig, applicationContext, activityRef, $completion);
    }

    /**
     * Same forwarding pattern as the banner entry point, minus the size argument that only banners
     * take.
     */
    public static Object $default$createRewardedAdapter(MediationNetwork $this, @NotNull Map adConfig, @NotNull Application applicationContext, @NotNull WeakReference activityRef, @NotNull Continuation $completion) {
        return createRewardedAdapter$suspendImpl($this, adConfig, applicationContext, activityRef, $completion);
    }

    /**
     * Same forwarding pattern as the rewarded entry point, targeting the interstitial fallback.
     */
    public static Object $default$createInterstitialAdapter(MediationNetwork $this, @NotNull Map adConfig, @NotNull Application applicationContext, @NotNull WeakReference activityRef, @NotNull Continuation $completion) {
        return createInterstitialAdapter$suspendImpl($this, adConfig, applicationContext, activityRef, $completion);
    }

}
