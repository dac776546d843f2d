/*
 * Declares an empty final class; it has no members and no behavior.
 */
package com.calnetia.common;

public final class HapticEngine$$ExternalSyntheticApiModelOutline1 {
}
