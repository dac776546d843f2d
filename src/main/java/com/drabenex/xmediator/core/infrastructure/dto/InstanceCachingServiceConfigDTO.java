/*
 * Carries one cache size and turns it into a ConfigurationEntry; equals, hashCode and toString all
 * depend on size alone.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;
import com.drabenex.xmediator.core.domain.cache.ConfigurationEntry;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class InstanceCachingServiceConfigDTO {

    @SerializedName("size")
    private int size;

    @NotNull
    public final ConfigurationEntry toDomain() {
        return new ConfigurationEntry(this.size);
    }

    @Override
    @NotNull
    public final String toString() {
        return AppendHelper.appendWithSeparator(new StringBuilder("InstanceCachingServiceConfigDTO(size="), this.size, ')');
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstanceCachingServiceConfigDTO)) {
            return false;
        }
        return this.size == ((InstanceCachingServiceConfigDTO) obj).size;
    }

    @Override
    public final int hashCode() {
        // The hash is the size itself, which fits equals comparing only size. For example, size 5
        // hashes to 5.
        return this.size;
    }
}
