/*
 * Turns the optional remote and local logger sections into one LoggersConfiguration, converting
 * each section that is present.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class LoggersConfigDTO {

    @SerializedName("remote")
    private LoggerConfigDto remote;

    @SerializedName("local")
    private LocalLoggerConfigDto local;

    @NotNull
    public final LoggersConfiguration toDomain() {
        LoggerConfigDto loggerConfigDto = this.remote;
        LocalLoggerConfigDto localLoggerConfigDto = this.local;
        // An absent section becomes null on its side of the LoggersConfiguration; no default
        // configuration is put in its place.
        return new LoggersConfiguration(loggerConfigDto != null ? loggerConfigDto.toRemoteLoggerConfiguration() : null,
                localLoggerConfigDto != null ? localLoggerConfigDto.toLocalLoggerConfiguration() : null);
    }
}
