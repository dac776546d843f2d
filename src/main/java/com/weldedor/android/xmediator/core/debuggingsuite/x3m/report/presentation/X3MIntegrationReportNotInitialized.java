/*
 * Integration report whose network info flow emits only SdkNotInitialized and whose share info
 * flow emits nothing. Its clear and share callbacks have no effect.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation;

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;

public final class X3MIntegrationReportNotInitialized implements IntegrationReportContract {

    /**
     * flowOf emits this single value to each collector and then completes, so every collector sees
     * the not-initialized state exactly once.
     */
    @NotNull
    public final Flow<NetworkInfo> networkInfo = FlowKt.flowOf(NetworkInfo.SdkNotInitialized.INSTANCE);

    /**
     * emptyFlow completes at once without emitting, so share info never reaches a collector.
     */
    @NotNull
    public final Flow<ShareInfo> shareInfo = FlowKt.emptyFlow();

    @Override
    @NotNull
    public Flow<NetworkInfo> getNetworkInfo() {
        return this.networkInfo;
    }

    @Override
    @NotNull
    public Flow<ShareInfo> getShareInfo() {
        return this.shareInfo;
    }

    /**
     * There are no jobs or resources held here, so clearing has nothing to release.
     */
    @Override
    public void onCleared() {
    }

    /**
     * Sharing does nothing because there is no share info to act on.
     */
    @Override
    public void onShareClicked() {
    }
}
