/*
 * Holds one shared BufferUtils instance in a public static field; the class has no other members.
 */
package com.drabenex.xmediator.core.domain.buffer.utils;

import org.jetbrains.annotations.NotNull;

public final class BufferUtils {
    @NotNull
    public static final BufferUtils instance = new BufferUtils();
}
