/*
 * Holds only a shared singleton INSTANCE; the class declares no other members.
 */
package com.drabenex.xmediator.core.domain.buffer;

import org.jetbrains.annotations.NotNull;

public final class AdBufferDefaults {
    @NotNull
    public static final AdBufferDefaults INSTANCE = new AdBufferDefaults();
}
