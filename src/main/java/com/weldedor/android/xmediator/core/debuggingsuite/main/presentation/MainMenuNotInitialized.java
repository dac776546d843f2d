/*
 * Stands in for the main menu before setup.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;

public final class MainMenuNotInitialized implements MainMenuContract {
    @NotNull
    public final Flow<String> selectedNetwork = FlowKt.flowOf((String) null);
    @NotNull
    public final Flow<Boolean> showTestingTools = FlowKt.flowOf(Boolean.FALSE);

    @Override
    @NotNull
    public Flow<String> getSelectedNetwork() {
        return selectedNetwork;
    }

    @Override
    @NotNull
    public Flow<Boolean> getShowTestingTools() {
        return showTestingTools;
    }

    /**
     * Both callbacks are no-ops, so clearing or finishing a test changes neither flow.
     */
    @Override
    public void onCleared() {}

    @Override
    public void onFinishTestClicked() {}
}
