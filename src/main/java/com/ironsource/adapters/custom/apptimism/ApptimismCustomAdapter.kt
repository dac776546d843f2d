/*
 * Bridges the IronSource mediation SDK to the Apptimism SDK through one MediationAdapter created
 * at construction. Calls for init, consent, debug and meta data are forwarded to that
 * MediationAdapter. init needs appSettings assigned beforehand, which ApptimismCustomInterstitial
 * does from its network settings. Once the MediationAdapter invokes the activator registered in
 * the constructor, this object also listens to IronSource impressions and reports their revenue to
 * Apptimism while initialized.
 */
package com.ironsource.adapters.custom.apptimism

import android.content.Context
import android.util.Log

import com.apptimism.internal.mediation.MediationAdapter
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.LoadWhileShowSupportState
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.metadata.MetaDataUtils
import com.ironsource.mediationsdk.model.NetworkSettings

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

private const val TAG = "ApptimismCustomAdapter"
private const val CURRENCY = "USD"
private const val MEDIATION_NETWORK = "ironsource"
private const val EVENT_REVENUE = "ironsource_view"

class ApptimismCustomAdapter : BaseAdapter(), ImpressionDataListener {

    /**
     * Single Apptimism-side adapter that every call in this class delegates to; its isInitialized
     * flag gates both init and revenue tracking.
     */
    private val mediationAdapter: MediationAdapter

    /**
     * Guards onActivateImpressionListening so the listener is added to IronSource at most once,
     * even if the activator fires repeatedly or from several threads.
     */
    private val isImpressionListeningActive = AtomicBoolean(false)

    /**
     * Application settings JSON holding sdkKey; init fails with code 1002 while it is null, so it
     * has to be assigned before init runs.
     */
    internal var appSettings: JSONObject? = null

    init {
        mediationAdapter = MediationAdapter.newAdapter()
            .apply {
                // The lambda is only handed to the MediationAdapter here; registration with
                // IronSource happens when it is invoked, not during construction.
                setImpressionListeningActivator { this@ApptimismCustomAdapter.onActivateImpressionListening() }
            }
    }

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        if (mediationAdapter.isInitialized) {
            listener?.onInitSuccess()
            return
        }

