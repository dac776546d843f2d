/*
 * Turns a set of LevelPlay network keys into adapter class names. For each name, it uses
 * reflection to replace the classLoader field of that adapter's Class object with an
 * InterceptingClassLoader built on the system class loader. disableAdapters stores the resolved
 * names and then applies the loader to each one. A failure for one class is logged, and the
 * remaining classes are still processed. A class whose field already holds an
 * InterceptingClassLoader is left as it is, so repeated calls do not stack loaders.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.debugCategory
import java.lang.reflect.Field

object AdapterDisabler {

    // Known LevelPlay network keys mapped to their adapter class names
    private val allLPAdapters = mapOf(
        "applovin" to "com.ironsource.adapters.applovin.AppLovinAdapter",
        "aps" to "com.ironsource.adapters.aps.APSAdapter",
        "bidmachine" to "com.ironsource.adapters.bidmachine.BidMachineAdapter",
        "bigo" to "com.ironsource.adapters.bigo.BigoAdapter",
        "chartboost" to "com.ironsource.adapters.chartboost.ChartboostAdapter",
        "facebook" to "com.ironsource.adapters.facebook.FacebookAdapter",
        "google" to "com.ironsource.adapters.admob.AdMobAdapter",
        "hyprmx" to "com.ironsource.adapters.hyprmx.HyprMXAdapter",
        "inmobi" to "com.ironsource.adapters.inmobi.InMobiAdapter",
        "fyber" to "com.ironsource.adapters.fyber.FyberAdapter",
        "maio" to "com.ironsource.adapters.maio.MaioAdapter",
        "mintegral" to "com.ironsource.adapters.mintegral.MintegralAdapter",
        "mobilefuse" to "com.ironsource.adapters.MobileFuseAdapter",
        "moloco" to "com.ironsource.adapters.moloco.MolocoAdapter",
        "ogury" to "com.ironsource.adapters.ogury.OguryAdapter",
        "pangle" to "com.ironsource.adapters.pangle.PangleAdapter",
        "smaato" to "com.ironsource.adapters.smaato.SmaatoAdapter",
        "superawesome" to "com.ironsource.adapters.superawesome.SuperAwesomeAdapter",
        "unityads" to "com.ironsource.adapters.unityads.UnityAdsAdapter",
        "verve" to "com.ironsource.adapters.verve.VerveAdapter",
        "vkadnetwork" to "com.ironsource.adapters.mytarget.MyTargetAdapter",
        "vungle" to "com.ironsource.adapters.vungle.VungleAdapter",
        "yandex" to "com.ironsource.adapters.yandex.YandexAdapter",
    )

    /**
     * Adapter class names from the most recent disableAdapters call. It is null until the first
     * call, and each call replaces the set rather than adding to it.
     */
    private var disabledAdapters: Set<String>? = null

    fun disableAdapters(adaptersDisabled: Set<String>) {
        // Keys that are not in allLPAdapters are dropped silently, so {"google", "foo"} becomes
        // just the AdMobAdapter class name. An empty input leaves an empty set, and nothing is
        // applied.
        disabledAdapters = adaptersDisabled.mapNotNull {
            allLPAdapters[it]
        }.toSet()
        applyCustomClassLoaderToSDK()
    }

    private fun applyCustomClassLoaderToSDK() {
        // Each class gets its own try, so a class that cannot be found, or whose field cannot be
        // reached, only logs an error and does not stop the loop.
        disabledAdapters?.forEach { className ->
            try {
                applyCustomClassloader(className)
            } catch (e: Exception) {
                XMediatorLogger.error(debugCategory) { "Failed to apply Custom ClassLoader for $className ${e.message}" }
            }
        }
    }

    private fun applyCustomClassloader(className: String) {
        // Class.forName loads and initialises the adapter class, so the class must be present.
        // Because adapterClass.javaClass is java.lang.Class, the classLoader field is looked up on
        // Class itself and then read and written on this adapter's Class object.
        val adapterClass = Class.forName(className)
        val classLoaderField: Field = adapterClass.javaClass.getDeclaredField("classLoader")
        classLoaderField.isAccessible = true

        // Skips a class that already carries an interceptor, so a second disableAdapters call with
        // the same key does not wrap it again.
        if (classLoaderField.get(adapterClass) is InterceptingClassLoader) {
            return
        }

        // Set a custom ClassLoader to intercept class loading calls in runtime
        val systemLoader = ClassLoader.getSystemClassLoader()
        // The interceptor is given the adapter's own class name as its blocked prefix.
        classLoaderField.set(adapterClass, InterceptingClassLoader(systemLoader, className))
        XMediatorLogger.debug(debugCategory) { "Custom ClassLoader set for $className" }
    }
}
