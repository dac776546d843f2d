/*
 * Immutable width and height pair with value equality, a matching hash and a readable toString.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class PlacementSizeDTO {

    @SerializedName("height")
    private final int height;

    @SerializedName("width")
    private final int width;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlacementSizeDTO)) {
            return false;
        }
        PlacementSizeDTO placementSizeDTO = (PlacementSizeDTO) obj;
        // Equal only when both dimensions match, so 320x50 and 50x320 are different.
        return this.width == placementSizeDTO.width && this.height == placementSizeDTO.height;
    }

    @Override
    public final int hashCode() {
        // For example, width 320 and height 50 give 320 * 31 + 50 = 9970.
        return (this.width * 31) + this.height;
    }

    @Override
    @NotNull
    public final String toString() {
        return AppendHelper.appendWithSeparator(new StringBuilder("PlacementSizeDTO(width=")
                .append(this.width).append(", height="), this.height, ')');
    }

    /**
     * Width comes before height, the reverse of the field declarations.
     */
    public PlacementSizeDTO(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
