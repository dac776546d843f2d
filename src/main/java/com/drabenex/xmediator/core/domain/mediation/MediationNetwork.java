/*
 * Defines an ad network that, beyond the initialization it inherits from InitializableNetwork, can
 * build adapters for banner, rewarded and interstitial ads. Each factory is a Kotlin suspending
 * call that yields an Either holding an AdapterLoadError or the built adapter. All three are
 * abstract here, so every implementation must provide them. DefaultImpls offers static helpers
 * that delegate to MediationNetwork$_CC, so a network can answer with the UnsupportedType error
 * for ad types it does not handle.
 */
package com.drabenex.xmediator.core.domain.mediation;

import android.app.Activity;
import android.app.Application;

import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.banner.BannerSize;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface MediationNetwork extends InitializableNetwork {

    /**
     * Only the banner factory takes a BannerSize; adConfig is a string-keyed map whose values are
     * passed through to the network unchanged.
     */
    Object createBannerAdapter(
        @NotNull BannerSize size,
        @NotNull Map<String, ?> adConfig,
        @NotNull Application applicationContext,
        @NotNull WeakReference<Activity> activityRef,
        @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BannerAdapter>> $completion);

    /**
     * The result reaches the caller either as the returned Object or through the Continuation when
     * the call suspends.
     */
    Object createRewardedAdapter(
        @NotNull Map<String, ?> adConfig,
        @NotNull Application applicationContext,
        @NotNull WeakReference<Activity> activityRef,
        @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends RewardedAdapter>> $completion);

    /**
     * The activity is held through a WeakReference, so an adapter built here does not by itself
     * keep the activity from being collected.
     */
    Object createInterstitialAdapter(
        @NotNull Map<String, ?> adConfig,
        @NotNull Application applicationContext,
        @NotNull WeakReference<Activity> activityRef,
        @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends InterstitialAdapter>> $completion);

    /**
     * Static helpers an implementation calls from its override to reuse the unsupported-type
     * fallback. Each one takes the network as an explicit first argument.
     */
    final class DefaultImpls {
        @Deprecated
        public static Object createBannerAdapter(@NotNull MediationNetwork network, @NotNull BannerSize size, @NotNull Map<String, ?> adConfig, @NotNull Application applicationContext, @NotNull WeakReference<Activity> activityRef, @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BannerAdapter>> $completion) {
            return MediationNetwork$_CC.$default$createBannerAdapter(network, size, adConfig, applicationContext, activityRef, $completion);
        }

        @Deprecated
        public static Object createRewardedAdapter(@NotNull MediationNetwork network, @NotNull Map<String, ?> adConfig, @NotNull Application applicationContext, @NotNull WeakReference<Activity> activityRef, @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends RewardedAdapter>> $completion) {
            return MediationNetwork$_CC.$default$createRewardedAdapter(network, adConfig, applicationContext, activityRef, $completion);
        }

        @Deprecated
        public static Object createInterstitialAdapter(@NotNull MediationNetwork network, @NotNull Map<String, ?> adConfig, @NotNull Application applicationContext, @NotNull WeakReference<Activity> activityRef, @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends InterstitialAdapter>> $completion) {
            return MediationNetwork$_CC.$default$createInterstitialAdapter(network, adConfig, applicationContext, activityRef, $completion);
        }
    }
}
