/*
 * Builds the mediation report rows shown to the user. It loads the mediations from the mediation
 * service, collects the network ids they reference, and fetches details for those ids from the
 * network repository in one call. It then turns each mediation and each of its networks into UI
 * models. Names and image URLs come from the repository, while versions and the missing-adapter
 * flag come from each adapter status.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService

internal class GetMediationsInfo(
    private val mediationService: MediationService,
    private val networkRepository: NetworkRepository
) {

    suspend fun execute(): List<MediationInfoUI> {
        val mediatorsInfo = mediationService.getList()

        // Duplicates are dropped so a network shared by mediations is requested once, e.g. ids [a,
        // b] and [b, c] give [a, b, c].
        val networkIds = mediatorsInfo.flatMap {
            it.networks
        }.map {
            it.id
        }.distinct()

        val networkDetails = networkRepository.listById(networkIds)

        return mediatorsInfo.map { mediationInfo ->
            MediationInfoUI(
                name = mediationInfo.name,
                sdkVersion = mediationInfo.adapterStatus.toSdkVersion(),
                adapterVersion = mediationInfo.adapterStatus.toAdapterVersion(),
                missingAdapter = mediationInfo.adapterStatus.toMissingAdapter(),
                icon = mediationInfo.icon,
                debugger = mediationInfo.debugger,
                networks = mediationInfo.networks
                    .map { adapterStatus ->
                        val networkName =
                            networkDetails.first { adapterStatus.id == it.id }.name

                        // first throws NoSuchElementException if the repository returned no entry
                        // for this id; networks are then sorted by name within each mediation.
                        NetworkInfoUI(
                            name = networkName,
                            sdkVersion = adapterStatus.toSdkVersion(),
                            adapterVersion = adapterStatus.toAdapterVersion(),
                            missingAdapter = adapterStatus.toMissingAdapter(),
                            imageUrl = networkDetails.first { adapterStatus.id == it.id }.imageUrl,
                        )
                    }
                    .sortedBy { it.name }
            )
        }
    }
}
