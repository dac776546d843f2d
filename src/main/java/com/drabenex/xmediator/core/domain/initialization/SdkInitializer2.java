/*
 * Defines an SDK initializer that starts from an activity, an app key and settings. It reports
 * back through two callbacks, one for the overall InitResult and one for the MediationResult of
 * network selection. Its current InitStatus can be read at any time through getStatus.
 */
package com.drabenex.xmediator.core.domain.initialization;

import android.app.Activity;

import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.MediationResult;
import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface SdkInitializer2 {

    void initialize(
            @NotNull Activity activity,
            @NotNull String appKey,
            @NotNull InitSettings settings,
            @NotNull Function1<? super InitResult, Unit> onInitResult,
            @NotNull Function1<? super MediationResult, Unit> onNetworkSelectionResult);

    @NotNull
    InitStatus getStatus();
}