        // Rechecked under the lock so that concurrent init calls start the SDK only once; a caller
        // that waited while another initialized reaches the else branch and gets success.
        synchronized(this) {
            if (!mediationAdapter.isInitialized) {

                val settings = appSettings
                if (settings == null) {
                    Log.e(TAG, "applicationSettings is null.")
                    listener?.onInitFailed(
                        1002,
                        "applicationSettings is null."
                    )
                    return
                }

                IronLog.INTERNAL.verbose("$TAG#init with appSettings: $settings")

                // org.json optString returns an empty string when "sdkKey" is absent, so the
                // empty check below reports it through onInitFailed.
                val sdkKey: String = settings.optString("sdkKey")
                if (sdkKey.isEmpty()) {
                    Log.e(TAG, "sdkKey is empty.")
                    listener?.onInitFailed(
                        1002,
                        "sdkKey is empty."
                    )
                    return
                }

                // Any exception from SDK start-up becomes failure code 1000 with the exception
                // text, distinct from the 1002 used for missing configuration.
                try {
                    mediationAdapter.initialize(context, sdkKey)
                    listener?.onInitSuccess()
                } catch (e: Exception) {
                    Log.e(TAG, "Couldn't initialize Apptimism SDK", e)
                    listener?.onInitFailed(
                        1000,
                        "Couldn't initialize Apptimism SDK $e"
                    )
                }

            } else {
                listener?.onInitSuccess()
            }
        }
    }

    /**
     * compareAndSet flips the flag from false to true for exactly one caller; later calls see true
     * and skip.
     */
    internal fun onActivateImpressionListening() {
        if (isImpressionListeningActive.compareAndSet(false, true)) {
            IronSource.addImpressionDataListener(this)
        }
    }

    override fun getNetworkSDKVersion(): String {
        return mediationAdapter.version
    }

    /**
     * @return adapter version
     */
    override fun getAdapterVersion(): String {
        return "0.1.0"
    }

    override fun setAdapterDebug(isDebug: Boolean) {
        super.setAdapterDebug(isDebug)
        mediationAdapter.enableDebug(isDebug)
    }

    override fun setConsent(consent: Boolean) {
        super.setConsent(consent)
        mediationAdapter.setConsent(consent)
    }

    /**
     * Handles meta data coming from IronSource `MediationMetaData` methods:
     * CCPA and child-directed flags are forwarded to the Apptimism SDK.
     */
    override fun setMetaData(key: String?, values: List<String>?) {
        super.setMetaData(key, values)
        // Null or empty key or values are ignored, and only the first value is read, so values
        // ["true", "false"] act as "true".
        if (key.isNullOrEmpty() || values.isNullOrEmpty()) {
            return
        }
        val value = values[0]
        log(TAG, "meta data key = $key, value = $value")
        // CCPA is tested first; a key that is neither CCPA nor is_child_directed only reaches
        // super.
        if (MetaDataUtils.isValidCCPAMetaData(key, value)) {
            mediationAdapter.setDoNotSell(MetaDataUtils.getMetaDataBooleanValue(value))
        } else if (MetaDataUtils.isValidMetaData(key, "is_child_directed", value)) {
            mediationAdapter.setAgeRestrictedUser(MetaDataUtils.getMetaDataBooleanValue(value))
        }
    }

    /**
     * Support for showing ads while loading using this adapter (load while show).
     *
     * @param instanceData instance parameters
     * @return LoadWhileShowSupportState.LOAD_WHILE_SHOW_BY_INSTANCE
     */
    override fun getLoadWhileShowSupportedState(instanceData: NetworkSettings): LoadWhileShowSupportState {
        return LoadWhileShowSupportState.LOAD_WHILE_SHOW_BY_INSTANCE
    }
    /* ****************************
     *    ImpressionDataListener
     ***************************** */

    /**
     * Tracks the revenue of an impression reported by IronSource.
     */
    override fun onImpressionSuccess(impressionData: ImpressionData?) {
        // Impressions arriving before the SDK is initialized, or null ones, are dropped rather
        // than queued.
        if (mediationAdapter.isInitialized && impressionData != null) {
            val revenue = impressionData.revenue
            // Nullable string fields become empty strings so the map holds no nulls; for example a
            // null placement is sent as "", and lifetimeRevenue is sent as text.
            val parameters: Map<String, Any> = mapOf(
                "currency" to CURRENCY,
                "mediationNetwork" to MEDIATION_NETWORK,
                "adNetwork" to impressionData.adNetwork,
                "revenue" to impressionData.revenue,
                "precision" to (impressionData.precision ?: ""),
                "instanceId" to (impressionData.instanceId ?: ""),
                "instanceName" to (impressionData.instanceName ?: ""),
                "adUnit" to (impressionData.adUnit ?: ""),
                "placement" to (impressionData.placement ?: ""),
                "idAuction" to (impressionData.auctionId ?: ""),
                "segmentName" to (impressionData.segmentName ?: ""),
                "lifetimeRevenue" to (impressionData.lifetimeRevenue?.toString() ?: ""),
                "ab" to (impressionData.ab ?: ""),
            )
            // Revenue goes both as the amount argument and inside the parameters map under
            // "revenue".
            mediationAdapter.trackRevenue(
                EVENT_REVENUE,
                revenue!!,
                parameters
            )
        }
    }

    /**
     * Prefixes the message with the tag and routes it, with an optional throwable, through the
     * MediationAdapter's log.
     */
    internal fun log(tag: String, message: String, e: Throwable? = null) {
        mediationAdapter.log("$tag $message", e)
    }
}
