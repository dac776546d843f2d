/*
 * Contract for the integration report screen. Mediation info comes either as a Flow of lists or,
 * for one network name, as a direct lookup, alongside Flows for sharing and initialization status.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation;

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo;
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface LoomitIntegrationReportContract {
    void onCleared();

    void onShareClicked();

    @NotNull
    Flow<List<MediationInfoUI>> getMediationInfo();

    MediationInfoUI getMediationInfo(@NotNull String networkName);

    @NotNull
    Flow<ShareInfo> getShareInfo();

    @NotNull
    Flow<InitializationStatus> getInitializationStatus();
}
