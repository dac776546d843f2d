/*
 * Wraps the one string that Gson reads from the x3m-response key of a ping reply, and returns it
 * from getResponse.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class X3mResponseDTO {

    @SerializedName("x3m-response")
    @NotNull
    private String response;

    @NotNull
    public final String getResponse() {
        return this.response;
    }
}
