/*
 * Exposes static entry points that forward SDK setup calls to XMediatorSdk. Each public call wraps
 * its work in a task posted to mainThreadExecutor, so it returns before the SDK call runs. Results
 * coming back from the SDK are converted to DTOs and handed to the Unity callbacks on
 * backgroundThreadExecutor, not on the thread the SDK used.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toInitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toMediationResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

object XMediatorSdkProxy {

    /**
     * Both executors are held in vars shared by every call on this singleton, and the private
     * helpers below read them at call time.
     */
    private var mainThreadExecutor: Executor = MainThreadExecutor
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    @JvmStatic
    fun initialize(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback,
        mediationCallback: UnityMediationCallback
    ) {
        // The DTO conversion happens inside the posted task, so toInitSettings runs on the main
        // executor rather than on the caller's thread.
        runOnUiThread {
            XMediatorSdk.initialize(
                activity = activity,
                appKey = appKey,
                initSettings = initSettingsDto.toInitSettings(),
                this.initCallback(initCallback, unityVersion),
                this.mediationCallback(mediationCallback),
            )
        }
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread {
            XMediatorSdk.setUserProperties(userProperties.toUserProperties())
        }
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            XMediatorSdk.setConsentInformation(consentInformation.toConsentInformation())
        }
    }

    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            XMediatorSdk.openDebuggingSuite(context)
        }
    }

    /**
     * Builds the lambda that XMediatorSdk calls when initialization finishes, capturing the Unity
     * callback and the version string.
     */
    private fun initCallback(
        callback: UnityInitCallback,
        unityVersion: String
    ): (InitResult) -> Unit = { initResult ->
        runOnBackgroundThread {
            // The Unity callback is told first, and the engine version is logged only afterwards,
            // within the same background task.
            callback.onInitCompleted(initResult.toInitResultDto())
            logUnityVersion(unityVersion)
        }
    }

    /**
     * Makes the same hop to the background executor as initCallback, but for the separate
     * mediation result and without logging.
     */
    private fun mediationCallback(callback: UnityMediationCallback): (MediationResult) -> Unit =
        { mediationResult ->
            runOnBackgroundThread {
                callback.onMediationInitCompleted(mediationResult.toMediationResultDto())
            }
        }

    private fun runOnUiThread(function: () -> Unit) = mainThreadExecutor.execute { function() }

    private fun runOnBackgroundThread(function: () -> Unit) =
        backgroundThreadExecutor.execute { function() }

    private fun logUnityVersion(unityVersion: String) {
        XMediatorLogger.info(Category("INIT")) { "Game engine name: Unity | Game engine version: $unityVersion" }
    }
}
