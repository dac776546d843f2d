/*
 * Stands in for the in-app network testing view model before setup. Both flows are empty and
 * finish at once with no value, and every action does nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation;

import java.util.List;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;

public final class NotInitializedInAppNetworkTestingViewModel implements InAppNetworkTestingContract {
    @NotNull
    public final Flow<List<NetworkUI>> networks = FlowKt.emptyFlow();
    @NotNull
    public final Flow<Navigation> navigation = FlowKt.emptyFlow();

    @Override
    @NotNull
    public Flow<List<NetworkUI>> getNetworks() {
        return networks;
    }

    @Override
    @NotNull
    public Flow<Navigation> getNavigation() {
        return navigation;
    }

    @Override
    public void onNetworkSelected(int position) {}

    @Override
    public void stopTest() {}

    @Override
    public void onCleared() {}
}
