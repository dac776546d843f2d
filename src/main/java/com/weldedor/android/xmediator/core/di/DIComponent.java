/*
 * Builds the SDK's ad API objects and the CMPProviderService from one static holder, and keeps the
 * test and verbose flags. The static initializer creates one NotifiedEcpmService shared by every
 * interstitial and rewarded object built here. It also sets up a lazy CoroutineDispatchers that is
 * created on the first provideCMPProviderService call and reused after that. Each provide method
 * returns a new object graph on every call.
 */
package com.weldedor.android.xmediator.core.di;

import com.drabenex.xmediator.core.domain.cmp.CMPProviderService;
import com.drabenex.xmediator.core.domain.cmp.CmpConfig;
import com.drabenex.xmediator.core.utils.CoroutineDispatchers;
import com.weldedor.android.xmediator.core.api.BannerAds;
import com.weldedor.android.xmediator.core.api.InterstitialAds;
import com.weldedor.android.xmediator.core.api.RewardedAds;
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier;
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory;
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService;
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory;
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds;
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier;
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory;
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class DIComponent {

    @NotNull
    public static final DIComponent INSTANCE = new DIComponent();
    /**
     * Every AutoLoadingAdFactory built by provideInterstitialAds and provideRewardedAds receives
     * this same instance.
     */
    @NotNull
    public static final NotifiedEcpmService notifiedEcpmService;
    /**
     * This is a raw kotlin Lazy, so each read must cast its value. Because LazyKt.lazy without a
     * mode synchronizes the first access, concurrent callers all get one CoroutineDispatchers.
     */
    @NotNull
    public static final Lazy serviceLocator$delegate;
    /**
     * These are plain static fields with no volatile or locking. startWith and the setters write
     * them, and the getters read them directly.
     */
    public static boolean test;
    public static boolean verbose;

    /**
     * Initializer for the lazy delegate, which runs only on the first getValue call.
     */
    public static final CoroutineDispatchers serviceLocator_delegate$lambda$1() {
        return new CoroutineDispatchers();
    }

    @NotNull
    public final NotifiedEcpmService getNotifiedEcpmService$com_weldedor_android_xmediator_core() {
        return notifiedEcpmService;
    }

    public final boolean getTest$com_weldedor_android_xmediator_core() {
        return test;
    }

    public final void setTest$com_weldedor_android_xmediator_core(boolean value) {
        test = value;
    }

    public final boolean getVerbose$com_weldedor_android_xmediator_core() {
        return verbose;
    }

    public final void setVerbose$com_weldedor_android_xmediator_core(boolean value) {
        verbose = value;
    }

    @NotNull
    public final BannerAds provideBannerAds() {
        // One notifier goes to both BannerAds and its BannerWrapperFactory, so both hold the same
        // instance; each call creates a new notifier.
        BannerEventNotifier notifier = new BannerEventNotifier(null, 1, null);
        return new BannerAds(notifier, new BannerWrapperFactory(notifier));
    }

    @NotNull
    public final CMPProviderService provideCMPProviderService() {
        // Each call returns a new service with the default CmpConfig, but all of them share the
        // one lazily built CoroutineDispatchers.
        return new CMPProviderService(
                CmpConfig.DEFAULT,
                (CoroutineDispatchers) serviceLocator$delegate.getValue()
        );
    }

    @NotNull
    public final InterstitialAds provideInterstitialAds() {
        // The wiring matches provideRewardedAds except for the wrapper factory. The fresh notifier
        // goes to both InterstitialAds and its wrapper factory, while the eCPM service is the
        // shared static one.
        FullscreenEventNotifier notifier = new FullscreenEventNotifier(null, 1, null);
        return new InterstitialAds(notifier, new FullscreenAds(new AutoLoadingAdFactory(
                new InterstitialFullscreenWrapperFactory(notifier),
                notifiedEcpmService
        )));
    }

    @NotNull
    public final RewardedAds provideRewardedAds() {
        FullscreenEventNotifier notifier = new FullscreenEventNotifier(null, 1, null);
        return new RewardedAds(notifier, new FullscreenAds(new AutoLoadingAdFactory(
                new RewardedFullscreenWrapperFactory(notifier),
                notifiedEcpmService
        )));
    }

    public final void startWith(boolean isTest, boolean isVerbose) {
        test = isTest;
        verbose = isVerbose;
    }

    /**
     * The constructor is private, so INSTANCE is the only instance. It must stay empty, because it
     * runs before the static block assigns notifiedEcpmService.
     */
    private DIComponent() {
    }

    static {
        // The (null, 1, null) arguments leave the first constructor parameter at its Kotlin
        // default value; each notifier above is built the same way.
        notifiedEcpmService = new NotifiedEcpmService(null, 1, null);
        serviceLocator$delegate = LazyKt.lazy(DIComponent::serviceLocator_delegate$lambda$1);
    }
}
