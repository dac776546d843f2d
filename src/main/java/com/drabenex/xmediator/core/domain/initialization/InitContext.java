/*
 * Gives read access to the state an initialization run works with. This covers a name, the
 * caller's InitSettings, timing parameters, the ad repository configuration, and the current
 * session identifier.
 */
package com.drabenex.xmediator.core.domain.initialization;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.domain.adrepository.entities.AdRepositoryConfig;
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams;

import org.jetbrains.annotations.NotNull;

public interface InitContext {

    @NotNull
    String getName();

    @NotNull
    InitSettings getInitSettings();

    @NotNull
    InitParams getInitParams();

    @NotNull
    AdRepositoryConfig getAdConfig();

    @NotNull
    String sessionId();
}
