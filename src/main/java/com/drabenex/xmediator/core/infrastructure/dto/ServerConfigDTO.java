/*
 * Turns the bulk endpoint and token into a ServerConfiguration. A missing value becomes an empty
 * string, so neither argument is ever null.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.utils.logging.config.ServerConfiguration;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class ServerConfigDTO {

    @SerializedName("bulk_endpoint")
    private String bulkEndpoint;

    @SerializedName("token")
    private String token;

    @NotNull
    public final ServerConfiguration toDomain() {
        String endpoint = this.bulkEndpoint;
        if (endpoint == null) {
            endpoint = "";
        }
        String token = this.token;
        return new ServerConfiguration(endpoint, token != null ? token : "");
    }
}
