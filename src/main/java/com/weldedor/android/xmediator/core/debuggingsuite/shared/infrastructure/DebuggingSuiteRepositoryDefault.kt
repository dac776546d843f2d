/*
 * Holds the suite's shared state in state flows and volatile fields, fed by the SDK's init
 * lifecycle. setInitializationRequest has to come first: it stores the request, takes its user id
 * and sets the status to Initializing. After that, init uses the stored request to call the
 * suite's own API and saves the returned networks and mediations. setInitializationResult stores
 * the response, saves its partners and A/B tests, and sets the final status. The opened flag lives
 * in a preferences DataStore, which setDataStore must supply before the flag can be written or
 * read.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkVersionDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Keeps what the suite shows: the init request and outcome (partners, A/B tests, status), the app
 * details, and the networks and mediators from the suite's own init call.
 */
class DebuggingSuiteRepositoryDefault(
    private val networkRepository: InMemoryNetworkRepository,
    private val x3mNetworkRepository: X3MInMemoryNetworkRepository,
    private val abTestService: ABTestService,
    private val mediationService: MediationService,
    private val api: DebuggingSuiteInitApi,
    @Suppress("unused") private val userProperties: UserProperties,
    coroutineDispatchers: CoroutineDispatchers,
) : DebuggingSuiteRepository {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later init, A/B test and
     * DataStore work still runs. Nothing here cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.io)
    /**
     * Null until setAppDetails runs. getAppDetails filters out nulls, so collectors wait for the
     * first real value.
     */
    private val appDetails = MutableStateFlow<AppDetails?>(null)
    /**
     * Starts at SdkNotInitialized. setInitializationRequest moves it to Initializing, and
     * setInitializationResult then sets SdkSucceeded or SdkFailed.
     */
    private val status = MutableStateFlow<InitializationStatus>(InitializationStatus.SdkNotInitialized.INSTANCE)
    /**
     * A request without a user id leaves the previous id in place rather than clearing it.
     */
    private val userId = MutableStateFlow<String?>(null)
    /**
     * Kept in a flow so setDataStore can run at any time. Until it does, writes are skipped and
     * reads give false.
     */
    private val dataStore = MutableStateFlow<DataStore<Preferences>?>(null)

    /**
     * Written by setInitializationRequest and read by init, possibly on different threads.
     * Volatile makes the latest request visible to both.
     */
    @Volatile
    private var request: InitializationRequest? = null

    /**
     * Set only on a successful result. While it is null, isLoomitScope gives false.
     */
    @Volatile
    private var response: InitResponse? = null

    override fun getAppDetails(): Flow<AppDetails> = appDetails.filterNotNull()

    override fun getInitializationStatus(): Flow<InitializationStatus> = status

    override fun getUserId(): Flow<String> = userId.filterNotNull()

    /**
     * Fetches the suite's network and mediator lists; needs the init request, so it does nothing
     * before one was set. A failed call is logged and the lists stay as they were.
     */
    override fun init() {
        // Reads the field once into a local, so the coroutine keeps this request even if a newer
        // one is set meanwhile.
        val initRequest = request ?: return
        scope.launch {
            try {
                // The body is rebuilt on each call, including device fields read at that moment.
                val result = api.find(initRequest.toDebuggingSuiteDto())
                networkRepository.save(result.networks.orEmpty().map {
                    // A network without an id uses its name as id. A missing image URL becomes
                    // empty, which setNetworkImageUrlByName treats as no logo.
                    Network(it.id ?: it.name, it.name, it.imageUrl.orEmpty(), it.acVendorId, it.tcfVendorId)
                })
                // Runs only after the network save succeeds. If that save throws, the mediations
                // keep their old values.
                mediationService.save(result.mediations.orEmpty().map { it.toMediation() })
            } catch (e: Exception) {
                // Any exception from the call, parsing or saving ends the coroutine with a warning
                // and leaves the lists as they were.
                XMediatorLogger.warning(Category.default) { "Debugging suite init failed: ${e.message}" }
            }
        }
    }

    /**
     * A response scope of "loomit" gives true. Any other scope, or no response yet, gives false.
     */
    override fun isLoomitScope(): Boolean = response?.scope == LOOMIT_SCOPE

    override fun setAppDetails(appDetails: AppDetails) {
        this.appDetails.value = appDetails
    }

    override fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore.value = dataStore
    }

    override fun setDebuggingSuiteOpened() {
        // Without a DataStore the flag is not written at all. The edit runs on the IO scope, so
        // the caller does not block.
        val store = dataStore.value ?: return
        scope.launch { store.edit { it[OPENED_KEY] = true } }
    }

    override fun setInitializationRequest(initRequest: InitializationRequest) {
        request = initRequest
        initRequest.userProperties.userId?.let { userId.value = it }
        status.value = InitializationStatus.Initializing.INSTANCE
    }

    /**
     * On error only the status changes. The response, partners and A/B tests keep whatever an
     * earlier success stored.
     */
    override fun setInitializationResult(result: Either<InitResult.Error, InitResponse>) {
        when (result) {
            is Either.Success -> {
                val initResponse = result.value
                response = initResponse
                // Partners are saved synchronously before the status flips, so anything reacting
                // to SdkSucceeded already finds them.
                x3mNetworkRepository.save(initResponse.partners)
                initResponse.abTests?.let { tests ->
                    scope.launch {
                        // Tests whose id is not an integer are dropped. For example, id "42" with
                        // group "B" becomes ABTest(42, "42", ["B"], "B"), while id "x1" is
                        // skipped. The save may finish after the status is set.
                        abTestService.save(tests.mapNotNull { test ->
                            test.id.toIntOrNull()?.let { ABTest(it, test.id, listOf(test.group), test.group) }
                        })
                    }
                }
                status.value = InitializationStatus.SdkSucceeded.INSTANCE
            }
            is Either.Error -> status.value = InitializationStatus.SdkFailed.INSTANCE
        }
    }

    /**
     * Suspends until the first value of the store's data is read. A missing store or a missing key
     * gives false.
     */
    override suspend fun wasDebuggingSuiteOpened(): Boolean =
        dataStore.value?.data?.map { it[OPENED_KEY] ?: false }?.first() ?: false

    /**
     * Combines the request's app details, test and verbose flags and user properties with this
     * device's OS release, maker, model and default-locale language.
     */
    private fun InitializationRequest.toDebuggingSuiteDto() = InitRequestDto(
        AppDto(appDetails.appKey, appDetails.platform, appDetails.bundleId, appDetails.appVersion),
        SdkVersionDto(appDetails.sdkVersion, appDetails.clientVersion, appDetails.adapterVersions),
        test,
        verbose,
        DeviceDto(Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, Locale.getDefault().language),
        UserPropertiesDto(userProperties.userId, userProperties.customProperties.all),
    )

    /**
     * The mediator's own id and class names form its adapter entry. A null network list becomes
     * empty.
     */
    private fun DebuggingSuiteInitResponseDTO.MediationDTO.toMediation() = InMemoryMediationRepository.Mediation(
        id = id,
        name = name,
        icon = MediatorIcon(iconUrl.orEmpty()),
        adapter = AdapterInformation(id, sdkClassname, adapterClassname),
        networks = networks.orEmpty().map { AdapterInformation(it.id, it.sdkClassname, it.adapterClassname) },
        debugger = debugger?.let { MediatorDebugger(it.classname, it.method) },
    )

    private companion object {
        const val LOOMIT_SCOPE = "loomit"
        // Changing this key name would leave flags saved under the old name unread.
        val OPENED_KEY = booleanPreferencesKey("xm_debugging_suite_opened")
    }
}
