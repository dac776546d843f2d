/*
 * Stands in for the app info contract before setup. The screen still gets one placeholder value,
 * while sharing never emits and clicks do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation;

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;

public final class AppInfoNotInitialized implements AppInfoContract {
    /**
     * AppInfoUI.Companion.noData() runs once when this object is built. Each collector then gets
     * that same value, after which the flow completes.
     */
    @NotNull
    public final Flow<AppInfoUI> appInfoUI = FlowKt.flowOf(AppInfoUI.Companion.noData());
    @NotNull
    public final Flow<ShareAppInfo> shareAppInfo = FlowKt.emptyFlow();

    @Override
    @NotNull
    public Flow<AppInfoUI> getAppInfoUI() {
        return appInfoUI;
    }

    @Override
    @NotNull
    public Flow<ShareAppInfo> getShareAppInfo() {
        return shareAppInfo;
    }

    @Override
    public void onCleared() {}

    @Override
    public void onShareClicked() {}
}
