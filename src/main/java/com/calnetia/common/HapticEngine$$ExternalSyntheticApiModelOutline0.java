/*
 * Declares a final class with no fields or methods, holding no state.
 */
package com.calnetia.common;

public final class HapticEngine$$ExternalSyntheticApiModelOutline0 {
}
