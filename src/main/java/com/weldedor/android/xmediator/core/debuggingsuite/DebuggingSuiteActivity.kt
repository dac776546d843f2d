/*
 * Builds the debugging suite as one vertical scrolling list of sections. Each section is its own
 * LinearLayout, filled by a coroutine on the main thread. onCreate adds the application id row and
 * then takes the not-initialized or initialized path, depending on
 * XMediatorDependencies.isInitialized(). Sections that collect flows clear and redraw themselves
 * on each emission, so they keep updating while the activity lives. A tap that changes the network
 * under test or an A/B group does its write in the activity scope and then calls recreate(), which
 * rebuilds every section from fresh data.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.weldedor.android.xmediator.core.debuggingsuite.debug.addActionRow
import com.weldedor.android.xmediator.core.debuggingsuite.debug.addRow
import com.weldedor.android.xmediator.core.debuggingsuite.debug.copyToClipboard
import com.weldedor.android.xmediator.core.debuggingsuite.debug.readApplicationId
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.ViewerEventInstanceView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.toInstanceUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.toUI
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.launch

/**
 * The debugging suite: its screens as sections of one list (the tree's addRow helpers). Before the
 * SDK is initialized they come from the not-initialized forms; after, from the integration report
 * view model, the in-app testing actions, the A/B test service, the consent service and the event
 * viewer adapter. A change of the network under test or of an A/B group shows the suite again.
 */
class DebuggingSuiteActivity : Activity() {

