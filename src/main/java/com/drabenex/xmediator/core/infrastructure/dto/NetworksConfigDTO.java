/*
 * Holds a name and a map from string to string read from the networks key, and passes both to
 * MediationNetworkMapping.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class NetworksConfigDTO {

    @SerializedName("networks")
    @NotNull
    private Map<String, String> networks;

    @SerializedName("name")
    @NotNull
    private String name;

    @NotNull
    public final MediationNetworkMapping toDomain() {
        return new MediationNetworkMapping(this.name, this.networks);
    }
}
