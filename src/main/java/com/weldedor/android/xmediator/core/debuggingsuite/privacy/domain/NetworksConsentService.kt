/*
 * Sorts every known network into consent lists once the SDK reports a successful initialization.
 * getNetworksStatus watches the initialization status flow, drops every status except
 * SdkSucceeded, and for each success rebuilds a NetworksConsent.Success by reading the network
 * list and asking the consent resolver about each vendor id. If the status flow completes without
 * any success, NotAvailable is emitted instead.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty

internal class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networksRepository: NetworkRepository,
    private val consentResolver: ConsentResolver
) {

    fun getNetworksStatus(): Flow<NetworksConsent> {
        // onEmpty fires only when the filtered flow completes having emitted nothing, so a status
        // flow that stays open without a success emits nothing at all.
        return debuggingSuiteRepository.getInitializationStatus()
            .filter { it == InitializationStatus.SdkSucceeded.INSTANCE }
            .map {
                // Runs again on every matching status, so consent is re-read each time rather than
                // cached.
                readNetworksConsent()
            }.onEmpty { emit(NetworksConsent.NotAvailable) }
    }

    /**
     * Groups networks by TCF vendor id first, then by AC vendor id; networks without
     * a vendor id or without a resolved consent end up as unknown.
     */
    @Suppress("LongMethod", "NestedBlockDepth")
    private fun readNetworksConsent(): NetworksConsent {
        // Each granted and not-granted list is filled in this order, so it stays sorted by name;
        // the unknown list holds TCF unknowns, then AC unknowns, then networks without ids, each
        // group sorted on its own.
        val networks = networksRepository.list().sortedBy { it.name }
        val networksGrantedByTcf = mutableListOf<NetworkConsent>()
        val networksGrantedByAc = mutableListOf<NetworkConsent>()
        val networksNotGrantedByTcf = mutableListOf<NetworkConsent>()
        val networksNotGrantedByAc = mutableListOf<NetworkConsent>()
        val networksConsentUnknown = mutableListOf<NetworkConsent>()

        // A TCF id wins when a network has both ids, so such a network is never asked about its AC
        // id.
        val networksWithTcfVendorId = networks.filter {
            it.tcfVendorId != null
        }.map {
            NetworkConsent(
                id = it.id,
                vendorId = it.tcfVendorId!!,
                name = it.name
            )
        }

        // A null answer from the resolver means unknown, not refused, and puts the network in the
        // unknown list.
        networksWithTcfVendorId.forEach { network ->
            when (consentResolver.getTcfVendorConsent(network.vendorId!!)) {
                true -> networksGrantedByTcf.add(network)
                false -> networksNotGrantedByTcf.add(network)
                null -> networksConsentUnknown.add(network)
            }
        }

        // Excluding networks with a TCF id keeps each network in exactly one list.
        val networksWithAcVendorId = networks.filter {
            it.tcfVendorId == null && it.acVendorId != null
        }.map {
            NetworkConsent(
                id = it.id,
                vendorId = it.acVendorId!!,
                name = it.name
            )
        }

        networksWithAcVendorId.forEach { network ->
            when (consentResolver.getAcVendorConsent(network.vendorId!!)) {
                true -> networksGrantedByAc.add(network)
                false -> networksNotGrantedByAc.add(network)
                null -> networksConsentUnknown.add(network)
            }
        }

        // Networks with neither id skip the resolver, always count as unknown and keep a null
        // vendorId.
        val networksWithNoVendorId = networks.filter {
            it.tcfVendorId == null && it.acVendorId == null
        }.map {
            NetworkConsent(
                id = it.id,
                vendorId = null,
                name = it.name
            )
        }
        networksWithNoVendorId.forEach { network ->
            networksConsentUnknown.add(network)
        }

        // An empty repository still gives a Success with five empty lists, not NotAvailable.
        return NetworksConsent.Success(
            networksGrantedByTcf = networksGrantedByTcf,
            networksGrantedByAc = networksGrantedByAc,
            networksNotGrantedByTcf = networksNotGrantedByTcf,
            networksNotGrantedByAc = networksNotGrantedByAc,
            networksConsentUnknown = networksConsentUnknown
        )
    }
}
