package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.weldedor.android.xmediator.core.debuggingsuite.debug.addActionRow
import com.weldedor.android.xmediator.core.debuggingsuite.debug.addRow
import com.weldedor.android.xmediator.core.debuggingsuite.debug.copyToClipboard
import com.weldedor.android.xmediator.core.debuggingsuite.debug.readApplicationId
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The debugging suite: one list of the suite's rows (the tree's addRow helpers) for the app
 * facts, the integration report, in-app network testing, the A/B tests and the ad events.
 */
class DebuggingSuiteActivity : Activity() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var rows: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(rows) })
        XMediatorDependencies.debuggingSuiteRepository.value.setDebuggingSuiteOpened()
        scope.launch { showRows() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private suspend fun showRows() {
        rows.removeAllViews()
        val appId = readApplicationId(this)
        rows.addRow("AdMob application id", appId ?: "Not set") { appId?.let { copyToClipboard(this, it) } }

        GetMediationsInfo(XMediatorDependencies.mediationService.value, XMediatorDependencies.networkRepository.value)
            .execute()
            .forEach { mediation ->
                rows.addRow(mediation.name, versions(mediation.sdkVersion, mediation.adapterVersion, mediation.missingAdapter)) {}
                mediation.networks.forEach { network ->
                    rows.addRow("${mediation.name} · ${network.name}", versions(network.sdkVersion, network.adapterVersion, network.missingAdapter)) {}
                }
            }

        val selected = XMediatorDependencies.getSelectedNetwork.value.execute()
        XMediatorDependencies.networkStatusService.value.getNetworksStatus().forEach { status ->
            when (status) {
                is NetworkStatus.Successful -> rows.addActionRow(status.name, if (status.name == selected) "Testing" else "Tap to test only this network") {
                    scope.launch {
                        SaveSelectedNetwork(XMediatorDependencies.selectedNetworkRepository.value).execute(status)
                        showRows()
                    }
                }
                is NetworkStatus.AdapterMissing -> rows.addRow(status.name, "Adapter missing: ${status.classname}") {}
            }
        }
        if (selected != null) {
            rows.addActionRow("Stop network test", selected) {
                scope.launch {
                    ClearSelectedNetwork(XMediatorDependencies.selectedNetworkRepository.value).execute()
                    showRows()
                }
            }
        }

        val abTests = XMediatorDependencies.abTestService.value
        abTests.getList().forEach { test ->
            val next = test.groups.getOrNull((test.groups.indexOf(test.forcedGroup) + 1))
            rows.addActionRow("A/B test ${test.name}", "Group ${test.forcedGroup ?: test.defaultGroup} (tap for the next)") {
                scope.launch {
                    if (next == null) abTests.unforceGroup(test.id) else abTests.forceGroup(test.id, next)
                    showRows()
                }
            }
        }

        val time = SimpleDateFormat("HH:mm:ss", Locale.US)
        XMediatorDependencies.eventViewerRepository.value.list().value.forEach { event ->
            rows.addRow("${event.type} · ${event.placementId}", "${event.adType.longName} at ${time.format(event.timestamp)}") {}
        }
    }

    private fun versions(sdkVersion: String?, adapterVersion: String?, missingAdapter: Boolean) =
        if (missingAdapter) "Adapter missing" else "SDK ${sdkVersion ?: "-"} · adapter ${adapterVersion ?: "-"}"

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