    /**
     * SupervisorJob keeps one failing section from cancelling the others. Dispatchers.Main lets
     * every section touch its views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Root of all sections. It is set in onCreate before any section is added.
     */
    private lateinit var rows: LinearLayout
    /**
     * The report last passed to showReport, kept so onDestroy can call onCleared on it.
     */
    private var report: LoomitIntegrationReportContract? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(rows) })
        // readApplicationId may return null. The row then shows Not set, and tapping it copies
        // nothing.
        val appId = readApplicationId(this)
        rows.addRow("AdMob application id", appId ?: "Not set") { appId?.let { copyToClipboard(this, it) } }
        // The path chosen here holds for the life of this instance. Only recreate() checks again.
        if (XMediatorDependencies.isInitialized()) showInitialized() else showNotInitialized()
    }

    /**
     * Clears the report first, then cancels the scope, which stops every section collector, the
     * tick loops and the share listener.
     */
    override fun onDestroy() {
        report?.onCleared()
        scope.cancel()
        super.onDestroy()
    }

    private fun showNotInitialized() {
        // Created once so the selected-network read and the finish callback in the testing section
        // use the same instance.
        val mainMenu = MainMenuNotInitialized()
        val testing = NotInitializedInAppNetworkTestingViewModel()
        // first() takes only the first emission and then stops collecting, so this section stays
        // static.
        section { showAppInfo(AppInfoNotInitialized().appInfoUI.first()) }
        section { addRow("Forced A/B test", LoomitMainMenuNotInitialized().forcedAbTest.first()?.group ?: "None") {} }
        showReport(LoomitIntegrationReportNotInitialized())
        // Each emission adds a row named by the value's class and does not clear the section, so
        // rows build up.
        section { X3MIntegrationReportNotInitialized().networkInfo.collect { addRow("XMediator integration report", it.javaClass.simpleName) {} } }
        section {
            val selected = mainMenu.selectedNetwork.first()
            // onEmpty makes a flow that completes with no values still draw the section once, with
            // an empty list.
            testing.networks.onEmpty { emit(emptyList()) }
                .collect { showNetworks(selected, it, mainMenu::onFinishTestClicked, testing::onNetworkSelected) }
        }
        // Drawn once with NotAvailable, which gives the single Privacy: Not available row.
        section { showPrivacy(NetworksConsent.NotAvailable) }
    }

    private fun showInitialized() {
        val dependencies = XMediatorDependencies
        val repository = dependencies.debuggingSuiteRepository.value
        val selectedNetworks = dependencies.selectedNetworkRepository.value
        // Recorded each time the initialized suite is built, including after every recreate().
        repository.setDebuggingSuiteOpened()
        section {
            val app = repository.getAppDetails().first()
            showAppInfo(AppInfoUI(app.appKey, app.bundleId, app.appVersion, app.sdkVersion, dependencies.userProperties.value.userProperties.userId))
        }
        section {
            // Read once when the section starts. The list below is redrawn on each emission, but
            // the selection shown stays the same until the activity is recreated.
            val selected = dependencies.getSelectedNetwork.value.execute()
            // Both callbacks write in the activity scope and recreate() only after the write
            // finishes, so the rebuilt suite reads the new selection. The tapped position indexes
            // the raw networks list, which has the same order as the rows.
            GetTestableNetworks(repository, dependencies.networkStatusService.value).execute().collect { networks ->
                showNetworks(
                    selected,
                    networks.map { NetworkUI(it.name, it.name == selected) },
                    { scope.launch { ClearSelectedNetwork(selectedNetworks).execute(); recreate() } },
                    { scope.launch { SaveSelectedNetwork(selectedNetworks).execute(networks[it]); recreate() } },
                )
            }
        }
        // The initialized report. showReport keeps it so onDestroy can clear it.
        showReport(LoomitIntegrationReportViewModel(GetMediationsInfo(dependencies.mediationService.value, dependencies.networkRepository.value), GetInitializationStatus(repository)))
        section {
            val abTests = dependencies.abTestService.value
            // Read once. After a tap the activity is rebuilt, and the list is read again.
            val tests = abTests.getList()
            addRow("A/B tests", if (tests.isEmpty()) "None" else "Tap a test to force its next group") {}
            // The next group steps through the list. With groups [A, B] and none forced, indexOf
            // gives -1, so the next is A. When A is forced, the next is B. When B is forced, index
            // 2 is out of range, giving null, so the tap unforces the test. The row shows the
            // forced group, or the default one when none is forced.
            tests.forEach { test ->
                val next = test.groups.getOrNull((test.groups.indexOf(test.forcedGroup) + 1))
                addActionRow("A/B test ${test.name}", "Group ${test.forcedGroup ?: test.defaultGroup}") {
                    scope.launch {
                        if (next == null) abTests.unforceGroup(test.id) else abTests.forceGroup(test.id, next)
                        recreate()
                    }
                }
            }
        }
        section {
            // ConsentResolver is built on this activity. Each status emission redraws the section
            // through showPrivacy.
            NetworksConsentService(repository, dependencies.networkRepository.value, ConsentResolver(this@DebuggingSuiteActivity))
                .getNetworksStatus().collect { showPrivacy(it) }
        }
        section {
            // Holds the latest emitted list so a tapped row can be mapped back to its event.
            var events = emptyList<ViewerEvent>()
            // Each time the adapter hands over a tick function, a coroutine calls it every TICK_MS
            // until the scope is cancelled. A tapped row opens the first event whose UI form
            // equals it.
            val adapter = EventViewerAdapter({ tick -> scope.launch { while (true) { delay(TICK_MS); tick() } } }) { row ->
                showInstances(events.first { it.toUI() == row })
            }
            dependencies.eventViewerRepository.value.list().collect { list ->
                events = list
                adapter.updateData(list.map { it.toUI() })
                // Each emission rebuilds the whole section: a header, then one view per adapter
                // item, built with no recycled view.
                removeAllViews()
                addRow("Ad events", if (list.isEmpty()) "None yet" else "Tap an event for its waterfall") {}
                repeat(adapter.count) { addView(adapter.getView(it, null, this)) }
            }
        }
    }

    /** The report's status (tap to share the report), then each mediator and its networks. */
    private fun showReport(report: LoomitIntegrationReportContract) {
        // Only the last report passed here is cleared in onDestroy. Each path calls showReport
        // once per activity instance.
        this.report = report
        // Redrawn on each status. Tapping calls onShareClicked, whose output arrives through
        // shareInfo below.
        section { report.initializationStatus.collect { status -> removeAllViews(); addActionRow("Integration report", status.toString(), report::onShareClicked) } }
        section {
            // One row per mediation, followed by one row per network under it, all redrawn on each
            // emission.
            report.mediationInfo.collect { mediations ->
                removeAllViews()
                mediations.forEach { mediation ->
                    addRow(mediation.name, versions(mediation.sdkVersion, mediation.adapterVersion, mediation.missingAdapter)) {}
                    mediation.networks.forEach { network ->
                        addRow("${mediation.name} · ${network.name}", versions(network.sdkVersion, network.adapterVersion, network.missingAdapter)) {}
                    }
                }
            }
        }
        // Adds no views. Each shareInfo emission opens the system share chooser with the report
        // text as plain text.
        scope.launch {
            report.shareInfo.collect {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it.text), null))
            }
        }
    }

    private fun LinearLayout.showAppInfo(app: AppInfoUI) {
        // Five fixed rows in this order; a null value shows Not available.
        listOf("App key" to app.appKey, "Bundle id" to app.bundleId, "App version" to app.appVersion, "SDK version" to app.sdkVersion, "User id" to app.userId)
            .forEach { (title, value) -> addRow(title, value ?: "Not available") {} }
    }

    /** The network under test (tap to stop testing it), then the networks that can be tested alone. */
    private fun LinearLayout.showNetworks(selected: String?, networks: List<NetworkUI>, onFinish: () -> Unit, onSelected: (Int) -> Unit) {
        // Clears first because callers run this on every emission of their networks flow.
        removeAllViews()
        addActionRow("Network under test", selected ?: "None", onFinish)
        networks.forEachIndexed { position, network ->
            addActionRow(network.name, if (network.selected) "Testing" else "Tap to test only this network") { onSelected(position) }
        }
    }

    private fun LinearLayout.showPrivacy(consent: NetworksConsent) {
        removeAllViews()
        // Any state other than Success leaves one Privacy row and returns.
        if (consent !is NetworksConsent.Success) return addRow("Privacy", "Not available") {}
        addRow("Privacy", "Consent of each network") {}
        // Each network gets one row for every bucket that lists it, in the order of the buckets
        // below.
        listOf(
            "Granted by TCF" to consent.networksGrantedByTcf,
            "Granted by AC" to consent.networksGrantedByAc,
            "Not granted by TCF" to consent.networksNotGrantedByTcf,
            "Not granted by AC" to consent.networksNotGrantedByAc,
            "Consent unknown" to consent.networksConsentUnknown,
        ).forEach { (state, networks) -> networks.forEach { addRow(it.name, state) {} } }
    }

    /** The waterfall of an event's load result, one instance row each. */
    private fun showInstances(event: ViewerEvent) {
        val instances = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // A null load result or instance list gives an empty dialog.
        event.loadResult?.instanceResults.orEmpty().forEach {
            instances.addView(ViewerEventInstanceView(this).apply { show(it.toInstanceUI()) })
        }
        // Titled with the event's placement id, since the rows show only instances.
        AlertDialog.Builder(this).setTitle(event.placementId).setView(instances).show()
    }

    /** A section of the list, filled by its own coroutine. */
    private fun section(fill: suspend LinearLayout.() -> Unit) {
        // The section's place in the list is fixed when section() is called, so the screen order
        // follows call order however late each coroutine fills it.
        val section = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        rows.addView(section)
        // The coroutine is cancelled with the scope in onDestroy, which also ends any collect
        // still running in it.
        scope.launch { section.fill() }
    }

    /**
     * For example, SDK 1.2 and a null adapter version give "SDK 1.2 · adapter -". A missing
     * adapter hides both versions.
     */
    private fun versions(sdkVersion: String?, adapterVersion: String?, missingAdapter: Boolean) =
        if (missingAdapter) "Adapter missing" else "SDK ${sdkVersion ?: "-"} · adapter ${adapterVersion ?: "-"}"

    companion object {
        /**
         * Ten seconds between ticks of the event viewer.
         */
        private const val TICK_MS = 10_000L

        fun open(context: Context) {
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. An
            // Activity context opens the suite in that Activity's task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
